package clean;

/**
 * File kinds by extension.
 */
public class MediaTypes {

    /** True for formats that may hold an animation (gif, webp). */
    public static boolean isAnimated(String suffix) {
        return suffix != null && ("gif".equalsIgnoreCase(suffix) || "webp".equalsIgnoreCase(suffix));
    }
}
