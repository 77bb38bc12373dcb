/*
 * Abstract base for bitmap generators. A subclass names its options class, supplies default
 * options and draws the bitmap. This class parses options from JSON, reads the parallax and
 * sticker switches, and converts dp to pixels. saveBitmapToGif and saveSticker write frames as
 * numbered files into a folder under the external files directory on a new thread, then prune
 * older entries of the same kind. Each save takes a fresh name from GifCache and stops early once
 * GifCache's current name no longer appears in its path. Results reach callers through flags and
 * one-shot listeners.
 */
package com.example.ramdomwallpapertest.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.midelor.util.AsynHttpRequest;

import creator.IBitmapCreator;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import options.CreatorOptions;
import util.FileUtils;
import util.GifCache;
import util.MetricStuff;
import util.WallpaperSettings;

/**
 * 生成bitmap工具类，入参为画布大小和画图必须的参数
 *
 * @see IBitmapCreator
 */
@Keep
public abstract class BitmapCreator implements IBitmapCreator, Serializable {
   private static final String TAG = "BitmapCreator";
   public Context context;

   /**
    * When set, getId reports this delegate's id instead of the class's simple name.
    */
   private IBitmapCreator iBitmapCreator;

   /**
    * 一个id，位置标识，同一个位置，载入的生成器不变
    */
   private int id;

   /**
    * Built in the constructor from the window service; px(int) depends on it.
    */
   private MetricStuff metricStuff;

   /**
    * 具体参数
    */
   private CreatorOptions options;

   /**
    * One-shot: the save thread fires it once and then clears it, so a listener set after a save
    * finishes is never called for that save.
    */
   private SaveSucListener listener = null;

   private SaveStickerSucListener saveStickerSucListener = null;

   public boolean hasParallax = false;
   public boolean showSticker = false;

   /**
    * Read once in the constructor, so later changes to the settings are not seen by this instance.
    */
   public boolean isParallax;
   public boolean useSticker;

   /**
    * Cleared when saveBitmapToGif starts. It is set once all frames are written, by the worker
    * thread or by saveBitmapToInnerParallaxWallpaper, and is read through isSaveSuc.
    */
   private boolean saveSuc = false;
   private boolean saveStickerSuc = false;
   /**
    * When false, both save methods return at once without writing anything or calling any
    * listener.
    */
   public boolean cacheBitmapGif = true;
   /**
    * Diverts saveBitmapToGif to a timestamped folder that is never pruned and has no cancellation
    * check.
    */
   public boolean saveInnerWallpaper = false;
   public String parallaxWallpaperName = "";
   public long time1 = System.currentTimeMillis();

