package clean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Paths the junk scan must leave alone (fm_si): lines "type|relpath|regex|flag". A rule matches an
 * item of its type whose path below the volume root is relpath or lies under it; a regex, when
 * given, must match the rest of the path after relpath. flag 1 means the rule only matches with a
 * key (file path) comparison, flag 0 matches files and dirs.
 */
public class ScanFilter {
    private final List<Rule> rules = new ArrayList<Rule>();

    private static class Rule {
        int type;
        String relPath;
        Pattern regex;
        int flag;
    }

    public ScanFilter(List<String> lines) {
        if (lines == null) {
            return;
        }
        for (String line : lines) {
            if (TextUtils.isEmpty(line)) {
                continue;
            }
            String[] parts = line.split("\\|", -1);
            if (parts.length < 2) {
                continue;
            }
            try {
                Rule rule = new Rule();
                rule.type = Integer.parseInt(parts[0].trim());
                rule.relPath = trimSlashes(parts[1].trim()).toLowerCase(Locale.US);
                if (parts.length > 2 && !TextUtils.isEmpty(parts[2])) {
                    rule.regex = Pattern.compile(parts[2]);
                }
                rule.flag = parts.length > 3 && !TextUtils.isEmpty(parts[3]) ? Integer.parseInt(parts[3].trim()) : 0;
                rules.add(rule);
            } catch (Exception e) {
                Logger.w("ScanFilter", "bad rule " + line);
            }
        }
    }

    private static String trimSlashes(String s) {
        while (s.startsWith("/")) {
            s = s.substring(1);
        }
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    public boolean matches(String relPath, int layoutType, boolean byKey) {
        if (relPath == null) {
            return false;
        }
        String path = trimSlashes(relPath);
        String lower = path.toLowerCase(Locale.US);
        for (Rule rule : rules) {
            if (rule.type != layoutType || (rule.flag == 1 && !byKey)) {
                continue;
            }
            if (!lower.equals(rule.relPath) && !lower.startsWith(rule.relPath + "/")) {
                continue;
            }
            if (rule.regex == null) {
                return true;
            }
            if (rule.regex.matcher(path.substring(rule.relPath.length())).matches()) {
                return true;
            }
        }
        return false;
    }
}
