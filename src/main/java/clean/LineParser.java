package clean;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LineParser {

    /** The non-empty, trimmed lines of the stream; lines starting with '#' are comments. */
    public static List<String> parseLines(InputStream inputStream) {
        List<String> lines = new ArrayList<String>();
        if (inputStream == null) {
            return lines;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                lines.add(line);
            }
        } catch (Exception e) {
            Logger.w("LineParser", "parseLines: " + e.getMessage());
        }
        return lines;
    }
}
