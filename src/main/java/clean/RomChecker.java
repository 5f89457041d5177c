/*
 * Detects the device's vendor ROM once, when the class loads, by reading system properties. The
 * results are exposed as boolean getters.
 */
package clean;

import android.text.TextUtils;

import java.util.Locale;

public class RomChecker {
    private final static boolean flyme;

    static {
        // A property counts as present when it returns a non-empty value. The flags are assigned
        // here even though they are declared below; those declarations have no initializers, so
        // the values set here are kept.
        String emui = SystemPropertyReader.get("ro.build.version.emui", null);
        if (!TextUtils.isEmpty(emui)) {
            emui_rom = true;
        }
        String miui = SystemPropertyReader.get("ro.miui.ui.version.name", null);
        if (!TextUtils.isEmpty(miui)) {
            miui_rom = true;
        }
        String vivo = SystemPropertyReader.get("ro.vivo.os.version", null);
        if (!TextUtils.isEmpty(vivo)) {
            vivo_rom = true;
        }
        String oppo = SystemPropertyReader.get("ro.build.version.opporom", null);
        if (!TextUtils.isEmpty(oppo)) {
            oppo_rom = true;
        }

        String version = SystemPropertyReader.get("ro.build.display.id", null);
        // Matched when the build display ID contains the checked word in any letter case. The ID
        // is lowercased with Locale.US so that locale-specific case rules cannot interfere.
        flyme = !TextUtils.isEmpty(version) && version.toLowerCase(Locale.US).contains("flyme");
    }

    private static boolean emui_rom;
    private static boolean miui_rom;
    private static boolean oppo_rom;
    private static boolean vivo_rom;


    public static final boolean isEmui() {
        return emui_rom;
    }

    public static final boolean isMiui() {
        return miui_rom;
    }

    public static final boolean isFlyme() {
        return flyme;
    }


}
