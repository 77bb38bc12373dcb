package task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.test3dwallpaper.store.wallpaper3dStoreMain;

import java.util.ArrayList;
import java.util.List;

import model.ThemeInfo;

/**
 * Loads the 3D store's wallpaper list off the main thread. When done the handler gets message 1
 * with the store version in arg1; a failure sends message 2.
 */
public class WallpaperLoadTask extends AsyncTask<Void, Void, Boolean> {
    private final Handler handler;
    private final Context context;
    private List<ThemeInfo> mWallpaperBeanList = new ArrayList<>();

    public WallpaperLoadTask(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    public List<ThemeInfo> getmWallpaperBeanList() {
        return mWallpaperBeanList;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            mWallpaperBeanList = wallpaper3dStoreMain.getCachedWallpaperList(context);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean loaded) {
        if (loaded) {
            handler.obtainMessage(1, wallpaper3dStoreMain.getStoreVersion(context), 0).sendToTarget();
        } else {
            handler.sendEmptyMessage(2);
        }
    }
}
