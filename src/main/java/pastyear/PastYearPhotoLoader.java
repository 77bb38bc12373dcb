package pastyear;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Finds the photos taken on today's month and day in earlier years, newest first, in MediaStore.
 */
public class PastYearPhotoLoader {

    public interface Callback {
        void onLoaded(ArrayList paths);
    }

    /** Queries on a background thread and hands up to max file paths to the callback on the main thread. */
    public static void loadPhotos(Context context, int max, Callback callback) {
        Context appContext = context.getApplicationContext();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ArrayList<String> paths = queryPhotos(appContext, max);
            mainHandler.post(() -> callback.onLoaded(paths));
        }).start();
    }

    private static ArrayList<String> queryPhotos(Context context, int max) {
        ArrayList<String> paths = new ArrayList<>();
        Calendar today = Calendar.getInstance();
        Calendar taken = Calendar.getInstance();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC")) {
            while (cursor != null && cursor.moveToNext() && paths.size() < max) {
                taken.setTimeInMillis(cursor.getLong(1));
                if (taken.get(Calendar.YEAR) < today.get(Calendar.YEAR)
                        && taken.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                        && taken.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
                    paths.add(cursor.getString(0));
                }
            }
        } catch (Exception e) {
            // No access to the photos (permission refused): no past-year photos.
            e.printStackTrace();
        }
        return paths;
    }
}
