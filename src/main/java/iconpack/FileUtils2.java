/*
 * Deletes a file or directory tree while ignoring failures, and checks whether a path exists.
 * deleteRecursively and deleteContents call each other, clearing contents first so each directory
 * is empty when it is deleted.
 */
package iconpack;

import java.io.File;

public abstract class FileUtils2 {
    private static void deleteContents(String dirPath) {
        try {
            // listFiles returns null for a plain file or an unreadable directory, so nothing is
            // removed here and the caller deletes the path itself.
            File[] files = new File(dirPath).listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        file.delete();
                    } else {
                        deleteRecursively(file.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static void deleteRecursively(String dirPath) {
        try {
            File currentFile = new File(dirPath);
            if (!currentFile.exists()) {
                return;
            }
            deleteContents(dirPath);
            currentFile.delete();
        } catch (Exception e) {
        }
    }

    public static boolean fileExists(String filePath) {
        if (filePath == null) {
            return false;
        }
        return new File(filePath).exists();
    }
}
