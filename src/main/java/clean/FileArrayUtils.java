package clean;

import java.io.File;

public class FileArrayUtils {

  /**
   * list the names under the given dir, or null for a null dir
   */
  public static String[] listFileNames(File dir) {
    if (dir == null) {
      return null;
    }
    // A non-null dir is passed through, and the lister's result is returned unchanged.
    return FileNameLister.getInstance().list(dir);
  }

}
