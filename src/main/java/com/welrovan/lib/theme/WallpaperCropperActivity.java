/*
 * Lets the user crop a picture and apply it as the system wallpaper. The picture comes either from
 * the intent's data URI, decoded here, or from a WallpaperItem extra, loaded by Glide. The radio
 * buttons pick the crop frame's aspect ratio. Each ratio is derived from ScreenInfo's width and
 * height, so those must be initialised before any ratio is set. Tapping apply starts a background
 * thread that crops, scales, hands the result to the blur provider, sets the wallpaper and stores
 * copies. Failures are posted as message 1001 to CropHandler, which runs on the main thread.
 */
package com.welrovan.lib.theme;

import android.app.ActionBar;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.welrovan.lib.theme.view.CropImageView;
import com.midelor.blur.util.BlurWallpaperProvider;
import com.midelor.util.MobclickAgentEvent;
import com.midelor.util.ScreenUtils;
import com.midelor.util.Themes;
import com.midelor.util.Utilities;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.ui.theme.AttrIds;
import app.ui.theme.LayoutIds;
import app.ui.theme.StringIds;
import app.ui.theme.ViewIds;

import wallpaper.WallpaperItem;

import display.ScreenInfo;

import com.bumptech.glide.request.target.CustomViewTarget;

import com.bumptech.glide.request.transition.Transition;

import iconpack.WallpaperStorage;

public class WallpaperCropperActivity extends AppCompatActivity {
    /**
     * Crop view that holds the decoded or downloaded image and returns the cropped region on
     * apply.
     */
    private CropImageView cropView;

    private RadioGroup radioGroup;
    private RadioButton radioScreen;
    private RadioButton radioPortrait;
    private RadioButton radioWide;
    private View loadingView;
    private WallpaperManager wallpaperManager;
    private WallpaperItem wallpaperData;

    private Uri imageUri;
    private CropHandler handler;

    /**
     * Set only from the intent's data URI, decoded in onCreate.
     */
    private Bitmap originalBitmap = null;
    /**
     * Set only when Glide delivers the WallpaperItem image; updateLoadingState uses null here to
     * mean that download is still pending.
     */
    private Bitmap wallpaperBitmap = null;