   /**
    * With a null optionsStr, the subclass's createOptions supplies defaults; otherwise the JSON is
    * parsed into getOptionsClass(). Both run before subclass field initializers, so those
    * overrides must not rely on subclass fields.
    */
   public BitmapCreator(Context context, @Nullable String optionsStr) {
      this.context = context;
      if (optionsStr == null) {
         options = createOptions();
      } else {
         Gson gson = new Gson();
         options = (CreatorOptions) gson.fromJson(optionsStr, getOptionsClass());
      }
      metricStuff = new MetricStuff((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
      new StringBuilder().append("BitmapCreator: bitmapCreator=").append(this);
      new StringBuilder().append("BitmapCreator: saveSuc=").append(saveSuc);
      isParallax = WallpaperSettings.isParallaxEnabled(context);
      useSticker = WallpaperSettings.isStickerEnabled(context);
   }

   /**
    * Must name a CreatorOptions subtype, or the cast after Gson parsing throws ClassCastException.
    */
   public abstract Class getOptionsClass();

   /**
    * 创建图片
    */
   public abstract Bitmap createBitmap(final Rect rect, final int[] selected, final Map props, final Context context);

   @Keep
   public abstract Bitmap createBitmapImpl(final Rect rect, final int[] selected, final Map<String, Integer> props, final Context context);

   @Keep
   public abstract CreatorOptions createOptions();

   @Keep
   public BitmapCreator getBaseLayout(){return null;}

   @Keep
   public int getBitmapCreatorId() {
      return id;
   }

   @Override
   public final String getId() {
      if (null != iBitmapCreator) {
         return iBitmapCreator.getId();
      }

      return getClass().getSimpleName();
   }

   public CreatorOptions getOptions() {
      return options;
   }

   public boolean isSaveStickerSuc() {
      return saveStickerSuc;
   }

   public boolean isSaveSuc() {
      return saveSuc;
   }

   /**
    * The cast truncates toward zero, so 12.9 dp is treated as 12 dp.
    */
   public int px(double dp) {
      return px((int) dp);
   }

   /**
    * Replaces any options parsed from JSON with fresh defaults.
    */
   public void refreshOptions() {
      options = createOptions();
   }

   public void saveBitmapToGif(final ArrayList<Bitmap> bitmaps, final Context context) {
      if (!cacheBitmapGif) {
         return;
      }

      if(saveInnerWallpaper){
         AsynHttpRequest.runInBackground(() -> saveBitmapToInnerParallaxWallpaper(bitmaps, context));
         return;
      }

      // Null when external storage is unavailable; then nothing is saved and no listener fires.
      File locationFileDir = context.getExternalFilesDir(null);
      if (locationFileDir != null) {
         final File fileDir = new File(locationFileDir, "geometry_cache");
         if (!fileDir.exists()) {
            fileDir.mkdirs();
         }

         // The new name is taken before temp is built, so temp embeds it and the worker can tell
         // when GifCache's current name has moved on.
         GifCache.newGifName(context);
         final String temp = new File(fileDir, GifCache.getGifName()).getAbsolutePath();
         saveSuc = false;
         new StringBuilder().append("saveBitmapToGif: temp=").append(temp);
         new Thread(new Runnable() {
            @Override
            public void run() {
               int k = 0;
               boolean cancel = false;
               for (; k < bitmaps.size(); k++){
                  // Checked before every frame, so a save whose name is no longer current stops
                  // writing, and its partial folder is deleted below.
                  if (!temp.contains(GifCache.getGifName())){
                     cancel = true;
                     break;
                  }
                  GifCache.saveBitmap(context, bitmaps.get(k), String.valueOf(k), temp);
               }

               saveSuc = !cancel;
               // The listener hears the result before the cleanup below runs.
               if (listener != null) {
                  listener.onSaveFinished(saveSuc);
                  listener = null;
               }

               if (cancel){
                  FileUtils.delete(temp);
               } else {
                  saveSuc = true;

                  //仅保留一个游标缓存，删除其他记录
                  new StringBuilder().append("run: fileDir=").append(fileDir);
                  if (fileDir.exists()) {
                     File[] files = fileDir.listFiles();
                     if (files != null) {
                        for (File fileDir : files) {
                           new StringBuilder().append("run: delete fileDir=").append(fileDir.getAbsolutePath());
                           // Keeps the current entry and every _sticker entry. For example, with
                           // entries A, B and C_sticker and current name B, only A is deleted.
                           if (!TextUtils.equals(fileDir.getName(), GifCache.getGifName()) && !fileDir.getName().endsWith("_sticker")) {
                              FileUtils.delete(fileDir.getAbsolutePath());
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
    * Runs on the calling thread with no cancellation check and sets saveSuc true once the loop
    * ends. If the external directory is null, the listener is left uncalled.
    */
   @WorkerThread
   public void saveBitmapToInnerParallaxWallpaper(ArrayList<Bitmap> bitmaps, Context context) {
      File locationFileDir = context.getExternalFilesDir(null);
      if (locationFileDir != null) {
         final File fileDir = new File(locationFileDir, "geometry_parallax_wallpaper");
         if (!fileDir.exists()) {
            fileDir.mkdirs();
         }


         // Names the folder by the current millisecond time, so each call makes a new folder and
         // parallaxWallpaperName points at the latest one.
         File subFile = new File(fileDir, "" + System.currentTimeMillis());
         parallaxWallpaperName = subFile.getAbsolutePath();

         subFile.mkdirs();

         new StringBuilder().append("saveBitmapToInnerParallaxWallpaper: ").append(parallaxWallpaperName).append(" ")
                 .append(bitmaps.size());

         for (int k = 0; k < bitmaps.size(); k++){
            GifCache.saveBitmap(context, bitmaps.get(k), String.valueOf(k), subFile.getAbsolutePath());
         }
         saveSuc = true;

         if (listener != null) {
            listener.onSaveFinished(saveSuc);
            listener = null;
         }
      }
   }

   /**
    * Same flow as saveBitmapToGif, but it uses GifCache's sticker name, saveStickerSuc and the
    * sticker listener, and has no parallax branch.
    */
   public void saveSticker(final ArrayList<Bitmap> bitmaps, final Context context) {
      if (!cacheBitmapGif) {
         return;
      }

      File locationFileDir = context.getExternalFilesDir(null);
      if (locationFileDir != null) {
         final File fileDir = new File(locationFileDir, "geometry_cache");
         if (!fileDir.exists()) {
            fileDir.mkdirs();
         }

         GifCache.newStickerName();
         final String temp = new File(fileDir, GifCache.getStickerName()).getAbsolutePath();
         saveStickerSuc = false;
         new Thread(new Runnable() {
            @Override
            public void run() {
               int k = 0;
               boolean cancel = false;
               for (; k < bitmaps.size(); k++){
                  if (!temp.contains(GifCache.getStickerName())){
                     cancel = true;
                     break;
                  }
                  GifCache.saveBitmap(context, bitmaps.get(k), String.valueOf(k), temp);
               }

               saveStickerSuc = !cancel;
               if (saveStickerSucListener != null) {
                  saveStickerSucListener.onSaveFinished(saveStickerSuc);
                  saveStickerSucListener = null;
               }

               if (cancel){
                  FileUtils.delete(temp);
               } else {
                  saveStickerSuc = true;

                  //仅保留一个游标缓存，删除其他记录
                  if (fileDir.exists()) {
                     File[] files = fileDir.listFiles();
                     if (files != null) {
                        for (File fileDir : files) {
                           // The reverse of the gif pruning: only other _sticker entries are
                           // deleted, so the current gif cache survives.
                           if (!TextUtils.equals(fileDir.getName(), GifCache.getStickerName()) && fileDir.getName().endsWith("_sticker")) {
                              FileUtils.delete(fileDir.getAbsolutePath());
                           }
                        }
                     }
                  }
               }
            }
         }).start();
      }
   }

   public void setBitmapCreatorId(int id) {
      this.id = id;
   }

   public void setSaveStickerSucListener(SaveStickerSucListener saveStickerSucListener) {
      this.saveStickerSucListener = saveStickerSucListener;
   }

   /**
    * Set this before starting a save, because the worker reads it only once, when the frames are
    * done.
    */
   public void setSaveSucListener(SaveSucListener listener) {
      this.listener = listener;
   }

   /**
    * Halves dpToPx with integer division; for example, if dpToPx returns 31, the result is 15.
    */
   public int px(int dp) {
      return metricStuff.dpToPx(dp) / 2;
   }

   public interface SaveSucListener {
      void onSaveFinished(boolean suc);
   }

   public interface SaveStickerSucListener {
      void onSaveFinished(boolean suc);
   }
}
