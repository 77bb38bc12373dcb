/*
 * Renders a generated wallpaper from a BitmapCreator and shows it as the background of a sticker
 * canvas, with an optional parallax preview fragment. From there the user can set it as a static
 * or parallax wallpaper, or save it to the gallery. onCreate reads the creator id, random map and
 * colors from the intent, and initCreator falls back to a static hand-off creator or a random one.
 * applyCreator then renders on a background thread through prepareAndShowBitmap, and
 * showCreatorBitmap updates the UI on the main thread. Sticker views, coordinates and angles live
 * in lists kept alongside mStickerViews and mirrored into PrefsUtils, so stickers survive a
 * restart. Parallax frames are files the creator saves, and callbacks wait for them when they are
 * not ready yet.
 */
package com.example.ramdomwallpapertest.Activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ramdomwallpapertest.utils.BaseActivity;
import com.lib.parallax.wallpaper.ParallaxWallpaperFragment;
import com.midelor.util.AsynHttpRequest;
import com.midelor.util.CollectionUtils;

import adapter.ColorFilterAdapter;
import adapter.ThumbnailAdapter2;
import geometry.BitmapCreator;
import geometry.ParallaxFiles;
import geometry.PaletteRegistry;
import geometry.PremiumUtils;
import geometry.PrefsUtils;
import geometry.RandomUtils;
import geometry.ScreenMetrics;