    /**
     * Maps each radio choice to a crop ratio. For a 1080x2400 screen, Screen gives 1080:2400,
     * Portrait gives 1188:2400 (width times 1.1) and Wide gives 2160:2400. The same three formulas
     * are repeated in the apply thread's suggestDesiredDimensions calls, so all of them must
     * change together.
     */
    private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // ScreenInfo may not have been read yet when the first check change fires, so it is
            // initialised lazily here.
            if (ScreenInfo.width <= 0 || ScreenInfo.height <= 0) {
                ScreenInfo.init(WallpaperCropperActivity.this);
            }
            // If the size is still unknown, leaves the current ratio alone rather than setting a
            // zero-sized one.
            if (ScreenInfo.width <= 0 || ScreenInfo.height <= 0) {
                return;
            }
            if (checkedId == ViewIds.radioScreen) {
                cropView.setAspectRatio(ScreenInfo.width, ScreenInfo.height);
            } else if (checkedId == ViewIds.radioPortrait) {
                float scale = 1.1f;
                cropView.setAspectRatio((int) (ScreenInfo.width * scale), ScreenInfo.height);
            } else if (checkedId == ViewIds.radioWide) {
                cropView.setAspectRatio(ScreenInfo.width * 2, ScreenInfo.height);
            }
        }
    };

    /**
     * Disables the ratio choices and shows the progress view only while a Glide download has not
     * yet produced wallpaperBitmap. A late call with true after the image has arrived therefore
     * re-enables the controls instead of locking them.
     */
    private void updateLoadingState(boolean isLoading) {
        if (isLoading && wallpaperBitmap == null) {
            radioGroup.setEnabled(false);
            radioScreen.setEnabled(false);
            radioWide.setEnabled(false);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            radioGroup.setEnabled(true);
            radioScreen.setEnabled(true);
            radioWide.setEnabled(true);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the picture at uri into WallpaperStorage under its display name and tries to write a
     * small thumbnail first. Returns false for a null uri, or when a file with that name is
     * already stored in the chosen portrait or landscape set, so duplicates are skipped. Otherwise
     * returns true, even if the thumbnail step threw, because that exception is swallowed before
     * the copy.
     */
    public static boolean saveWallpaperFromUri(Context context, Uri uri, boolean isPortrait) {
        if (uri == null) {
            return false;
        }
        String displayName = "";
        // Asks the content provider only for the display name column.
        String[] proj = {"_display_name"};

        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                displayName = cursor.getString(0);
            }
            cursor.close();
        }
        if (displayName != null) {
            // Keeps only the last path segment, so a name that carries directories is reduced to a
            // bare file name before the storage lookups.
            displayName = new File(displayName).getName();
        }

        if (isPortrait) {
            if (WallpaperStorage.hasPortraitFile(displayName)) {
                return false;
            }
        } else {
            if (WallpaperStorage.hasWallpaperFile(displayName)) {
                return false;
            }
        }

        try (ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r")) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // The first pass reads only the image bounds, which are needed to pick a sample size
            // without allocating pixels.
            BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, opts);

            int h = opts.outHeight;
            int w = opts.outWidth;

            ScreenUtils screenUtils = ScreenUtils.INSTANCE;
            // Shrinks the thumbnail toward 180x150 dp. With dpToPx(150)=450 and dpToPx(180)=540, a
            // 3000x4000 image gives max(8, 5) = 8. BitmapFactory treats a value below 1 as 1 and
            // rounds other values down to a power of two.
            opts.inSampleSize = Math.max((int) (h / screenUtils.dpToPx(150)), (int) (w / screenUtils.dpToPx(180)));
            opts.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, opts);

            // Replaces the extension with .png, so "beach.jpg" gets the thumbnail name
            // "beach.png".
            String name = displayName.substring(0, displayName.lastIndexOf(".")) + ".png";
            WallpaperStorage.saveThumbnail(bitmap, name, isPortrait);
        } catch (Exception e) {
            // Thumbnail is optional; the wallpaper itself is still copied below
        }
        WallpaperStorage.copyWallpaper(context, uri, displayName, isPortrait);
        return true;
    }

    /**
     * Created in onCreate on the main thread, so its messages are handled there and can touch
     * views. The apply thread sends 1001 on failure.
     */
    class CropHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // 1001 is sent when applying the cropped wallpaper failed
            if (msg.what == 1001) {
                // Hiding the progress view also re-enables the apply button, whose listener
                // ignores taps only while that view is VISIBLE.
                WallpaperCropperActivity.this.findViewById(ViewIds.progressView).setVisibility(View.INVISIBLE);
                Toast.makeText(WallpaperCropperActivity.this.getApplicationContext(), StringIds.setWallpaperFailed,
                        Toast.LENGTH_SHORT).show();
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is enabled before super.onCreate, as that helper requires.
        EdgeToEdge.enable(this);

        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityWallpaperCropper);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);

        Utilities.setCutoutModeShortEdges(getWindow());
        Utilities.setImmersiveWindow(getWindow());
        Utilities.applyDefaultInsetsPadding(getWindow().getDecorView());

        toolbar.setBackgroundColor(Color.TRANSPARENT);
        Drawable mDrawable = toolbar.getNavigationIcon();
        int iconColor = Themes.getAttrColor(this, AttrIds.iconColor);
        if (mDrawable != null) {
            mDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        toolbar.setTitleTextColor(iconColor);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar.setTitle("Edit wallpaper");

        radioScreen = findViewById(ViewIds.radioScreen);
        // An empty StateListDrawable removes each radio's default circle indicator.
        radioScreen.setButtonDrawable(new StateListDrawable());
        radioPortrait = findViewById(ViewIds.radioPortrait);
        radioPortrait.setButtonDrawable(new StateListDrawable());
        radioWide = findViewById(ViewIds.radioWide);
        radioWide.setButtonDrawable(new StateListDrawable());

        wallpaperManager = WallpaperManager.getInstance(this);
        cropView = findViewById(ViewIds.cropImageView);
        handler = new CropHandler();
        imageUri = getIntent().getData();
        // Either extra may be absent. Which of imageUri and wallpaperData is set decides the image
        // source here and the storage path on apply.
        wallpaperData = (WallpaperItem) getIntent().getSerializableExtra("wallpaper_data");

        if (imageUri != null) {
            // The low-memory decode below divides by the screen size, which the store's host has
            // usually read already.
            if (ScreenInfo.width <= 0 || ScreenInfo.height <= 0) {
                ScreenInfo.init(this);
            }
            try (ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(imageUri, "r")) {

                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Downsample to screen size on low-memory devices
                if (ScreenInfo.totalMemory < 1000000) {
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, opts);

                    int h = opts.outHeight;
                    int w = opts.outWidth;
                    int inSampleSize = 1;
                    if (w > ScreenInfo.width || h > ScreenInfo.height) {
                        // Integer ratio of image to screen. A 4000x3000 image on a 1080x2400
                        // screen gives max(3, 1) = 3, which the decoder rounds down to 2.
                        inSampleSize = Math.max((int) (w / ScreenInfo.width), (int) (h / ScreenInfo.height));
                    }
                    opts.inSampleSize = inSampleSize;
                    opts.inJustDecodeBounds = false;
                }
                // When memory is not low, opts keeps its defaults and the image is decoded at full
                // size.
                originalBitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, opts);
                cropView.setImageBitmap(originalBitmap);
            } catch (Exception e) {
                finish();
            }

            if (originalBitmap == null) {
                Toast.makeText(getApplicationContext(), StringIds.imageLoadFailed, Toast.LENGTH_SHORT).show();
            }
            cropView.setImageBitmap(originalBitmap);
        }

        radioGroup = findViewById(ViewIds.radioGroup);
        radioGroup.setOnCheckedChangeListener(checkedListener);

        loadingView = findViewById(ViewIds.progressView);
        if (wallpaperData != null) {
            // Receives the WallpaperItem image from Glide. On failure it toasts and closes the
            // activity; on success it hands the bitmap to the crop view.
            CustomViewTarget target = new CustomViewTarget(cropView) {
                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    Toast.makeText(WallpaperCropperActivity.this, "Ooops! Time Out,try agian please!", Toast.LENGTH_LONG).show();
                    finish();
                }

                @Override
                protected void onResourceCleared(Drawable placeholder) {
                }

                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    showDrawable((Drawable) resource, transition);
                }

                public void showDrawable(Drawable drawable, Transition transition) {
                    updateLoadingState(false);
                    if (drawable instanceof BitmapDrawable) {
                        // Only BitmapDrawable results are used; any other drawable type leaves the
                        // crop view unchanged.
                        wallpaperBitmap = ((BitmapDrawable) drawable).getBitmap();
                        cropView.setImageBitmap(wallpaperBitmap);
                        float ratio = (float) wallpaperBitmap.getWidth() / wallpaperBitmap.getHeight();
                        // 0.667 is about 2:3. A 1080x1920 image (0.5625) selects Portrait and a
                        // 1920x1080 image (1.78) selects Wide. Checking a radio fires
                        // checkedListener, which sets the matching crop ratio.
                        if (ratio < 0.667f) {
                            radioPortrait.setChecked(true);
                        } else {
                            radioWide.setChecked(true);
                        }
                    }
                }
            };

            ((RequestBuilder) Glide.with(this).load(wallpaperData.portUrl).override(Integer.MIN_VALUE, Integer.MIN_VALUE)).into(target);
            // Called after the request is started: if Glide delivered from cache at once,
            // wallpaperBitmap is already set and this call leaves the controls enabled.
            updateLoadingState(true);
        }

        // The crop frame is locked to the aspect ratio chosen by the radios.
        cropView.setFixedAspectRatio(true);
        // The ratio is also set directly here, because setChecked fires the listener only when the
        // checked state actually changes.
        if (originalBitmap != null) {
            float ratio = (float) originalBitmap.getWidth() / originalBitmap.getHeight();
            if (ratio < 0.667f) {
                radioPortrait.setChecked(true);
                double scale = 1.1;
                cropView.setAspectRatio((int) (ScreenInfo.width * scale), ScreenInfo.height);
            } else {
                radioWide.setChecked(true);
                cropView.setAspectRatio(ScreenInfo.width * 2, ScreenInfo.height);
            }
        }

        cropView.setGuidelines(0);
        ((TextView) findViewById(ViewIds.applyButton)).setOnClickListener(WallpaperCropperActivity.this.clickListener);
    }

    /**
     * Ignores taps while the progress view is showing. That view is both the download indicator
     * and the apply indicator, so repeated taps during an apply are dropped. Crop, scale, file
     * writes and Glide's blocking get() calls all run off the main thread.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (loadingView.getVisibility() == View.VISIBLE) {
                return;
            }
            findViewById(ViewIds.progressView).setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap croppedImage = cropView.getCroppedImage();
                        // Scales the crop to screen height before both the blur provider and the
                        // system wallpaper receive it.
                        croppedImage = scaleToScreen(croppedImage);
                        BlurWallpaperProvider.getInstance(WallpaperCropperActivity.this).updateWallpaper(croppedImage);
                        wallpaperManager.setBitmap(croppedImage);
                        int selectedId = radioGroup.getCheckedRadioButtonId();
                        if (selectedId == ViewIds.radioScreen) {
                            wallpaperManager.suggestDesiredDimensions(ScreenInfo.width, ScreenInfo.height);
                        } else if (selectedId == ViewIds.radioPortrait) {
                            wallpaperManager.suggestDesiredDimensions((int) ((float) ScreenInfo.width * 1.1f), ScreenInfo.height);
                        } else {
                            wallpaperManager.suggestDesiredDimensions(ScreenInfo.width * 2, ScreenInfo.height);
                        }

                        if (imageUri != null) {
                            // A false result, meaning the picture is already stored, is not
                            // treated as an error.
                            saveWallpaperFromUri(WallpaperCropperActivity.this, imageUri, false);
                        }

                        if (wallpaperData != null) {
                            // Blocks on Glide's future to fetch the landscape image, which is
                            // stored in place of the crop. The portrait image, fetched next,
                            // becomes the thumbnail.
                            croppedImage = ((BitmapDrawable) Glide.with(WallpaperCropperActivity.this)
                                    .load(wallpaperData.landUrl).submit().get()).getBitmap();
                            Bitmap wallpaperPort = ((BitmapDrawable) Glide.with(WallpaperCropperActivity.this)
                                    .load(wallpaperData.portUrl).submit().get()).getBitmap();
                            saveWallpaperFiles(wallpaperPort, croppedImage, wallpaperData);
                        }

                        Intent intent = new Intent();
                        intent.putExtra("order", "finish");
                        // Tells the caller the wallpaper was applied, via the "order" extra set to
                        // "finish".
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (handler != null) {
                            handler.sendEmptyMessage(1001);
                        }
                    } catch (Exception e) {
                        // Every other failure, including Glide get() errors and bad casts, is
                        // reported the same way as an IOException.
                        if (handler != null) {
                            handler.sendEmptyMessage(1001);
                        }
                    }
                    // The analytics event is sent after both success and failure.
                    MobclickAgentEvent.onEventWithType(getApplicationContext(), "KKPlay", "cropWallpaper");
                }
            }).start();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getActionBar() != null) {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported to the analytics SDK in pairs.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Scales the bitmap so its height equals the screen height, keeping its aspect ratio, whether
     * that enlarges or shrinks it. A 2160x3000 crop on a 2400-high screen gives scale 1.25 and a
     * 1728x2400 result. The false flag turns off bilinear filtering.
     */
    public Bitmap scaleToScreen(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        float scale = ((float) bitmap.getHeight() * 1.0f) / ScreenInfo.height;

        return Bitmap.createScaledBitmap(bitmap,
                (int) (bitmap.getWidth() / scale),
                (int) (bitmap.getHeight() / scale),
                false);
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling such
     * as "/a/thumb2" from matching the base "/a/thumb".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Writes the landscape image as name.jpg in the wallpaper folder and the portrait image as
     * name.png in its thumb subfolder. A name that resolves outside either folder throws
     * IOException before anything is opened.
     */
    public void saveWallpaperFiles(Bitmap wallpaperPort, Bitmap wallpaperLand, WallpaperItem data) throws IOException {
        File dir_t = new File(WallpaperStorage.wallpaperDir + "thumb/");
        // The thumbnail folder is made before the wallpaper folder, so its parent is made with it.
        if (!dir_t.exists()) {
            // mkdirs also creates the wallpaper folder as the thumb folder's parent.
            dir_t.mkdirs();
        }

        File dir_o = new File(WallpaperStorage.wallpaperDir);
        if (!dir_o.exists()) {
            // Covers the case where the thumb folder exists but its parent check still fails.
            dir_o.mkdir();
        }

        String name_o = data.name + ".jpg";
        String name_t = data.name + ".png";
        File file_o = new File(dir_o, name_o);
        File file_t = new File(dir_t, name_t);
        // data.name comes from the intent extra. For example, "../x" resolves outside the folder
        // and is rejected here.
        if (!isInsideDir(dir_o, file_o) || !isInsideDir(dir_t, file_t)) {
            throw new IOException("Invalid wallpaper name: " + data.name);
        }

        FileOutputStream out_o = null;
        FileOutputStream out_t = null;
        try {
            out_o = new FileOutputStream(file_o);
            out_t = new FileOutputStream(file_t);
            wallpaperLand.compress(Bitmap.CompressFormat.JPEG, 100, out_o);
            wallpaperPort.compress(Bitmap.CompressFormat.JPEG, 100, out_t);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The nested finally closes the first stream even if closing the second one throws.
            // Any IOException from flush or close reaches the caller and is reported as a failed
            // apply.
            try {
                if (out_t != null) {
                    out_t.flush();
                    out_t.close();
                }
            } finally {
                if (out_o != null) {
                    out_o.flush();
                    out_o.close();
                }
            }
        }
    }
}
