package com.midelor.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Closing streams without caring for errors, and the zip path check: an entry must extract inside
 * its target folder.
 */
public class IOUtil {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void closeReader(Closeable reader) {
        closeQuietly(reader);
    }

    public static void closeStream(Closeable stream) {
        closeQuietly(stream);
    }

    /**
     * Throws SecurityException when file, once ".." and links are resolved, is not inside dir.
     */
    public static void checkPath(File file, String dir) {
        try {
            String base = new File(dir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            if (!file.getCanonicalPath().startsWith(base)) {
                throw new SecurityException("Zip entry outside " + dir + ": " + file);
            }
        } catch (IOException e) {
            throw new SecurityException("Cannot check " + file, e);
        }
    }

    public static void checkZipEntryPath(File file, String dir) {
        checkPath(file, dir);
    }
}
