/*
 * Base for generators that render a bitmap for a rectangle and a colour array, hold their options
 * and save rendered frame lists under the app's external files folder. Settings are built in the
 * constructor, either parsed from JSON or taken from the subclass defaults. saveAsGif and
 * saveStickerFrames write frames into a shared cache folder on a new thread. Each stops early when
 * a later call changes the target name, fires a one-shot callback and then prunes stale cache
 * files. saveParallaxFrames writes on the calling thread into a fresh timestamped folder, and
 * saveAsGif uses it instead in async mode.
 */
package geometry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.midelor.util.AsynHttpRequest;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import options.BaseOptions;

public abstract class BitmapCreator implements Serializable {

    /**
     * success is false when a newer sticker save changed the target name before every frame was
     * written.
     */
    public interface StickerCallback {
        void onStickerSaved(boolean success);
    }

    /**
     * Used only by getHalfDimension.
     */
    private ScreenMetrics2 metrics;
    /**
     * Built once in the constructor; getSettings returns this same instance each time.
     */
    private BaseOptions settings;
    /**
     * One-shot: whichever save reaches its callback step first invokes it and clears it.
     */
    private ParallaxCallback parallaxCallback = null;
    private StickerCallback stickerCallback = null;
    public Context context;
    public boolean enabledFlag = false;
    /** Draws the chosen stickers into the bitmap; the editor sets it for the exported render. */
    public boolean stickersEnabled = false;
    /**
     * Cleared at the start of each gif-cache save and set only by that save's thread once every
     * frame is written; a cancelled save leaves it false.
     */
    private boolean saved = false;
    private boolean stickerSaved = false;
    /**
     * Checked by saveAsGif and saveStickerFrames only; saveParallaxFrames writes even when this is
     * false.
     */
    public boolean enabled = true;
    /**
     * Read only by saveAsGif, which then skips the gif cache and writes a timestamped folder
     * instead.
     */
    public boolean async = false;
    private int index;
    /**
     * Set only by saveParallaxFrames, and stays empty until that runs with an available external
     * folder.
     */
    public String outputPath = "";
    public boolean hasSystemSupport;
    public boolean hasDeviceSupport;
    /**
     * Field initializers run before the constructor body, so this is stamped when the instance is
     * built.
     */
    public long createTime = System.currentTimeMillis();

    /**
     * Implemented by each concrete generator; nothing in this class calls it, so the meaning of
     * rect, colors and params is up to the subclass.
     */
    public abstract Bitmap createBitmap(Rect rect, int[] colors, Map params, Context iContext);

    public abstract Class getSettingsClass();

    public abstract BaseOptions createDefaultSettings();

    /**
     * These static accessors read and write the private save state of a given instance; the
     * background save threads use them for the callbacks and flags.
     */
    static ParallaxCallback getParallaxCallback(BitmapCreator creator) {
        return creator.parallaxCallback;
    }

    static boolean readStickerSaved(BitmapCreator creator) {
        return creator.stickerSaved;
    }

    static StickerCallback getStickerCallback(BitmapCreator creator) {
        return creator.stickerCallback;
    }

    static boolean readSaved(BitmapCreator creator) {
        return creator.saved;
    }

    static void assignParallaxCallback(BitmapCreator creator, ParallaxCallback callback) {
        creator.parallaxCallback = callback;
    }

    static void assignStickerSaved(BitmapCreator creator, boolean value) {
        creator.stickerSaved = value;
    }

    static void assignStickerCallback(BitmapCreator creator, StickerCallback callback) {
        creator.stickerCallback = callback;
    }

    static void assignSaved(BitmapCreator creator, boolean value) {
        creator.saved = value;
    }

