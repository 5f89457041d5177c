package clean;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File kinds by name, extension and MIME type.
 */
public class FileChecker {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_ZIP = 2;
    public static final int TYPE_PDF = 3;
    public static final int TYPE_VIDEO = 5;
    public static final int TYPE_AUDIO = 6;
    public static final int TYPE_APK = 7;
    public static final int TYPE_WORD = 10;
    public static final int TYPE_EXCEL = 13;
    public static final int TYPE_PPT = 14;
    public static final int TYPE_TEXT = 15;

    private static final Set<String> IMAGE = set("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif");
    private static final Set<String> VIDEO = set("mp4", "3gp", "mkv", "avi", "mov", "wmv", "flv", "webm", "m4v", "ts");
    private static final Set<String> AUDIO = set("mp3", "wav", "aac", "amr", "ogg", "flac", "m4a", "wma", "mid", "opus");
    private static final Set<String> ZIP = set("zip", "rar", "7z", "tar", "gz");
    private static final Set<String> WORD = set("doc", "docx");
    private static final Set<String> EXCEL = set("xls", "xlsx");
    private static final Set<String> PPT = set("ppt", "pptx");
    private static final Set<String> TEXT = set("txt");

    /** Document extensions, with the dot, that the junk scan lists. */
    public static final Set<String> supportedExtensions = set(".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".txt");

    private static Set<String> set(String... values) {
        return new HashSet<String>(Arrays.asList(values));
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Lower-case extension of a file name without the dot; "" when there is none. */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static String normalizeExtension(String ext) {
        if (ext == null) {
            return "";
        }
        String e = ext.trim().toLowerCase(Locale.US);
        return e.startsWith(".") ? e.substring(1) : e;
    }

    /** True for image extensions (the media the spam check reads). */
    public static boolean isValidExtension(String ext) {
        return IMAGE.contains(normalizeExtension(ext));
    }

    public static int typeOfExtension(String ext) {
        String e = normalizeExtension(ext);
        if (IMAGE.contains(e)) return TYPE_IMAGE;
        if (VIDEO.contains(e)) return TYPE_VIDEO;
        if (AUDIO.contains(e)) return TYPE_AUDIO;
        if (ZIP.contains(e)) return TYPE_ZIP;
        if ("apk".equals(e)) return TYPE_APK;
        if ("pdf".equals(e)) return TYPE_PDF;
        if (WORD.contains(e)) return TYPE_WORD;
        if (EXCEL.contains(e)) return TYPE_EXCEL;
        if (PPT.contains(e)) return TYPE_PPT;
        if (TEXT.contains(e)) return TYPE_TEXT;
        return TYPE_UNKNOWN;
    }

    public static boolean isImageType(int type) {
        return type == TYPE_IMAGE;
    }

    /** MIME type from the file name's extension, or null. */
    public static String getMimeType(String fileName) {
        String ext = getExtension(fileName);
        if (ext.length() == 0) {
            return null;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime != null) {
            return mime;
        }
        switch (typeOfExtension(ext)) {
            case TYPE_IMAGE: return "image/" + ext;
            case TYPE_VIDEO: return "video/" + ext;
            case TYPE_AUDIO: return "audio/" + ext;
            case TYPE_ZIP: return "application/zip";
            default: return null;
        }
    }

    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public static boolean isAudio(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }

    public static boolean isZip(String mimeType) {
        return mimeType != null && (mimeType.contains("zip") || mimeType.contains("rar")
                || mimeType.contains("7z") || mimeType.contains("x-tar") || mimeType.contains("gzip"));
    }

    public static boolean isApk(String name) {
        return typeOfExtension(getExtension(name)) == TYPE_APK;
    }

    public static boolean isPdf(String name) {
        return typeOfExtension(getExtension(name)) == TYPE_PDF;
    }

    public static boolean isWord(String name) {
        return typeOfExtension(getExtension(name)) == TYPE_WORD;
    }

    public static boolean isExcel(String name) {
        return typeOfExtension(getExtension(name)) == TYPE_EXCEL;
    }

    public static boolean isPpt(String name) {
        return typeOfExtension(getExtension(name)) == TYPE_PPT;
    }

    public static boolean isText(String name) {
        return typeOfExtension(getExtension(name)) == TYPE_TEXT;
    }

    public static boolean isType1Extension(String ext) {
        return typeOfExtension(ext) == TYPE_IMAGE;
    }

    public static boolean isType2Extension(String ext) {
        return typeOfExtension(ext) == TYPE_ZIP;
    }

    public static boolean isType5Extension(String ext) {
        return typeOfExtension(ext) == TYPE_VIDEO;
    }

    public static boolean isType6Extension(String ext) {
        return typeOfExtension(ext) == TYPE_AUDIO;
    }

    public static boolean isType7Name(String name) {
        return isApk(name);
    }

    public static boolean isType3Name(String name) {
        return isPdf(name);
    }

    public static boolean isType10Name(String name) {
        return isWord(name);
    }

    public static boolean isType13Name(String name) {
        return isExcel(name);
    }

    public static boolean isType14Name(String name) {
        return isPpt(name);
    }

    public static boolean isType15Name(String name) {
        return isText(name);
    }
}
