/*
 * Shows a horizontal row of photo bitmaps in a RecyclerView over a themed background image.
 * loadPhotos reuses PhotoCache.cachedPhotos when it holds anything. Otherwise a worker thread
 * decodes the past-year paths and then the selected paths, as their flags allow, up to maxPhotos
 * in all, and falls back to four bundled images when nothing decodes. It then stores the result in
 * the cache and hands it to the view through the handler. Every bitmap is cropped to one fixed
 * ratio and given rounded corners. Broadcasts received while attached, and updateData, replace
 * paths or flags, clear the cache and reload.
 */
package photo.roll;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import graphics.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PhotoRollView extends FrameLayout {
  private ArrayList photos = new ArrayList();
  private int maxPhotos = 10;
  private Context context;
  private PhotoRollAdapter adapter;
  private ArrayList pastYearPaths;
  private ArrayList selectedPaths;
  private Boolean selectEnabled;
  private boolean pastYearEnabled;
  private SharedPreferences prefs;
  /**
   * Bound to the looper of the thread that builds the view. Any message, whatever its content,
   * hands the current photos field to the adapter.
   */
  private Handler handler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message message) {
      adapter.setItems(photos);
      return true;
    }
  });

  private BroadcastReceiver switchReceiver;
  private ImageView background;
  public RecyclerView recyclerView;
  private int screenHeight;
  private int screenWidth;

  public PhotoRollView(Context context,
      ArrayList pastYears,
      ArrayList photosSelected) {
    super(context);

    this.context = context;
    pastYearPaths = pastYears;
    selectedPaths = photosSelected;
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // Initial flags come from the default preferences and are false when unset; broadcasts and
    // updateData can later override them.
    selectEnabled = prefs.getBoolean("selected_enable", false);
    pastYearEnabled = prefs.getBoolean("past_year_enable", false);
    LayoutInflater.from(context).inflate(LayoutRes.photoRoll, this, true);
    background = findViewById(ViewIds.background);
    recyclerView = findViewById(ViewIds.recyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
    // Full display size from the system resources; toBitmaps passes it to
    // PhotoCache.decodeSampled, and a third of the width becomes the crop width.
    screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    // Called before the adapter is built so that, on a cache hit, the adapter starts with the
    // cached bitmaps already in photos.
    loadPhotos();
    adapter = new PhotoRollAdapter(context, photos);
    recyclerView.setAdapter(adapter);
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        super.getItemOffsets(rect, view, recyclerView, state);
        int pos = recyclerView.getChildAdapterPosition(view);

        // The first item gets edge spacing on the left and the last item gets it on the right; all
        // others get item spacing on both sides. With a single photo, position 0 takes the first
        // branch, so its right side gets item spacing.
        if (pos == 0) {
          rect.left = getResources().getDimensionPixelOffset(DimenRes.edgeSpacing);
          rect.right = getResources().getDimensionPixelOffset(DimenRes.itemSpacing);

        } else if (pos == getPhotos(PhotoRollView.this).size() - 1) {
          rect.left = getResources().getDimensionPixelOffset(DimenRes.itemSpacing);
          rect.right = getResources().getDimensionPixelOffset(DimenRes.edgeSpacing);

        } else {
          rect.left = getResources().getDimensionPixelOffset(DimenRes.itemSpacing);
          rect.right = getResources().getDimensionPixelOffset(DimenRes.itemSpacing);
        }
      }
    });
  }

  /**
   * These static accessors let the anonymous classes below reach private fields, with the view
   * passed explicitly.
   */
  static PhotoRollAdapter getAdapter(PhotoRollView photoRollView) {
    return photoRollView.adapter;
  }

  static ArrayList getPhotos(PhotoRollView photoRollView) {
    return photoRollView.photos;
  }

  static Context getContext(PhotoRollView photoRollView) {
    return photoRollView.context;
  }

  static Handler getHandler(PhotoRollView photoRollView) {
    return photoRollView.handler;
  }

  static boolean isPastYearEnabled(PhotoRollView photoRollView) {
    return photoRollView.pastYearEnabled;
  }

  static ArrayList getPastYearPaths(PhotoRollView photoRollView) {
    return photoRollView.pastYearPaths;
  }

  static int getMaxPhotos(PhotoRollView photoRollView) {
    return photoRollView.maxPhotos;
  }

  static int getScreenWidth(PhotoRollView photoRollView) {
    return photoRollView.screenWidth;
  }

  static Boolean getSelectEnabled(PhotoRollView photoRollView) {
    return photoRollView.selectEnabled;
  }

  static ArrayList getSelectedPaths(PhotoRollView photoRollView) {
    return photoRollView.selectedPaths;
  }

  /**
   * Only swaps the field; the adapter sees the new list on the next handler message.
   */
  static void setPhotos(PhotoRollView photoRollView, ArrayList bitmaps) {
    photoRollView.photos = bitmaps;
  }

  static void setPastYearEnabled(PhotoRollView photoRollView, boolean enabled) {
    photoRollView.pastYearEnabled = enabled;
  }

  static void setPastYearPaths(PhotoRollView photoRollView, ArrayList paths) {
    photoRollView.pastYearPaths = paths;
  }

  static void setSelectEnabled(PhotoRollView photoRollView, Boolean enabled) {
    photoRollView.selectEnabled = enabled;
  }

  static void setSelectedPaths(PhotoRollView photoRollView, ArrayList paths) {
    photoRollView.selectedPaths = paths;
  }

  /**
   * Returns processed bitmaps, not paths: only paths whose files exist and decode are kept, so the
   * result can be shorter than the input and its indexes need not match.
   */
  static ArrayList filterExisting(PhotoRollView photoRollView, ArrayList paths) {
    return photoRollView.toBitmaps(paths);
  }

  static void refreshPhotos(PhotoRollView photoRollView) {
    photoRollView.loadPhotos();
  }

  /**
   * Only on API level 29 exactly does this decode anything; on every other level it returns null,
   * so toBitmaps falls back to PhotoCache.decodeSampled. The content URI for a path is resolved
   * once and then kept in uriCache.
   */
  public static Bitmap decodeThumbnail(Context context, String photoPath) {
    Bitmap bitmap;

    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
      Uri contentUri;
      synchronized (uriCache) {
        contentUri = (Uri) uriCache.get(photoPath);
      }

      if (contentUri == null) {
        // Resolved outside the lock, so two threads can look up the same path at once; the later
        // put wins.
        contentUri = PhotoCache.findContentUri(context, photoPath);

        // A path with no URI is not cached, so it is looked up again on each call.
        if (contentUri != null) {
          synchronized (uriCache) {
            uriCache.put(photoPath, contentUri);
          }
        }
      }

      if (contentUri != null) {
        try {
          ContentResolver cr = context.getContentResolver();
          // Decode with the software allocator.
          bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(cr, contentUri),
              (decoder, info, source) -> {
                decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
              });

          return bitmap;

        } catch (Exception e) {
          return null;
        }
      }
    }

    return null;
  }

  /**
   * Shared by all instances and every decoding thread; each access synchronizes on the map itself.
   */
  private static HashMap uriCache = new HashMap();

  private ArrayList toBitmaps(ArrayList paths) {
    ArrayList bitmaps = new ArrayList();
    Iterator photos = paths.iterator();

    while (photos.hasNext()) {
      String photoPath = (String)photos.next();
      File photoFile = new File(photoPath);

      if (photoFile.exists()) {
        String absolutePath = photoFile.getPath();
        Bitmap bitmap = decodeThumbnail(context, absolutePath);

        if (bitmap == null) {
          bitmap = PhotoCache.decodeSampled(photoPath, screenWidth, screenHeight);
        }

        if (bitmap != null) {
          // The crop width is a third of the screen width, for example 360 for a 1080-pixel-wide
          // screen.
          bitmap = BitmapUtils.cropToRatio(bitmap, 0.5891089f, screenWidth / 3.0f);
          bitmap = BitmapUtils.roundCorners(context, bitmap, DimenRes.photoCornerRadius);
          bitmaps.add(bitmap);
        }
      }
    }

    return bitmaps;
  }

  /**
   * updateData and the receiver clear the cache before calling this, so their reloads always take
   * the thread path. Only a non-empty cache fills photos synchronously, and that path sends no
   * handler message.
   */
  private void loadPhotos() {
    if (PhotoCache.cachedPhotos.size() > 0) {
      photos.clear();
      photos.addAll(PhotoCache.cachedPhotos);

    } else {
      Thread thread = new Thread(new Runnable() {
        public void run() {
          ArrayList photos = new ArrayList();

          // Counts the slots left after the past-year photos. With maxPhotos 10 and 4 past-year
          // bitmaps it becomes 6; with 13 it becomes -3, and only the first 10 are copied.
          int maxLeft = maxPhotos;

          if (pastYearEnabled) {
            ArrayList yearBack = filterExisting(PhotoRollView.this, pastYearPaths);

            if (yearBack.size() > 0) {
              maxLeft -= yearBack.size();

              if (maxLeft >= 0) {
                // The local list now points at the returned list itself. The adapter's list is never
                // the one being filled; the field is swapped on the handler's thread and passed again.
                photos = yearBack;

              } else {
                for (int i = 0; i < maxPhotos; i++) {
                  photos.add(yearBack.get(i));
                }
              }
            }
          }

          // Skipped when the past-year photos already fill every slot (maxLeft 0 or less).
          if (selectEnabled && maxLeft > 0) {
            ArrayList selected = filterExisting(PhotoRollView.this, selectedPaths);

            if (selected.size() > 0) {
              // Runs maxLeft times but adds only indexes that exist: with 6 slots and 2 selected
              // bitmaps, both are added and the rest of the passes do nothing.
              for (int j = 0; j < maxLeft; j++) {
                if (j <= selected.size() - 1) {
                  photos.add(selected.get(j));
                }
              }
            }
          }

          // Reached when both sources are disabled or produce nothing; the four bundled images get
          // the same crop and rounding as decoded photos.
          if (photos.size() == 0) {
            Bitmap tempBitmap = BitmapFactory.decodeResource(getContext(PhotoRollView.this).getResources(), DrawableRes.defaultPhoto1);
            Bitmap photoBitmap = tempBitmap;
            photoBitmap = BitmapUtils.cropToRatio(tempBitmap, 0.5891089f, getScreenWidth(PhotoRollView.this) / 3.0f);
            photoBitmap = BitmapUtils.roundCorners(getContext(PhotoRollView.this), photoBitmap, DimenRes.photoCornerRadius);
            photos.add(photoBitmap);
            Bitmap bitmapTemp1 = BitmapFactory.decodeResource(getContext(PhotoRollView.this).getResources(), DrawableRes.defaultPhoto2);
            Bitmap bitmap1 = bitmapTemp1;
            bitmap1 = BitmapUtils.cropToRatio(bitmapTemp1, 0.5891089f, getScreenWidth(PhotoRollView.this) / 3.0f);
            bitmap1 = BitmapUtils.roundCorners(getContext(PhotoRollView.this), bitmap1, DimenRes.photoCornerRadius);
            photos.add(bitmap1);
            Bitmap bitmapTemp2 = BitmapFactory.decodeResource(getContext(PhotoRollView.this).getResources(), DrawableRes.defaultPhoto3);
            Bitmap bitmap2 = bitmapTemp2;
            bitmap2 = BitmapUtils.cropToRatio(bitmapTemp2, 0.5891089f, getScreenWidth(PhotoRollView.this) / 3.0f);
            bitmap2 = BitmapUtils.roundCorners(getContext(PhotoRollView.this), bitmap2, DimenRes.photoCornerRadius);
            photos.add(bitmap2);
            Bitmap bitmapTemp3 = BitmapFactory.decodeResource(getContext(PhotoRollView.this).getResources(), DrawableRes.defaultPhoto4);
            Bitmap bitmap3 = bitmapTemp3;
            bitmap3 = BitmapUtils.cropToRatio(bitmapTemp3, 0.5891089f, getScreenWidth(PhotoRollView.this) / 3.0f);
            bitmap3 = BitmapUtils.roundCorners(getContext(PhotoRollView.this), bitmap3, DimenRes.photoCornerRadius);
            photos.add(bitmap3);
          }

          // Written under the cache's lock; the next loadPhotos call that finds a non-empty cache
          // reuses this list without decoding.
          synchronized (PhotoCache.cachedPhotos) {
            PhotoCache.cachedPhotos.clear();
            PhotoCache.cachedPhotos.addAll(photos);
          }

          final ArrayList loaded = photos;
          // Both go through the same handler queue in order, so the field swap runs before the
          // message that passes the field to the adapter; in the reverse order the adapter would
          // receive the previous list.
          getHandler(PhotoRollView.this).post(() -> setPhotos(PhotoRollView.this, loaded));
          getHandler(PhotoRollView.this).sendEmptyMessage(0);
        }
      });
      thread.start();
    }
  }

  /**
   * One receiver is registered for two actions, neither exported to other apps.
   */
  private void registerReceivers() {
    switchReceiver = new BroadcastReceiver() {
      public void onReceive(Context context, Intent intent) {
        String intentName = intent.getAction();
        // Cleared for either action so that refreshPhotos decodes anew instead of reusing the
        // cache.
        PhotoCache.cachedPhotos.clear();

        if (TextUtils.equals(intentName, "roll_photos_changed")) {
          setPastYearPaths(PhotoRollView.this, intent.getStringArrayListExtra("roll_photos_past_year"));
          setSelectedPaths(PhotoRollView.this, intent.getStringArrayListExtra("roll_photos_selected"));

          // A missing isSelectPhotos extra turns selection off, while past_year_enable is applied
          // only when present, so an absent key keeps the previous value.
          setSelectEnabled(PhotoRollView.this, intent.getBooleanExtra("isSelectPhotos", false));

          if (intent.getExtras().containsKey("past_year_enable")) {
            setPastYearEnabled(PhotoRollView.this, intent.getBooleanExtra("past_year_enable", false));
          }

          refreshPhotos(PhotoRollView.this);

          int theme;

          // -1 stands for no theme extra; any value from 0 up is applied, and values outside 1 to
          // 9 give the default background.
          if ((theme = intent.getIntExtra("theme", -1)) >= 0) {
            setTheme(theme);
          }

        } else if (TextUtils.equals(intentName, "switch_change")) {
          // Only the flags change here; the stored paths are kept.
          setSelectEnabled(PhotoRollView.this, intent.getBooleanExtra("isSelectPhotos", false));

          if (intent.getExtras().containsKey("past_year_enable")) {
            setPastYearEnabled(PhotoRollView.this, intent.getBooleanExtra("past_year_enable", false));
          }

          refreshPhotos(PhotoRollView.this);
        }
      }
    };
    ContextCompat.registerReceiver(context, switchReceiver, new IntentFilter("roll_photos_changed"),
        ContextCompat.RECEIVER_NOT_EXPORTED);
    ContextCompat.registerReceiver(context, switchReceiver, new IntentFilter("switch_change"),
        ContextCompat.RECEIVER_NOT_EXPORTED);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Registered on each attach and unregistered on each detach, keeping the two calls paired.
    registerReceivers();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // One unregister call removes the receiver from both of its filters.
    context.unregisterReceiver(switchReceiver);
  }

  /**
   * Values 1 to 9 pick their themed drawable and any other value picks the default; each call
   * decodes a new rounded bitmap.
   */
  public void setTheme(int theme) {
    switch (theme) {
    case 1: {
      background
          .setImageBitmap(BitmapUtils.decodeRounded(context, DrawableRes.theme1, DimenRes.backgroundCornerRadius));
      break;
    }
    case 2: {
      background
          .setImageBitmap(BitmapUtils.decodeRounded(context, DrawableRes.theme2, DimenRes.backgroundCornerRadius));
      break;
    }
    case 3: {
      background
          .setImageBitmap(BitmapUtils.decodeRounded(context, DrawableRes.theme3, DimenRes.backgroundCornerRadius));
      break;
    }
    case 4: {
      background
          .setImageBitmap(BitmapUtils.decodeRounded(context, DrawableRes.theme4, DimenRes.backgroundCornerRadius));
      break;
    }
    case 5: {
      background
          .setImageBitmap(BitmapUtils.decodeRounded(context, DrawableRes.theme5, DimenRes.backgroundCornerRadius));
      break;
    }
    case 6: {
      background
          .setImageBitmap(BitmapUtils.decodeRounded(context, DrawableRes.theme6, DimenRes.backgroundCornerRadius));
      break;
    }
    case 7: {
      background
          .setImageBitmap(BitmapUtils.decodeRounded(context, DrawableRes.theme7, DimenRes.backgroundCornerRadius));
      break;
    }
    case 8: {
      background
          .setImageBitmap(BitmapUtils.decodeRounded(context, DrawableRes.theme8, DimenRes.backgroundCornerRadius));
      break;
    }
    case 9: {
      background
          .setImageBitmap(BitmapUtils.decodeRounded(context, DrawableRes.theme9, DimenRes.backgroundCornerRadius));
      break;
    }
    default: {
      background
          .setImageBitmap(BitmapUtils.decodeRounded(context, DrawableRes.themeDefault, DimenRes.backgroundCornerRadius));
      break;
    }
    }
  }

  /**
   * The first list becomes the past-year paths and the second the selected paths; the third
   * argument sets selectEnabled and the fourth sets pastYearEnabled. Clearing the cache first
   * makes loadPhotos decode on a new thread.
   */
  public void updateData(ArrayList chosenPhotos, ArrayList selectedPhotos, boolean chosensEnabled, boolean selectedEnabled) {
    PhotoCache.cachedPhotos.clear();
    pastYearPaths = chosenPhotos;
    selectedPaths = selectedPhotos;
    selectEnabled = chosensEnabled;
    pastYearEnabled = selectedEnabled;
    loadPhotos();
  }
}