    /**
     * getSettingsClass or createDefaultSettings runs here, before any subclass field initializers,
     * so implementations must not depend on subclass instance fields. The Gson result is cast to
     * BaseOptions, so getSettingsClass must name a BaseOptions type or the cast throws
     * ClassCastException. iContext must not be null, since its system service is read.
     */
    public BitmapCreator(Context iContext, String settingsJson) {
        this.context = iContext;
        if (settingsJson == null) {
            settings = createDefaultSettings();
        } else {
            settings = (BaseOptions) new Gson().fromJson(settingsJson, getSettingsClass());
        }
        metrics = new ScreenMetrics2((WindowManager) iContext.getSystemService(Context.WINDOW_SERVICE));
        this.hasSystemSupport = PrefsUtils.hasSystemSupport(iContext);
        this.hasDeviceSupport = PrefsUtils.hasDeviceSupport(iContext);
    }

    public BaseOptions getSettings() {
        return settings;
    }

    public boolean isStickerSaved() {
        return stickerSaved;
    }

    public boolean isSaved() {
        return saved;
    }

    /**
     * Integer division rounds down: a dimension of 1081 gives 540.
     */
    public int getHalfDimension(int dimen) {
        return metrics.dimension(dimen) / 2;
    }

    private void saveParallaxFramesAsync(ArrayList<Bitmap> parallaxFrames, final Context iContext) {
        saveParallaxFrames(parallaxFrames, iContext);
    }

