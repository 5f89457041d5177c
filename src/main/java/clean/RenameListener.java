package clean;

/**
 * Gives the file name (no folder) the compressed copy of imagePath is written under.
 */
public interface RenameListener {
    String rename(String imagePath);
}