import res.BubbleRes;
import res.ColorIds;
import res.DeviceUtils;
import res.LayoutIds;
import res.ThemeInfo;
import res.ViewIds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主界面 Activity
 * 主要功能：展示不同 BitmapCreator 选项，生成壁纸，预览效果，应用贴纸及特效
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    // ----------------- 视图控件 -----------------
    private TextView mApplyText, mCancelText;
    private ImageView mCloseButton, mLeftArrow, mRightArrow;
    private Button mWallpaperButton, mEditButton, mSaveButton;

    /**
     * mColorList is the horizontal strip of creator thumbnails, and mStickerList is a two-row
     * horizontal grid of sticker choices.
     */
    private RecyclerView mColorList, mStickerList;

    private LinearLayout mBottomPanel, mRefreshButton, mColorPickButton, mRandomButton;

    /**
     * mLoadingView is shown while bitmaps render or frames are awaited, and its empty click
     * listener keeps taps from reaching controls beneath it.
     */
    private RelativeLayout mControlBar, mBottomBar, mTopBar, mStickerHost, mLoadingView;

    /**
     * mParallaxContainer hosts the ParallaxWallpaperFragment added lazily by toggleParallaxView.
     */
    private FrameLayout mParallaxContainer;
    private LinearLayout mPreviewPanel;
    private RelativeLayout mStickerContainer;

    /**
     * mPanelToggle is only visible in the clean preview mode entered through mBackPanel, and
     * tapping it restores the editing controls.
     */
    private View mPreviewView, mPanelToggle;

    // ----------------- 数据与状态 -----------------
    private int mScreenWidth, mScreenHeight, mCreatorId = -1;
    /**
     * The selection in mStickerAdapter drives adding and removing sticker views, and a click on
     * thumbnail position p in mColorAdapter builds creator p + 1.
     */
    private ColorFilterAdapter mStickerAdapter;
    private ParallaxWallpaperFragment mParallaxFragment;
    private ThumbnailAdapter2 mColorAdapter;
    /**
     * mBitmapCreator is replaced by thumbnail clicks, refresh, the random fallback in initCreator,
     * or the static hand-off; every render reads it.
     */
    private BitmapCreator mBitmapCreator;
    private LinearLayout mToggleRow;

    private ImageView mScrollLeftButton;
    private ImageView mScrollRightButton;

    private LinearLayout mBackPanel;


    private Intent mIntent;


    private Drawable mPlaceholder = null;
    /**
     * mTypes is filled from PaletteRegistry.getAll() in onCreate.
     */
    private List mTypes;
    /**
     * mRandomMap is passed to every createBitmap call and is replaced whenever a new creator is
     * chosen by index, so the map matches that creator.
     */
    private HashMap mRandomMap = new HashMap();
    /**
     * mBitmapPreview is rendered with the creator's flags as they are, and mBitmapFull is rendered
     * with stickers on and enabledFlag off. mBitmapFull is what gets saved and set as the static
     * wallpaper.
     */
    private Bitmap mBitmapPreview, mBitmapFull;
    /**
     * mPreviewBackground wraps mBitmapPreview and becomes the sticker canvas background in
     * showCreatorBitmap.
     */
    private BitmapDrawable mPreviewBackground;
    /**
     * mCreatorTag is the tag prefix joined to the creator's simple class name; for a class named X
     * it is "4X".
     */
    private String mCreatorTag;

    /**
     * mColors comes from the intent extra, the theme defaults, or the color picker result, and is
     * passed to every createBitmap call.
     */
    private int[] mColors;
    private boolean mInitialized = false;
    private int mTagPrefix = 4;
    private int mSelectedIndex = 0;
    private boolean mPendingSave = false;

    // ----------------- 贴纸管理 -----------------
    private ArrayList<Integer> mStickerXs = new ArrayList<>();
    /**
     * Position i of mStickerXs, mStickerYs and mStickerAngles describes the sticker at position i
     * of mStickerViews. Coordinates are pixels relative to mStickerContainer and angles are
     * degrees.
     */
    private ArrayList<Integer> mStickerYs = new ArrayList<>();
    private ArrayList<Float> mStickerAngles = new ArrayList<>();

    /**
     * Each sticker container holds its sticker id as its view tag. That tag is how duplicates are
     * detected and how deselected stickers are found.
     */
    private ArrayList<RelativeLayout> mStickerViews = new ArrayList<>();
    private ArrayList<ImageView> mImageViews = new ArrayList<>();
    private ArrayList<RelativeLayout> mStickerPanels = new ArrayList<>();
    private ArrayList<ImageView> mFlipViews = new ArrayList<>();
    private ArrayList<ImageView> mCloseIcons = new ArrayList<>();
    private ArrayList<ImageView> mRotateIcons = new ArrayList<>();
    private ArrayList<ImageView> mEditIcons = new ArrayList<>();

    // ----------------- 触摸坐标 -----------------
    private float mTouchDownX, mTouchDownY;
    private float mTouchRawX, mTouchRawY;

    /**
     * sPendingCreator is a static hand-off, because a BitmapCreator object is not put into the
     * intent. initCreator consumes it once and clears it.
     */
    public static BitmapCreator sPendingCreator;

    // ----------------- 启动工具方法 -----------------
    public static void launch(Context context, BitmapCreator creator, int[] color, HashMap randomMap) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("preview_color", color);
        intent.putExtra("random_map", randomMap);
        sPendingCreator = creator;

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null bitmap does nothing. Otherwise the bitmap is fitted to the screen size reported by
     * ParallaxFiles, applied as the wallpaper, saved under an empty name, the cache is cleared,
     * and a toast is shown.
     */
    public static void setAsWallpaper(Context context, Bitmap bitmap) {
        if (bitmap != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Resources resources = context.getResources();
            PointF screenSize = ParallaxFiles.getScreenSize(resources, windowManager);
            bitmap = ParallaxFiles.fitBitmap(bitmap, screenSize, null);
            ParallaxFiles.applyWallpaper(context, bitmap, screenSize);
            ParallaxFiles.saveWallpaperFile(context, "", screenSize);
            ParallaxFiles.clearCache(context);
            Toast.makeText(context, DeviceUtils.MSG_WALLPAPER_SET, Toast.LENGTH_SHORT).show();
        }
    }

    // ----------------- Activity 生命周期 -----------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen is requested before setContentView so the layout is inflated into a window
        // without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.ACTIVITY_MAIN);

        mIntent = getIntent();
        // -1 means no id was given; initCreator only uses ids greater than 0.
        mCreatorId = mIntent.getIntExtra("BITMAP_CREATOR_ID", -1);
        // This is null when the activity was started without "random_map", and initCreator then
        // builds one for the chosen creator.
        mRandomMap = (HashMap) mIntent.getSerializableExtra("random_map");
        mColors = mIntent.getIntArrayExtra("preview_color");

        // The screen size must be read before initViews, because initViews restores saved stickers
        // and new stickers are centred using mScreenWidth and mScreenHeight.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;

        mTypes = PaletteRegistry.getAll();
        // initViews must run before bindListeners, since the listeners are attached to views and
        // adapters created there.
        initViews();
        bindListeners();

        // mColors must hold a value before initCreator, because initCreator immediately renders
        // with it.
        if (mColors == null) {
            mColors = getDefaultColors();
        }
        initCreator();
    }

    /**
     * The top safe area is the larger of the status bar and display cutout insets, and the bottom
     * is the navigation bar height. Both are written into margins of the save button, sticker
     * host, bottom bar and top spacer. The insets are returned unconsumed so child views still
     * receive them.
     */
    @Override public void setupWindowInsets(@Nullable View root) {
        ViewCompat.setOnApplyWindowInsetsListener(root, new OnApplyWindowInsetsListener() {
            @Override public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets sbInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                Insets dcInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
                Insets sysBars  = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                int top = Math.max(sbInsets.top, dcInsets.top); // 顶部安全区
                int bottom = sysBars.bottom;

                // 保存按钮避让顶部
                if (mSaveButton != null) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mSaveButton.getLayoutParams();
                    lp.topMargin = top;
                }

                // 几个关键的底部容器避让底部
                if (mStickerHost != null) ((ViewGroup.MarginLayoutParams) mStickerHost.getLayoutParams()).bottomMargin = bottom;
                if (mBottomBar != null)   ((ViewGroup.MarginLayoutParams) mBottomBar.getLayoutParams()).bottomMargin = bottom;

                View topSpacer = findViewById(ViewIds.TOP_SPACER);
                if (topSpacer != null) ((ViewGroup.MarginLayoutParams) topSpacer.getLayoutParams()).topMargin = top;

                return insets;
            }
        });
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 把触摸事件转给视差壁纸 Fragment
        if (mParallaxFragment != null) mParallaxFragment.handleTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    // ----------------- 视图初始化 -----------------
    private void initViews() {
        mLoadingView = findViewById(ViewIds.LOADING_VIEW);
        mCloseButton = findViewById(ViewIds.CLOSE_BUTTON);
        mWallpaperButton = findViewById(ViewIds.WALLPAPER_BUTTON);
        mStickerContainer = findViewById(ViewIds.STICKER_CONTAINER);
        mColorList = findViewById(ViewIds.COLOR_LIST);
        mLeftArrow = findViewById(ViewIds.LEFT_ARROW);
        mRightArrow = findViewById(ViewIds.RIGHT_ARROW);
        mRandomButton = findViewById(ViewIds.RANDOM_BUTTON);
        mRefreshButton = findViewById(ViewIds.REFRESH_BUTTON);
        mSaveButton = findViewById(ViewIds.SAVE_BUTTON);
        mBottomPanel = findViewById(ViewIds.BOTTOM_PANEL);
        mToggleRow = findViewById(ViewIds.TOGGLE_ROW);
        mBottomBar = findViewById(ViewIds.BOTTOM_BAR);
        mStickerList = findViewById(ViewIds.STICKER_LIST);
        mScrollLeftButton = findViewById(ViewIds.SCROLL_LEFT_BUTTON);
        mScrollRightButton = findViewById(ViewIds.SCROLL_RIGHT_BUTTON);
        mTopBar = findViewById(ViewIds.TOP_BAR);
        mPreviewPanel = findViewById(ViewIds.PREVIEW_PANEL);
        mApplyText = findViewById(ViewIds.APPLY_TEXT);
        mCancelText = findViewById(ViewIds.CANCEL_TEXT);
        mControlBar = findViewById(ViewIds.CONTROL_BAR);
        mParallaxContainer = findViewById(ViewIds.PARALLAX_CONTAINER);
        FrameLayout stickerOverlay = findViewById(ViewIds.STICKER_OVERLAY);
        // Tapping the empty overlay hides the handle panel of every sticker.
        stickerOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (RelativeLayout relativeLayout : mStickerPanels) {
                    relativeLayout.setVisibility(View.GONE);
                }
            }
        });

        // 扩大应用按钮点击区域
        addTouchDelegate(mApplyText, 200);

        new StringBuilder("initView: mRv.getWidth()==").append(mColorList.getWidth());
        mColorPickButton = findViewById(ViewIds.COLOR_PICK_BUTTON);
        mEditButton = findViewById(ViewIds.EDIT_BUTTON);
        mStickerHost = findViewById(ViewIds.STICKER_HOST);
        mBackPanel = findViewById(ViewIds.BACK_PANEL);
        mPreviewView = findViewById(ViewIds.PREVIEW_VIEW);
        mPanelToggle = findViewById(ViewIds.PANEL_TOGGLE);
        // This reverses mBackPanel's clean preview mode by showing the editing controls again and
        // hiding the save button. The parallax fragment is only reactivated when its container is
        // visible.
        mPanelToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPanelToggle.setVisibility(View.GONE);
                mSaveButton.setVisibility(View.GONE);
                mPreviewView.setVisibility(View.VISIBLE);
                mStickerHost.setVisibility(View.VISIBLE);
                mWallpaperButton.setVisibility(View.VISIBLE);
                mBottomPanel.setVisibility(View.VISIBLE);
                if(mParallaxFragment != null){
                    if(mParallaxContainer.getVisibility()==View.VISIBLE) {
                    mParallaxFragment.setActive(true);
                }
                }
            }
        });
        // The saved file is named after mBitmapFull.toString(), and mBitmapFull is set by the
        // background render.
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveBitmapToGallery(mBitmapFull.toString(),mBitmapFull);
            }
        });

        // 缩略图列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mColorList.setLayoutManager(layoutManager);
        mColorAdapter = new ThumbnailAdapter2(this);
        mColorList.setAdapter(mColorAdapter);

        // Two rows that scroll horizontally.
        GridLayoutManager stickerLayoutManager = new GridLayoutManager(this, 2, RecyclerView.HORIZONTAL, false);
        mStickerList.setLayoutManager(stickerLayoutManager);
        mStickerAdapter = new ColorFilterAdapter(this);
        // ids is the adapter's current selection, and a list holding only 0 means no sticker is
        // chosen.
        mStickerAdapter.setListener(new ColorFilterAdapter.FilterSelectListener() {
            @Override
            public void onSelectionChanged(ArrayList<Integer> ids) {
                // Sticker containers are always inserted just before the last two children of
                // mStickerContainer. The block starting at childCount - 2 - n with length n
                // therefore covers every sticker. For example, 5 children with 2 stickers removes
                // indices 1 and 2 and keeps the two trailing views.
                if (ids.size() == 1 && ids.get(0) == 0) {
                    mBitmapCreator.hasDeviceSupport = false;
                    PrefsUtils.setStickersEnabled(MainActivity.this, false);
                    new StringBuilder("onStickerChange: ").append(mStickerContainer.getChildCount() - 2 - mStickerViews.size()).append(" ").append(mStickerViews.size());

                    mStickerContainer.removeViews(mStickerContainer.getChildCount() - 2 - mStickerViews.size(), mStickerViews.size());
                    mStickerViews.clear();
                    mStickerXs.clear();
                    mStickerYs.clear();
                    mStickerAngles.clear();
                    mImageViews.clear();
                    mStickerPanels.clear();
                    mFlipViews.clear();
                    mCloseIcons.clear();
                    mRotateIcons.clear();
                    mEditIcons.clear();
                } else {
                    // addSticker ignores ids already present, so only newly selected ids create
                    // views.
                    mBitmapCreator.hasDeviceSupport = true;
                    PrefsUtils.setStickersEnabled(MainActivity.this, true);
                    for (int id : ids) {
                        addSticker(id, false);
                    }
                    // 只移除第一个未被选中的贴纸
                    for (RelativeLayout sticker : mStickerViews) {
                        // The tag is the sticker id set in addSticker.
                        int tag = (int) sticker.getTag();
                        if (!ids.contains(tag)) {
                            mStickerContainer.removeView(sticker);
                            int index = mStickerViews.indexOf(sticker);
                            mStickerViews.remove(index);
                            mStickerXs.remove(index);
                            mStickerYs.remove(index);
                            mStickerAngles.remove(index);
                            mImageViews.remove(index);
                            mStickerPanels.remove(index);
                            mFlipViews.remove(index);
                            mCloseIcons.remove(index);
                            mRotateIcons.remove(index);
                            mEditIcons.remove(index);
                            // Returning right after the removal stops the for-each from advancing
                            // over a list it just shortened, which would throw
                            // ConcurrentModificationException.
                            return;
                        }
                    }
                }
            }
        });
        mStickerList.setAdapter(mStickerAdapter);
        // Saved ids are a "/"-joined string such as "3/7/". split drops the trailing empty piece,
        // and "0/" yields only "0", which restores nothing.
        String[] stickerIds = PrefsUtils.getStickerIds(this).split("/");
        for (String stickerId : stickerIds) {
            if (Integer.parseInt(stickerId) != 0) {
                addSticker(Integer.parseInt(stickerId), true);
            }
        }
    }

    // ----------------- 监听绑定 -----------------
    private void bindListeners() {
        // The canvas click handler below would close this panel, so clicks inside the panel are
        // consumed here first.
        mPreviewPanel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { }
        }); // 防止穿透到容器

        // Tapping the sticker canvas closes the preview panel when it is open.
        mStickerContainer.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mPreviewPanel.getVisibility() == View.VISIBLE) toggleView(mPreviewPanel);
            }
        });

        mLoadingView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { } });

        // toggleParallax(false) hides a visible parallax container; otherwise it reloads the
        // frames and shows the container again.
        mBottomPanel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { toggleParallax(false); }
        });
        mToggleRow.setOnClickListener(new View.OnClickListener() {
            // The sticker host toggles between VISIBLE and INVISIBLE while the bottom bar toggles
            // through toggleView. The toggle icon is tinted exactly while the bar is visible.
            @Override public void onClick(View v) {
                ImageView iconView = findViewById(ViewIds.PANEL_TOGGLE_ICON);

                mStickerHost.setVisibility(mStickerHost.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                toggleView(mBottomBar);
                if(mBottomBar.getVisibility()==View.VISIBLE) {
                    iconView.setColorFilter(getResources().getColor(ColorIds.TINT_COLOR), PorterDuff.Mode.SRC_IN);
                }else{
                    iconView.clearColorFilter();

                }
            }
        });

        // 关闭/编辑/应用色/随机/刷新/取色
        mCloseButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { finish(); } });
        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, GeometryActivity.class);
                startActivity(intent);
            }
        });

        mColorAdapter.setListener(new ThumbnailAdapter2.OnThumbnailClickListener() {
            // Adapter positions are 0-based and creator indexes 1-based, so position 0 builds
            // creator 1 with its own random map and the theme colors.
            @Override public void onItemClick(int position) {
                mBitmapCreator = RandomUtils.createCreator(position + 1, MainActivity.this);
                mRandomMap = RandomUtils.createRandomMap(position + 1);
                mColors = getDefaultColors();

                applyCreator(mBitmapCreator);
            }
        });
        mRandomButton.setOnClickListener(new View.OnClickListener() {
            // The current creator is kept and re-rendered with the theme colors.
            @Override public void onClick(View view) { mColors = getDefaultColors(); applyCreator(mBitmapCreator); }
        });
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            // A fresh creator instance of the same index is built while mRandomMap is kept, and
            // then it is re-rendered.
            @Override public void onClick(View v) { reloadCreatorBitmap(); applyCreator(mBitmapCreator); }
        });
        mColorPickButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Request code 1 is matched in onActivityResult, which reads the "selected_color"
                // extra.
                Intent intent = new Intent(MainActivity.this, ColorSelectedActivity.class);
                intent.putExtra("colors", mColors);
                startActivityForResult(intent, 1);
            }
        });

        // 列表左右滚动
        mLeftArrow.setOnClickListener(this);
        mRightArrow.setOnClickListener(this);
        mScrollLeftButton.setOnClickListener(this);
        mScrollRightButton.setOnClickListener(this);

        // 壁纸/编辑/保存 面板
        mWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // 非高级版限制：index>3 跳付费页
                if (!PremiumUtils.isPremium() && mBitmapCreator != null && mBitmapCreator.getIndex() > 3) {
                    // setPackage limits the intent to this app, and if nothing handles the action
                    // the exception is ignored.
                    Intent intent = new Intent("com.welrovan.lib.theme.ACTION_SHOW_PRIME");
                    intent.setPackage(getPackageName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (Exception ignored) {
                    }
                    return;
                }

                // A creator with enabledFlag opens the preview panel, widened to the button's
                // width, to choose between parallax (apply) and static (cancel). Any other creator
                // sets mBitmapFull as a static wallpaper at once.
                if (mBitmapCreator != null && mBitmapCreator.enabledFlag) {
                    toggleView(mPreviewPanel);
                    ViewGroup.LayoutParams layoutParams = mPreviewPanel.getLayoutParams();
                    layoutParams.width = mWallpaperButton.getWidth();
                    mPreviewPanel.setLayoutParams(layoutParams);
                } else {
                    setAsWallpaper(MainActivity.this, mBitmapFull);
                }
            }
        });

        mBackPanel.setOnClickListener(new View.OnClickListener() {
            // Enters clean preview mode by hiding editing controls, sticker handles and the bottom
            // bar, and by pausing the parallax fragment. Only the panel toggle and save button
            // stay visible.
            @Override public void onClick(View v) {
                mPreviewPanel.setVisibility(View.GONE);
                mWallpaperButton.setVisibility(View.GONE);
                mPreviewView.setVisibility(View.GONE);
                mStickerHost.setVisibility(View.GONE);
                mBottomPanel.setVisibility(View.GONE);
                mPanelToggle.setVisibility(View.VISIBLE);
                mSaveButton.setVisibility(View.VISIBLE);
                for (int i = 0; i < mStickerViews.size(); i++) {
                    mStickerPanels.get(i).setVisibility(View.GONE);
                }
                if (mBottomBar.getVisibility() == View.VISIBLE) {
                    mBottomBar.setVisibility(View.GONE);
                    ImageView iconView = findViewById(ViewIds.PANEL_TOGGLE_ICON);
                    iconView.clearColorFilter();
                }
                if (mParallaxFragment != null) mParallaxFragment.setActive(false);
            }
        });

        // Apply sets a parallax wallpaper and cancel sets the static mBitmapFull; both re-render
        // first in startCreatorTask.
        mApplyText.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { startCreatorTask(mBitmapCreator, true); } });
        mCancelText.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { startCreatorTask(mBitmapCreator, false); } });
    }

    // ----------------- 视图可见性工具 -----------------
    private void toggleView(View view) {
        // Only GONE counts as hidden, so an INVISIBLE view becomes GONE here.
        if (view.getVisibility() == View.GONE) view.setVisibility(View.VISIBLE);
        else view.setVisibility(View.GONE);
    }

    /**
     * The work is posted so the hit rect is read after layout. The rect grows by pix on each side,
     * so pix 200 turns (100,50,300,110) into (-100,-150,500,310). A parent holds one
     * TouchDelegate, so a later call on a sibling replaces this one.
     */
    public static void addTouchDelegate(final View view, final int pix) {
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override public void run() {
                Rect delegateArea = new Rect();
                view.getHitRect(delegateArea);
                delegateArea.top -= pix;
                delegateArea.bottom += pix;
                delegateArea.left -= pix;
                delegateArea.right += pix;
                parent.setTouchDelegate(new TouchDelegate(delegateArea, view));
            }
        });
    }

    // ----------------- Creator 初始化与应用 -----------------
    private void initCreator() {
        // Precedence is an intent id above 0 first, then the static hand-off, then a random
        // creator. A map from the intent is kept, and one is only built when none arrived.
        if (mCreatorId > 0) {
            mBitmapCreator = RandomUtils.createCreator(mCreatorId, this);
            if (mRandomMap == null) mRandomMap = RandomUtils.createRandomMap(mCreatorId);
        } else if (sPendingCreator != null) {
            mBitmapCreator = sPendingCreator;
            // The hand-off is marked enabled and cleared, so a later launch without a creator does
            // not pick up this stale object.
            sPendingCreator.enabled = true;
            sPendingCreator = null;
        }

        if (mBitmapCreator == null) {
            createRandomCreator();

            // A random creator's thumbnail sits at index - 1, and the list is scrolled there.
            int b = mBitmapCreator.getIndex();
            mRandomMap = RandomUtils.createRandomMap(mBitmapCreator.getIndex());
            scrollToPosition(b - 1);
        }

        new StringBuilder("mBitmapCreator==").append(mBitmapCreator);
        if (mBitmapCreator != null) {
            // After rendering starts, the thumbnail of the chosen creator is highlighted, again at
            // index - 1.
            applyCreator(mBitmapCreator);
            mColorAdapter.setSelectedPosition(mBitmapCreator.getIndex() - 1);
        }
    }

    /**
     * Resets colors, then picks a creator index between 1 and the number of types, with bounds as
     * RandomUtils.randomInt defines them, and builds its matching random map.
     */
    private void createRandomCreator() {
        mColors = getDefaultColors();

        int selected = RandomUtils.randomInt(1, RandomUtils.getTypes().length);
        mBitmapCreator = RandomUtils.createCreator(selected, this);
        mRandomMap = RandomUtils.createRandomMap(selected);
    }

    private int[] getDefaultColors() {
        return ThemeInfo.getInstance(this).getColors();
    }

    // ----------------- 应用 Creator 流程 -----------------
    private void applyCreator(BitmapCreator creator) {
        // This runs on the UI thread. The bottom panel is shown only for creators with
        // enabledFlag, and the loading view stays up until showCreatorBitmap or the parallax
        // callback hides it.
        mPreviewPanel.setVisibility(View.GONE);
        mBottomPanel.setVisibility(creator.enabledFlag ? View.VISIBLE : View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);

        AsynHttpRequest.runInBackground(() -> prepareAndShowBitmap(creator));
    }

    private void prepareAndShowBitmap(BitmapCreator creator) {
        // This runs on a background thread, so commit() blocking on disk does not stall the UI.
        // The creator's toString() is stored under "bitmap_creator".
        SharedPreferences.Editor editor = getSharedPreferences("Current_Bitmapcreator", 0).edit();
        editor.putString("bitmap_creator", creator.toString());
        editor.commit();

        mInitialized = true;

        int w = ScreenMetrics.getWidth(this);
        int h = ScreenMetrics.getHeight(this);

        // 先渲染预览图，再在 exporting 开启、enabledFlag 临时关闭时渲染完整图
        mBitmapPreview = creator.createBitmap(new Rect(0, 0, w, h), mColors, mRandomMap, this);
        mPreviewBackground = new BitmapDrawable(mBitmapPreview);

        // stickersEnabled is turned off again right after, so only the full render sees it.
        creator.stickersEnabled = true;
        // enabledFlag is restored only when it was true, so a creator that started with false
        // keeps false.
        boolean lastEnabled = creator.enabledFlag;
        if (lastEnabled) creator.enabledFlag = false;
        mBitmapFull = creator.createBitmap(new Rect(0, 0, w, h), mColors, mRandomMap, this);
        creator.stickersEnabled = false;
        if (lastEnabled) creator.enabledFlag = true;

        mCreatorTag = mTagPrefix + creator.getClass().getSimpleName();

        // The bitmap fields were written on this worker thread, and the UI update is posted back
        // to the main thread.
        runOnUiThread(() -> showCreatorBitmap(creator));
    }

    // ----------------- 应用后更新 UI（贴纸背景 + 视差壁纸） -----------------
    private void showCreatorBitmap(BitmapCreator creator) {
        // The preview bitmap becomes the canvas background, under the sticker views.
        mStickerContainer.setBackground(mPreviewBackground);

        if (creator.hasSystemSupport) {
            // toggleParallax(true) hides the loading view itself once the frames are available.
            toggleParallax(true);
        } else {
            mParallaxContainer.setVisibility(View.GONE);
            ImageView iconView = findViewById(ViewIds.PARALLAX_ICON);
            iconView.clearColorFilter();
            mLoadingView.setVisibility(View.GONE);
        }
    }

    // ----------------- 设为壁纸（视差壁纸或静态壁纸） -----------------
    private void startCreatorTask(BitmapCreator creator, boolean asParallax) {
        // The loading view stays up until the static wallpaper is set here or, for parallax, until
        // setParallaxWallpaper finishes.
        mLoadingView.setVisibility(View.VISIBLE);
        AsynHttpRequest.runInBackground(() -> renderCreatorBitmaps(creator, asParallax));
    }

    /**
     * Renders the same preview and full pair as prepareAndShowBitmap, with the same temporary flag
     * changes, but leaves the canvas background alone. Both branches then toggle the preview
     * panel, which was open, so it closes.
     */
    private void renderCreatorBitmaps(BitmapCreator creator, boolean asParallax) {
        SharedPreferences.Editor editor = getSharedPreferences("Current_Bitmapcreator", 0).edit();
        editor.putString("bitmap_creator", creator.toString());
        editor.commit();

        int w = ScreenMetrics.getWidth(this);
        int h = ScreenMetrics.getHeight(this);

        mBitmapPreview = creator.createBitmap(new Rect(0, 0, w, h), mColors, mRandomMap, this);

        creator.stickersEnabled = true;
        boolean lastEnabled = creator.enabledFlag;
        if (lastEnabled) creator.enabledFlag = false;
        mBitmapFull = creator.createBitmap(new Rect(0, 0, w, h), mColors, mRandomMap, this);
        creator.stickersEnabled = false;
        if (lastEnabled) creator.enabledFlag = true;

        mCreatorTag = mTagPrefix + creator.getClass().getSimpleName();

        if (asParallax) {
            runOnUiThread(() -> {
                applyParallaxWallpaper();
                toggleView(mPreviewPanel);
            });
        } else {
            runOnUiThread(() -> {
                setAsWallpaper(this, mBitmapFull);
                mLoadingView.setVisibility(View.GONE);
                toggleView(mPreviewPanel);
            });
        }
    }

    private void applyParallaxWallpaper() {
        // Frames already saved are applied now. Otherwise a callback registered on the creator
        // applies them once saving finishes, and an empty frame list applies nothing.
        if (mBitmapCreator.isSaved()) {
            ArrayList<String> list = ParallaxFiles.listSavedFrames(this);
            if (CollectionUtils.isNotEmpty(list)) {
                setParallaxWallpaper(list);
            }
        } else {
            new StringBuilder("\u6d4b\u8bd5: ").append(mLoadingView.getVisibility());
            mLoadingView.setVisibility(View.VISIBLE);
            mBitmapCreator.setParallaxCallback(new BitmapCreator.ParallaxCallback() {
                @Override public void onParallaxSaved(boolean isSaveSuc) {
                    ArrayList<String> list = ParallaxFiles.listSavedFrames(MainActivity.this);
                    if (CollectionUtils.isNotEmpty(list)) {
                        setParallaxWallpaper(list);
                    }
                }
            });
        }
    }

    /**
     * list is changed in place, with sticker frames appended after the base frames. UI work is
     * posted with runOnUiThread because this can run inside a creator callback.
     */
    private void setParallaxWallpaper(ArrayList<String> list) {
        // 启用贴纸时追加贴纸层帧，必要时等待其保存完成
        if (PrefsUtils.isStickersEnabled(this)) {
            if (!mBitmapCreator.isStickerSaved()) {
                mLoadingView.setVisibility(View.VISIBLE);
                mBitmapCreator.setStickerCallback(new BitmapCreator.StickerCallback() {
                    @Override public void onStickerSaved(boolean isSaveSuc) {
                        list.addAll(ParallaxFiles.listSavedStickerFrames(MainActivity.this));
                        runOnUiThread(new Runnable() {
                            @Override public void run() {
                                mLoadingView.setVisibility(View.GONE);
                                ParallaxWallpaperFragment.applyWallpaper(MainActivity.this, list);
                            }
                        });
                    }
                });
                // Returning here stops the wallpaper from being applied before the sticker frames
                // exist; the callback applies it instead.
                return;
            }
            list.addAll(ParallaxFiles.listSavedStickerFrames(this));
        }
        runOnUiThread(new Runnable() {
            @Override public void run() {
                mLoadingView.setVisibility(View.GONE);
                ParallaxWallpaperFragment.applyWallpaper(MainActivity.this, list);
            }
        });
    }

    // ----------------- 保存到相册 -----------------
    public void saveBitmapToGallery(String name, Bitmap bitmap) {
        // From API 29 on, the image goes through MediaStore. Older levels write straight to the
        // public Pictures directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String relativePath = Environment.DIRECTORY_PICTURES;
            ContentValues values = new ContentValues();
            // These keys are the literal values of MediaStore.MediaColumns DISPLAY_NAME, MIME_TYPE
            // and RELATIVE_PATH, which place the image under Pictures.
            values.put("_display_name", name);
            values.put("mime_type", "image/png");
            values.put("relative_path", relativePath);
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // If the MediaStore insert fails, nothing is written and no message is shown.
            if (uri == null) {
                return;
            }
            OutputStream stream = null;
            try {
                stream = getContentResolver().openOutputStream(uri);
                // PNG is lossless, so the quality value 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
                Toast.makeText(this, "\u5df2\u4fdd\u5b58\u5230\u672c\u5730", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                Toast.makeText(this, "1 " + writer.toString(), Toast.LENGTH_LONG).show();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        StringWriter writer = new StringWriter();
                        e.printStackTrace(new PrintWriter(writer));
                        Toast.makeText(this, "2 " + writer.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            String separator = File.separator;
            // mkdir creates only the last directory level, and the file gets a ".jpg" suffix
            // because this branch writes JPEG.
            File dir = new File(Environment.getExternalStorageDirectory() + separator
                    + Environment.DIRECTORY_PICTURES + separator);
            if (!dir.exists()) {
                dir.mkdir();
            }
            File file = new File(dir, name + ".jpg");
            try {
                FileOutputStream stream = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    stream.flush();
                } finally {
                    stream.close();
                }
                Toast.makeText(this, "\u5df2\u4fdd\u5b58\u5230\u672c\u5730", Toast.LENGTH_SHORT).show();
                Uri uri = Uri.fromFile(file);
                // The media scanner broadcast makes the new file appear in gallery apps on these
                // older API levels.
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
            } catch (Exception e) {
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                Toast.makeText(this, "3 " + writer.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    // ----------------- 视差壁纸 Fragment -----------------
    private void toggleParallax(boolean show) {
        // Saved frames are shown right away. Otherwise the loading view stays up while a callback
        // waits for the creator to save them, then lists the frames and updates views on the UI
        // thread.
        if (mBitmapCreator.isSaved()) {
            mLoadingView.setVisibility(View.GONE);
            ArrayList<String> list = ParallaxFiles.listSavedFrames(this);
            if (CollectionUtils.isNotEmpty(list)) {
                toggleParallaxView(show, list);
            }
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
            mBitmapCreator.setParallaxCallback(new BitmapCreator.ParallaxCallback() {
                @Override public void onParallaxSaved(final boolean isSaveSuc) {
                    new StringBuilder("setIsSaveSuc: ").append(isSaveSuc);

                    ArrayList<String> list = ParallaxFiles.listSavedFrames(MainActivity.this);
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            mLoadingView.setVisibility(View.GONE);
                            if (CollectionUtils.isNotEmpty(list)) {
                                toggleParallaxView(show, list);
                            }
                        }
                    });
                }
            });
        }
    }


    /**
     * The first call always creates the fragment and shows it, whatever show says.
     * commitNowAllowingStateLoss adds it synchronously, so setActive and handleTouchEvent can
     * reach it at once, and it does not throw after state is saved.
     */
    private void toggleParallaxView(boolean show, ArrayList<String> list) {
        ImageView imageView = findViewById(ViewIds.PARALLAX_ICON);

        if (mParallaxFragment == null) {
            mParallaxFragment = new ParallaxWallpaperFragment();
            new StringBuilder("toggleParallax1: ").append(list);

            mParallaxFragment.setFramePaths(list);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
            beginTransaction.add(ViewIds.PARALLAX_CONTAINER, mParallaxFragment, "Parallax");
            beginTransaction.commitNowAllowingStateLoss();

            imageView.setColorFilter(getResources().getColor(ColorIds.TINT_COLOR), PorterDuff.Mode.SRC_IN);
            mParallaxContainer.setVisibility(View.VISIBLE);
            PrefsUtils.setParallaxEnabled(MainActivity.this, true);
        } else {
            // Later calls hide the container only when show is false and it is visible. Every
            // other case reloads the frames, activates the fragment, and reveals the container
            // after 1000 ms. A tap on the bottom panel with the container visible hides it, and
            // the next tap brings it back.
            int visibility = mParallaxContainer.getVisibility();

            if (!show && visibility == View.VISIBLE) {
                mParallaxContainer.setVisibility(View.GONE);
                imageView.clearColorFilter();
                PrefsUtils.setParallaxEnabled(MainActivity.this, false);

            } else {
                imageView.setColorFilter(getResources().getColor(ColorIds.TINT_COLOR), PorterDuff.Mode.SRC_IN);
                mParallaxFragment.setFramePaths(list);
                new StringBuilder("toggleParallax2: ").append(list);
                mParallaxFragment.reload();
                // The container is revealed one second later while reload() runs, through
                // showParallaxContainer.
                mParallaxContainer.postDelayed((this::showParallaxContainer), 1000);
                mParallaxFragment.setActive(true);
                PrefsUtils.setParallaxEnabled(MainActivity.this, true);
            }
        }
    }

    private void showParallaxContainer(){
        mParallaxContainer.setVisibility(View.VISIBLE);

    }

    // ----------------- 列表滚动 & 结果处理 -----------------
    /**
     * 滚动图片列表到指定索引
     * @param n 目标索引
     */
    public void scrollToPosition(int n) {
        // When called from onCreate, nothing is laid out yet, so both visible positions are
        // RecyclerView.NO_POSITION (-1). Any n of 0 or more then takes the smoothScrollToPosition
        // branch.
        RecyclerView.LayoutManager lm = mColorList.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            int firstVisibleItem = llm.findFirstVisibleItemPosition();
            int lastVisibleItem = llm.findLastVisibleItemPosition();
            // 目标项已经可见
            if (n >= firstVisibleItem && n <= lastVisibleItem) {
                // getChildAt counts laid-out children starting at the first visible item. With
                // first = 2 and n = 4 it reads child 2 and scrolls by its left edge, bringing it
                // to the start.
                int indexOffset = n - firstVisibleItem;
                View view = mColorList.getChildAt(indexOffset);
                int left = view.getLeft();
                mColorList.smoothScrollBy(left, 0);
            } else {
                // 目标项不可见，平滑滚动到目标项
                mColorList.smoothScrollToPosition(n);
            }
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the color picker result (request code 1) is handled, and new colors re-render the
        // current creator.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            int[] color = data.getIntArrayExtra("selected_color");
            if (color != null) {
                mColors = color;
                applyCreator(mBitmapCreator);
            }
        }
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        RecyclerView rv = null;
        int delta = 0;

        // Thumbnail arrows scroll a fixed 900 px, and sticker arrows scroll one measured width of
        // the sticker list, which is one page. Any other id is ignored.
        if (id == ViewIds.LEFT_ARROW)  { rv = mColorList;   delta = -900; }
        else if (id == ViewIds.RIGHT_ARROW) { rv = mColorList; delta =  900; }
        else if (id == ViewIds.SCROLL_LEFT_BUTTON){ rv = mStickerList; delta = -rv.getMeasuredWidth(); }
        else if (id == ViewIds.SCROLL_RIGHT_BUTTON){ rv = mStickerList;delta =  rv.getMeasuredWidth(); }
        else { return; }

        rv.smoothScrollBy(delta,0);
    }

    // ===== 贴纸交互与旋转 =====
    private void addSticker(final int index, boolean isSaved) {
        // 避免重复添加同一个 id
        for (RelativeLayout v : mStickerViews) {
            if ((int) v.getTag() == index) return;
        }

        final RelativeLayout container = new RelativeLayout(this);
        int x, y, size;
        float angle = 0;

        // Restored stickers take position, size and angle from preferences. New ones are 300 px
        // and centred, so a 1080x2340 screen gives x = 390 and y = 1020.
        if (isSaved) {
            x = PrefsUtils.getStickerX(this, index);
            y = PrefsUtils.getStickerY(this, index);
            size = PrefsUtils.getStickerSize(this, index);
            angle = PrefsUtils.getStickerAngle(this, index);
            container.setRotation(angle);
        } else {
            size = 300;
            x = (mScreenWidth - size) / 2;
            y = (mScreenHeight - size) / 2;
        }

        container.setX(x);
        container.setY(y);
        container.setTag(index);

        // 拖动
        container.setOnTouchListener(new View.OnTouchListener() {
            // The index is looked up on every event, because deleting other stickers shifts
            // positions in the lists.
            @Override public boolean onTouch(View v, MotionEvent event) {
                int i = mStickerViews.indexOf(container);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // On down, the touch offset inside the sticker is remembered, and only
                        // this sticker's handle panel is shown.
                        mTouchDownX = event.getX(); mTouchDownY = event.getY();
                        for (int j = 0; j < mStickerViews.size(); j++) {
                            if (j != i) mStickerPanels.get(j).setVisibility(View.GONE);
                        }
                        mStickerPanels.get(i).setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The new position is the raw pointer minus that offset, keeping the
                        // grabbed point under the finger. Raw (500,800) with offset (40,60) moves
                        // the sticker to (460,740).
                        mTouchRawX = event.getRawX(); mTouchRawY = event.getRawY();
                        mStickerXs.set(i, (int)(mTouchRawX - mTouchDownX));
                        mStickerYs.set(i, (int)(mTouchRawY - mTouchDownY));
                        positionView(container, i);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        PrefsUtils.saveStickerX(MainActivity.this, index, mStickerXs.get(i));
                        PrefsUtils.saveStickerY(MainActivity.this, index, mStickerYs.get(i));
                        break;
                }
                // Returning true consumes the event, so the container keeps receiving MOVE and UP
                // for this gesture.
                return true;
            }
        });

        // 图像层
        ImageView imageView = new ImageView(this);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The sticker id is used directly as an index into ColorFilterAdapter.colorResIds, and id
        // 0 is reserved for no sticker.
        imageView.setImageResource(ColorFilterAdapter.colorResIds[index]);
        container.addView(imageView, imageParams);
        mImageViews.add(imageView);

        // 叠层的操作图标
        RelativeLayout stickerPanel = new RelativeLayout(this);
        // New stickers show their handles at once, while restored ones start with handles hidden.
        if (isSaved) stickerPanel.setVisibility(View.GONE);

        ImageView flipIcon = new ImageView(this);
        // This view fills the whole sticker with 15 px padding and is added first, so the corner
        // handles draw above it.
        RelativeLayout.LayoutParams flipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        flipIcon.setPadding(15,15,15,15);
        flipIcon.setImageResource(BubbleRes.ICON_FLIP);
        stickerPanel.addView(flipIcon, flipParams);
        mFlipViews.add(flipIcon);

        ImageView deleteIcon = new ImageView(this);
        RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(60, 60);
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        deleteIcon.setImageResource(BubbleRes.ICON_CLOSE);
        deleteIcon.setBackgroundResource(BubbleRes.ICON_BACKGROUND);
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The index comes from mCloseIcons, which is added once per sticker. Every list is
                // trimmed at that index to match mStickerViews.
                mStickerContainer.removeView(container);
                int idx = mCloseIcons.indexOf(deleteIcon);
                mStickerViews.remove(idx);
                mStickerXs.remove(idx);
                mStickerYs.remove(idx);
                mStickerAngles.remove(idx);
                mImageViews.remove(idx);
                mStickerPanels.remove(idx);
                mFlipViews.remove(idx);
                mCloseIcons.remove(idx);
                mRotateIcons.remove(idx);
                mEditIcons.remove(idx);

                ArrayList<Integer> ids = new ArrayList<>();
                String currentIds = PrefsUtils.getStickerIds(MainActivity.this);
                String newIds = "";
                // The saved id string is rebuilt without this id, and the remaining ids go to the
                // adapter. Deleting 7 from "3/7/" leaves "3/" and selection [3].
                for (String id : currentIds.split("/")) {
                    if (Integer.parseInt(id) != index) {
                        newIds += id + "/";
                        ids.add(Integer.parseInt(id));
                    }
                }
                // Deleting the last sticker stores "0/" and selects [0], which turns stickers off
                // for the creator and in preferences.
                if (TextUtils.equals(newIds, "")) {
                    ids.add(0);
                    mBitmapCreator.hasDeviceSupport = false;
                    PrefsUtils.setStickersEnabled(MainActivity.this, false);
                    newIds = "0/";
                }
                PrefsUtils.saveStickerIds(MainActivity.this, newIds);
                mStickerAdapter.updateSelection(ids);
            }
        });
        stickerPanel.addView(deleteIcon, deleteParams);
        mCloseIcons.add(deleteIcon);

        ImageView resizeIcon = new ImageView(this);
        RelativeLayout.LayoutParams resizeParams = new RelativeLayout.LayoutParams(60, 60);
        resizeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        resizeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        resizeIcon.setImageResource(BubbleRes.ICON_RESIZE);
        resizeIcon.setBackgroundResource(BubbleRes.ICON_BACKGROUND);
        resizeIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mTouchDownX = event.getX();
                        mTouchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Resizing uses coordinates local to the handle. The smaller of dx and dy
                        // is added to both width and height, so the sticker stays square.
                        mTouchRawX = event.getX();
                        mTouchRawY = event.getY();
                        // The container was added with plain ViewGroup.LayoutParams, but
                        // RelativeLayout converts them on add, so this cast holds.
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
                        int delta = (int) Math.min(mTouchRawX - mTouchDownX, mTouchRawY - mTouchDownY);
                        // The centre is taken before resizing and restored after, so the sticker
                        // grows evenly. A 300 px sticker with dx = 20 and dy = 30 becomes 320 px
                        // and shifts 10 px up and left.
                        float cx = container.getX() + lp.width / 2f;
                        float cy = container.getY() + lp.height / 2f;
                        lp.width += delta;
                        lp.height += delta;
                        // Sizes below 150 px are clamped to 150x150.
                        if (lp.width < 150) {
                            lp.width = 150;
                            lp.height = 150;
                        }
                        container.setLayoutParams(lp);
                        float x = cx - lp.width / 2f;
                        float y = cy - lp.height / 2f;
                        container.setX(x);
                        container.setY(y);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        RelativeLayout.LayoutParams finalLp = (RelativeLayout.LayoutParams) container.getLayoutParams();
                        PrefsUtils.saveStickerSize(MainActivity.this, index, finalLp.width);
                        break;
                }
                return true;
            }
        });
        stickerPanel.addView(resizeIcon, resizeParams);
        mRotateIcons.add(resizeIcon);

        ImageView rotateIcon = new ImageView(this);
        RelativeLayout.LayoutParams rotateParams = new RelativeLayout.LayoutParams(60, 60);
        rotateParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rotateIcon.setPadding(5,5,5,5);
        rotateIcon.setImageResource(BubbleRes.ICON_ROTATE);
        rotateIcon.setBackgroundResource(BubbleRes.ICON_BACKGROUND);
        rotateIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Rotation uses raw screen coordinates, and the angle is derived from the
                        // line between the sticker centre and the pointer.
                        mTouchDownX = event.getRawX();
                        mTouchDownY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mTouchRawX = event.getRawX();
                        mTouchRawY = event.getRawY();
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
                        float viewCx = container.getX() + lp.width / 2f;
                        float viewCy = container.getY() + lp.height / 2f;
                        float angle = computeRotation(viewCx, viewCy, mTouchRawX, mTouchRawY);
                        int i = mStickerViews.indexOf(container);
                        mStickerAngles.set(i, angle);
                        container.setRotation(angle);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        int iFinal = mStickerViews.indexOf(container);
                        PrefsUtils.saveStickerAngle(MainActivity.this, index, mStickerAngles.get(iFinal));
                        break;
                }
                return true;
            }
        });
        stickerPanel.addView(rotateIcon, rotateParams);
        mRotateIcons.add(rotateIcon);

        ImageView editIcon = new ImageView(this);
        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(60, 60);
        editParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        editIcon.setImageResource(BubbleRes.ICON_EDIT);
        editIcon.setBackgroundResource(BubbleRes.ICON_BACKGROUND);
        editIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                int i = mStickerViews.indexOf(container);
                mStickerPanels.get(i).setVisibility(View.GONE);
            }
        });
        // The edit handle starts hidden, and its click only hides this sticker's handle panel.
        editIcon.setVisibility(View.GONE);
        stickerPanel.addView(editIcon, editParams);
        mEditIcons.add(editIcon);

        container.addView(stickerPanel, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mStickerPanels.add(stickerPanel);

        // 以固定尺寸布局添加
        mStickerContainer.addView(container, mStickerContainer.getChildCount() - 2, new ViewGroup.LayoutParams(size, size));
        mStickerViews.add(container);
        mStickerXs.add(x);
        mStickerYs.add(y);
        mStickerAngles.add(angle);

        // 保存初始状态
        PrefsUtils.saveStickerX(this, index, x);
        PrefsUtils.saveStickerY(this, index, y);
        PrefsUtils.saveStickerSize(this, index, size);
        PrefsUtils.saveStickerAngle(this, index, angle);
    }

    /**
     * Reads the position stored at idx in the coordinate lists and moves the view there.
     */
    private void positionView(View view, int idx) {
        view.setX(mStickerXs.get(idx));
        view.setY(mStickerYs.get(idx));
    }

    /**
     * 根据中心点与目标点连线计算旋转角度
     */
    public static int computeRotation(float centerX, float centerY, float targetX, float targetY) {
        // centerY - centerY is 0, so k1 is 0 and r1 reduces to atan(|k2|) in degrees, the angle
        // between the pointer line and the horizontal, from 0 to 90.
        double k1 = (double) (centerY - centerY) / (double) (2.0f * centerX - centerX);
        double k2 = (double) (targetY - centerY) / (double) (targetX - centerX);
        double r1 = Math.atan(Math.abs(k1 - k2) / (k1 * k2 + 1));
        r1 = r1 / Math.PI * 180;

        int r;
        // Each quadrant maps r1 onto a rotation. Up-right at 45 degrees gives 180, down-right
        // gives -90, down-left gives 0 and up-left gives 90. Straight up is 135 and straight down
        // is -45. Any other point, such as one level with the centre, gives 0, and r1 is ignored
        // in those cases.
        if (targetX > centerX && targetY < centerY) r = (int) (225 - r1);
        else if (targetX > centerX && targetY > centerY) r = (int) (-135 + r1);
        else if (targetX < centerX && targetY > centerY) r = (int) (45 - r1);
        else if (targetX < centerX && targetY < centerY) r = (int) (r1 + 45);
        else if (targetX == centerX && targetY < centerY) r = 135;
        else if (targetX == centerX && targetY > centerY) r = -45;
        else r = 0;
        return r;
    }

    /**
     * Colors reset to the theme and a new creator of the same index is built, while mRandomMap is
     * kept. The refresh listener then calls applyCreator to render it.
     */
    private void reloadCreatorBitmap() {
        mColors = getDefaultColors();
        mBitmapCreator = RandomUtils.createCreator(mBitmapCreator.getIndex(), this);
    }
}