    /**
     * Does nothing when enabled is false.
     */
    public void saveAsGif(final ArrayList<Bitmap> parallaxFrames, final Context iContext) {
        if (!enabled) {
            return;
        }
        if (async) {
            // In async mode the frames go through saveParallaxFrames on a background task instead
            // of the gif cache, so saved is not touched and any parallax callback fires from
            // there.
            AsynHttpRequest.runInBackground(() -> saveParallaxFramesAsync(parallaxFrames, iContext));
            return;
        }
        // With no external files folder nothing is written and the registered callback is kept.
        File fileDir = iContext.getExternalFilesDir(null);
        if (fileDir != null) {
            File cacheDir = new File(fileDir, "geometry_cache");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // The name read after init becomes this save's target; the loop compares it with
            // gifName before each frame, so a later call that changes the name stops this one.
            ParallaxFiles.init(iContext);
            final String path = new File(cacheDir, ParallaxFiles.gifName()).getAbsolutePath();
            // Cleared before the thread starts, so isSaved reads false until this save finishes
            // every frame.
            saved = false;
            final File finalFileDir = cacheDir;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean cancelled = false;
                    int i = 0;
                    // stop early once a newer save has switched the target name
                    while (true) {
                        if (i >= parallaxFrames.size()) {
                            break;
                        } else if (!path.contains(ParallaxFiles.gifName())) {
                            cancelled = true;
                            break;
                        } else {
                            ParallaxFiles.saveFrame(iContext, (Bitmap) parallaxFrames.get(i), String.valueOf(i), path);
                            i++;
                        }
                    }
                    // The callback fires at most once per registration and is cleared afterwards.
                    // It receives whether every frame of this save was written.
                    ParallaxCallback callback;
                    // Taking and clearing the callback under the instance lock lets only one of
                    // several overlapping save threads receive it.
                    synchronized (BitmapCreator.this) {
                        callback = getParallaxCallback(BitmapCreator.this);
                        assignParallaxCallback(BitmapCreator.this, null);
                    }
                    if (callback != null) {
                        callback.onParallaxSaved(!cancelled);
                    }
                    if (cancelled) {
                        // A cancelled save removes its partial output and leaves saved false.
                        BitmapFileUtils.deleteFile(path);
                        return;
                    }
                    assignSaved(BitmapCreator.this, true);
                    // Pruning keeps the current gif name and every file ending in _sticker, so
                    // sticker saves in the same folder survive; everything else in the cache is
                    // deleted.
                    if (finalFileDir.exists()) {
                        File[] listFiles = finalFileDir.listFiles();
                        if (listFiles != null) {
                            for (File file : listFiles) {
                                if (!TextUtils.equals(file.getName(), ParallaxFiles.gifName())) {
                                    if (!file.getName().endsWith("_sticker")) {
                                        BitmapFileUtils.deleteFile(file.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Runs on the calling thread. Each call writes to a new folder named by the current time in
     * milliseconds, and outputPath points at it before any frame is written. Frames are named by
     * their index: "0.png", "1.png" and so on.
     */
    public void saveParallaxFrames(ArrayList<Bitmap> list, Context iContext) {
        File fileDir = iContext.getExternalFilesDir(null);
        if (fileDir != null) {
            File wallpaperDir = new File(fileDir, "geometry_parallax_wallpaper");
            if (!wallpaperDir.exists()) {
                wallpaperDir.mkdirs();
            }
            // Two calls within the same millisecond resolve to the same folder.
            File frameDir = new File(wallpaperDir, "" + System.currentTimeMillis());
            outputPath = frameDir.getAbsolutePath();
            frameDir.mkdirs();
            for (int i = 0; i < list.size(); i++) {
                ParallaxFiles.saveFrame(iContext, (Bitmap) list.get(i), String.valueOf(i), frameDir.getAbsolutePath());
            }
            // This path writes no gif cache, so the saved flag stays as it is; the callback is
            // told that every frame was written.
            if (parallaxCallback != null) {
                parallaxCallback.onParallaxSaved(true);
                parallaxCallback = null;
            }
        }
    }

    /**
     * Same cancel-and-callback scheme as saveAsGif but for sticker frames and the sticker
     * callback, with no async branch; stickerSaved is the flag it clears and sets.
     */
    public void saveStickerFrames(final ArrayList<Bitmap> stickerFrames, final Context iContext) {
        if (!enabled) {
            return;
        }
        File fileDir = iContext.getExternalFilesDir(null);
        if (fileDir != null) {
            final File cacheDir = new File(fileDir, "geometry_cache");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            ParallaxFiles.initStickerName();
            final String path = new File(cacheDir, ParallaxFiles.stickerName()).getAbsolutePath();
            // Cleared before the thread starts, so isStickerSaved reads false until this save
            // completes.
            stickerSaved = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean cancelled = false;
                    int i = 0;
                    // stop early once a newer save has switched the target name
                    while (true) {
                        if (i >= stickerFrames.size()) {
                            break;
                        } else if (!path.contains(ParallaxFiles.stickerName())) {
                            cancelled = true;
                            break;
                        } else {
                            ParallaxFiles.saveFrame(iContext, (Bitmap) stickerFrames.get(i), String.valueOf(i), path);
                            i++;
                        }
                    }
                    StickerCallback callback;
                    synchronized (BitmapCreator.this) {
                        callback = getStickerCallback(BitmapCreator.this);
                        assignStickerCallback(BitmapCreator.this, null);
                    }
                    if (callback != null) {
                        callback.onStickerSaved(!cancelled);
                    }
                    if (cancelled) {
                        BitmapFileUtils.deleteFile(path);
                        return;
                    }
                    assignStickerSaved(BitmapCreator.this, true);
                    // Mirror of the gif pruning: only other files ending in _sticker are removed,
                    // so gif cache files are left alone.
                    if (cacheDir.exists()) {
                        File[] listFiles = cacheDir.listFiles();
                        if (listFiles != null) {
                            for (File file : listFiles) {
                                if (!TextUtils.equals(file.getName(), ParallaxFiles.stickerName())) {
                                    if (file.getName().endsWith("_sticker")) {
                                        BitmapFileUtils.deleteFile(file.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    }
                }
            }).start();
        }
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Replaces any earlier callback; it is cleared once the next sticker save thread finishes
     * writing or is cancelled.
     */
    public void setStickerCallback(StickerCallback callback) {
        this.stickerCallback = callback;
    }

    public void setParallaxCallback(ParallaxCallback callback) {
        this.parallaxCallback = callback;
    }

    /**
     * success is false when a newer gif save changed the target name mid-write; saveParallaxFrames
     * always reports true.
     */
    public interface ParallaxCallback {
        void onParallaxSaved(boolean success);
    }
}
