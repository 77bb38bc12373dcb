/*
 * Shows a generated wallpaper bitmap full screen, with controls to set it as wallpaper, hide or
 * show the overlay, close, or hand the same creator to MainActivity. State travels through static
 * fields. A caller can place a creator and bitmap there, or pass a nonzero BITMAP_CREATOR_ID so
 * initData builds both. onCreate must run findViews before initData and setupClickListeners,
 * because both attach listeners to the views it looks up. onDestroy drops the static creator so
 * that the next launch regenerates it.
 */
package com.example.ramdomwallpapertest.Activity;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.example.ramdomwallpapertest.utils.BaseActivity;
import com.midelor.util.ScreenUtils;

import res.LayoutIds;
import res.ViewIds;

import java.util.HashMap;

import geometry.BitmapCreator;
import geometry.RandomUtils;
import geometry.ScreenMetrics;

@Deprecated
public class PreviewActivity extends BaseActivity {
    /**
     * Shared with callers: when it is non-null on entry, initData skips generation and displays
     * previewBitmap as the caller left it.
     */
    public static BitmapCreator bitmapCreator;
    public static int[] previewColors;
    /**
     * Never assigned in this class, so the share action forwards whatever a caller stored,
     * possibly null.
     */
    public static HashMap extraParams;

    private int creatorId;
    public static Bitmap previewBitmap;
    private RelativeLayout rootLayout;
    private LinearLayout shareLayout;
    private ImageView closeButton;
    private View hideOverlayButton;
    private View overlayView;
    private View saveButton;
    private ImageView showOverlayButton;

    private void initData() {
        creatorId = getIntent().getIntExtra("BITMAP_CREATOR_ID", 0);
        new StringBuilder("initData: bitmap_creator_id==").append(creatorId);
        // Generation runs only when no creator was preset and the intent carried a nonzero id. It
        // picks fresh colors and a random parameter map and renders at the full ScreenMetrics
        // width and height.
        if (bitmapCreator == null && creatorId != 0) {
            bitmapCreator = RandomUtils.createCreator(creatorId, this);
            HashMap map = RandomUtils.getRandomMap(creatorId);
            previewColors = RandomUtils.getColors(this);
            previewBitmap = bitmapCreator.createBitmap(new Rect(0, 0, ScreenMetrics.getWidth(this), ScreenMetrics.getHeight(this)), previewColors, map, this);


        }

        // previewBitmap becomes the root background whichever branch produced it.
        BitmapDrawable drawable = new BitmapDrawable(previewBitmap);
        rootLayout.setBackground(drawable);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity.setAsWallpaper(PreviewActivity.this, previewBitmap);
            }
        });
        // Hiding the overlay also hides the save button and reveals the show button, and the show
        // button reverses all three. After either tap exactly one of the two toggle buttons is
        // visible.
        hideOverlayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showOverlayButton.setVisibility(View.VISIBLE);
                overlayView.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
            }
        });
        showOverlayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showOverlayButton.setVisibility(View.GONE);
                overlayView.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupClickListeners() {

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the static creator, colors and extraParams; the random map built
                // locally in initData is not among them.
                MainActivity.launch(PreviewActivity.this, bitmapCreator, previewColors, extraParams);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreviewActivity.this.finish();
            }
        });

    }

    private void findViews() {

        rootLayout = findViewById(ViewIds.root_layout);
        shareLayout = findViewById(ViewIds.share_layout);
        closeButton = findViewById(ViewIds.close_button);
        saveButton = findViewById(ViewIds.save_button);
        hideOverlayButton = findViewById(ViewIds.hide_overlay_button);
        showOverlayButton = findViewById(ViewIds.show_overlay_button);

        overlayView = findViewById(ViewIds.overlay_view);
    }

    @Override
    public void applyInsetsListener(View content, boolean custom) {
        // Margins are recomputed on every inset dispatch. The null checks cover insets that arrive
        // before findViews has filled the fields.
        ViewCompat.setOnApplyWindowInsetsListener(content, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets statusBarInset = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                Insets cutoutInset = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
                int bottomInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                if (closeButton != null) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
                    // Clears the taller of status bar and cutout: with a 24 px status bar and an
                    // 80 px cutout, the top margin becomes 80.
                    marginLayoutParams.topMargin = Math.max(statusBarInset.top, cutoutInset.top);
                }
                if (hideOverlayButton != null) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) hideOverlayButton.getLayoutParams();
                    // Each bottom margin adds the navigation bar height to a fixed dp gap. If
                    // dpToPx(11) gives 33 px and the bar is 48 px, the hide button gets 81 px.
                    marginLayoutParams.bottomMargin = ScreenUtils.INSTANCE.dpToPx(11) + bottomInset;
                }
                if (saveButton != null) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) saveButton.getLayoutParams();
                    marginLayoutParams.bottomMargin = ScreenUtils.INSTANCE.dpToPx(22) + bottomInset;
                }
                // The insets are returned unconsumed, so child views still receive them.
                return insets;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_FULLSCREEN hides the status bar for this window, letting the bitmap fill the
        // screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.activity_preview);

        findViews();

        initData();
        setupClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the creator is cleared; previewBitmap and previewColors stay in their static
        // fields.
        bitmapCreator = null;
    }

}
