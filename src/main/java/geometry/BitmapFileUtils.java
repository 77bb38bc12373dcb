package geometry;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import iconpack.FileUtils2;

/** Bitmap files on disk. */
public class BitmapFileUtils {

    /** Writes the bitmap at full quality, making the parent folders; false on failure. */
    public static boolean saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteFile(String path) {
        FileUtils2.deleteRecursively(path);
    }
}
