/*
 * Manages the store's wallpaper files under wallpaperDir, choosing the main folder or its portrait
 * subfolder by a flag. listWallpapers reads them newest first, the has methods test single names,
 * saveThumbnail writes PNG thumbnails into thumb/, and copyWallpaper streams a content Uri into a
 * file. Every path resolves against wallpaperDir, so it must be set before any call.
 */
package iconpack;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The wallpapers the user has set through the store: full images in wallpaperDir (portrait ones in
 * its "portrait/" folder) and thumbnails in "thumb/" beside them. The local wallpaper tab lists
 * them.
 */
public abstract class WallpaperStorage {
    public static String wallpaperDir;

    private static File dir(boolean portrait) {
        return new File(wallpaperDir, portrait ? "portrait/" : "");
    }

    public static File thumbDir(boolean portrait) {
        return new File(dir(portrait), "thumb/");
    }

    /** The stored wallpapers, newest first. */
    public static File[] listWallpapers(boolean portrait) {
        // The File::isFile filter leaves out subfolders, so portrait/ and thumb/ are never listed
        // as wallpapers. listFiles gives null when the folder is missing or unreadable.
        File[] files = dir(portrait).listFiles(File::isFile);
        if (files == null) {
            return new File[0];
        }
        // Comparing b to a puts larger modification times, the newer files, first.
        java.util.Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return files;
    }

    public static boolean hasPortraitFile(String name) {
        return new File(dir(true), name).exists();
    }

    public static boolean hasWallpaperFile(String name) {
        return new File(dir(false), name).exists();
    }

    public static void saveThumbnail(Bitmap bitmap, String name, boolean portrait) {
        if (bitmap == null) {
            return;
        }
        File dir = thumbDir(portrait);
        // The result of mkdirs is not checked, so a folder that cannot be made shows up as an
        // IOException from the stream.
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copyWallpaper(Context context, Uri uri, String name, boolean portrait) {
        File dir = dir(portrait);
        dir.mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(new File(dir, name))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partial file so that a failed copy is not reported by hasWallpaperFile
            // or hasPortraitFile.
            new File(dir, name).delete();
        }
    }
}
