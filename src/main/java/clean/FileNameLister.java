package clean;

import java.io.File;

public class FileNameLister {
    private static final FileNameLister INSTANCE = new FileNameLister();

    public static FileNameLister getInstance() {
        return INSTANCE;
    }

    /** Names of the entries of dir, null when it is not a readable directory. */
    public String[] list(File dir) {
        try {
            return dir.list();
        } catch (Exception e) {
            return null;
        }
    }
}
