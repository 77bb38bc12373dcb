/*
 * Renders a set of effect bitmaps from the theme palette, writes them as PNG files under the app's
 * external files directory, and shows seven of them in ImageViews through Glide. loadBitmaps must
 * run first in onCreate, because the sizing and the Glide loop read bitmaps[0] and drawables 0
 * through 6.
 */
package com.example.ramdomwallpapertest.Activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;

import res.ThemeInfo;
import res.ViewIds;
import res.LayoutIds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import effects.EffectLoader;

import com.bumptech.glide.request.RequestOptions;

public class TestActivity extends AppCompatActivity {

    private List gifIds = Arrays.asList(ViewIds.iv_gif1, ViewIds.iv_gif2, ViewIds.iv_gif3,
            ViewIds.iv_gif4, ViewIds.iv_gif5, ViewIds.iv_gif6, ViewIds.iv_gif7
    );
    private Bitmap[] bitmaps;
    private BitmapDrawable[] drawables;
    private ImageView[] imageViews = new ImageView[9];
    private OutputStream outputStream;

    private File savedDir;

    private String savedPath;
    SensorManager sensorManager = null;
    Sensor sensor = null;

    /**
     * Numbers saved files from 1 within one activity instance; a new instance starts again at 1
     * and reuses the same names.
     */
    private int savedCount = 0;

    private void loadBitmaps() {
        EffectLoader effectLoader = new EffectLoader(this, null);

        bitmaps = effectLoader.createBitmaps(loadPalette());
        drawables = new BitmapDrawable[bitmaps.length];

        // The bound is length - 1, so the last bitmap is neither saved nor wrapped, and its
        // drawables slot stays null.
        for (int i = 0; i < bitmaps.length - 1; i++) {
            saveBitmap(bitmaps[i]);

            drawables[i] = new BitmapDrawable(bitmaps[i]);
        }
    }

    private int[] loadPalette() {
        new ThemeInfo();

        // The palette comes from ThemeInfo.obtain for this context and is fed to
        // EffectLoader.createBitmaps.
        return ThemeInfo.obtain(this).getPalette();
    }

    private void saveBitmap(Bitmap bitmap) {
        savedCount++;

        try {
            // Files land in getExternalFilesDir(null)/savedImg, as 1.png on the first call, 2.png
            // on the next, and so on.
            savedPath = getApplicationContext().getExternalFilesDir(null) + "/savedImg";
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("path==");
            stringBuilder2.append(savedPath);

            savedDir = new File(savedPath);

            if (!savedDir.exists()) {
                savedDir.mkdir();
            }

            if (savedDir.exists() && savedDir.canWrite()) {
                File file = new File(savedDir.getAbsolutePath(), savedCount + ".png");

                // createNewFile leaves an existing file alone, and FileOutputStream then truncates
                // it, so reruns overwrite earlier images.
                file.createNewFile();

                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("file1==");
                stringBuilder.append(file);

                outputStream = new FileOutputStream(file);

                // PNG is lossless, so the quality argument of 90 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, (FileOutputStream) outputStream);
            }

            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            // Any I/O failure is printed and swallowed, so one failed save does not stop the
            // remaining bitmaps.
            e.printStackTrace();
        }


        // The toast depends only on the directory existing, not on whether this write succeeded.
        if (savedDir.exists()) {
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_test);
        loadBitmaps();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        int imageHeight = bitmaps[0].getHeight();
        int imageWidth = bitmaps[0].getWidth();


        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE);


        // Each of the seven views is sized to the first bitmap's width and height. Drawables 0 to
        // 6 are non-null only when createBitmaps returns at least eight bitmaps.
        for (int i = 0; i < 7; i++) {
            imageViews[i] = (ImageView) findViewById((int) gifIds.get(i));
            ViewGroup.LayoutParams layoutParams = imageViews[i].getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            imageViews[i].setLayoutParams(layoutParams);
            Glide.with(this).load(drawables[i]).clone().into(imageViews[i]);
        }
        new StringBuilder().append("onCreate: imageWidth =").append(imageWidth);
    }

}
