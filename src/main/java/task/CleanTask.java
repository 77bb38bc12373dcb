/*
 * Runs wallpaper3dStoreMain.clearCache on an AsyncTask background thread, then sends an empty
 * message with what 5 to the given handler on the main thread; no result is passed back.
 */
package task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.test3dwallpaper.store.wallpaper3dStoreMain;

/**
 * Clears the 3D store's downloaded wallpapers off the main thread, then sends message 5.
 */
public class CleanTask extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private final Handler handler;

    public CleanTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        wallpaper3dStoreMain.clearCache(context);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Skipped if the task is cancelled, because AsyncTask then calls onCancelled instead.
        handler.sendEmptyMessage(5);
    }
}
