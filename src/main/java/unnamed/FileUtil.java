package unnamed;

import java.io.File;

/**
 * File helpers used by the course data layer and the download manager.
 */
public class FileUtil {

    /**
     * True when a file or folder exists at path; false for a null or empty path.
     */
    public static boolean isFileExist(String path) {
        if (StringUtil.isEmpty(path)) {
            return false;
        }
        return new File(path).exists();
    }

    /**
     * Deletes the file at path if there is one; a null or empty path does nothing.
     */
    public static void deleteFile(String path) {
        if (StringUtil.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        // For a folder, File.delete removes it only when it is empty, and its boolean result is
        // not checked.
        if (file.exists()) {
            file.delete();
        }
    }
}
