/*
 * Shows a folder's contents expanded on the workspace as a RecyclerView grid sized from the host
 * CellLayout. There are three display modes: a 3x3 grid (2x2 under a round background shape), one
 * row of four, or a span-sized grid with a title. setupLayout must run after inflation and before
 * measuring, because it sets folderIcon, folderInfo and the mode that onMeasure and the adapter
 * read. An optional background bitmap and an optional clip bitmap are kept per folder id as PNG
 * files under folder_expand in the external files path. They are loaded in setupLayout and
 * rewritten or deleted on every change. When a clip bitmap is present it erases part of the
 * children, the background is painted over everything, and the blur layer is hidden.
 */
package com.soltalor.launcher.folder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltalor.launcher.ActivityContext;
import com.soltalor.launcher.BubbleTextView;
import com.soltalor.launcher.CellLayout;
import com.soltalor.launcher.DeviceProfile;
import com.soltalor.launcher.FolderIcon;
import com.soltalor.launcher.FolderInfo;
import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.LauncherApplication;
import com.soltalor.launcher.R;
import com.soltalor.launcher.ShortcutInfo;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.WorkspaceHelper;
import com.soltalor.launcher.util.FileUtil;
import com.midelor.IconCache;
import com.midelor.blur.util.BlurConstraintLayout;
import com.midelor.blur.util.BlurDrawable;
import com.midelor.util.AsynHttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import geometry.BitmapFileUtils;

import iconshape.ShapeConfig;
import iconshape.IconShapePrefs;

public class FolderExpandLayout extends BlurConstraintLayout {
    private ShapeConfig bgShape;
    private Bitmap folderBg;
    public Bitmap folderBgClip;
    private ActivityContext activityContext;
    private DeviceProfile deviceProfile;
    private IconCache iconCache;
    private FolderIcon folderIcon;
    private FolderInfo folderInfo;
    private RecyclerView recyclerView;
    /**
     * Selects the layout path taken in onMeasure, updateLayoutManager, getItemCount and
     * onBindViewHolder; it is copied from folderInfo in setupLayout.
     */
    public int displayMode = 0; // 0：九宫格（圆形背景时四宫格） 1：单行四列 2：按文件夹尺寸排列并显示标题
    /**
     * Grid size for modes 0 and 1, set by updateLayoutManager; columns * rows - 1 is the overflow
     * cell index.
     */
    private int columns = 3;
    private int rows = 3;
    private int textColor = Color.WHITE;
    /**
     * Per-cell size in pixels, computed in onMeasure and applied to every bound item, so measuring
     * must happen before binding.
     */
    private int cellHeight;
    private int cellWidth;
    private TextView titleView;

    Paint clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Matrix clipMatrix = new Matrix();

    public FolderExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        activityContext = (ActivityContext) WorkspaceHelper.lookupActivityContext(context);
        deviceProfile = activityContext.getDeviceProfile();
        iconCache = LauncherAppState.getInstance(context).getIconCache();
        setRoundCorner(getResources().getDimensionPixelSize(R.dimen.folder_expand_corner_radius));
    }

    /**
     * Loads both saved bitmaps for this folder id. A missing file leaves the field unchanged, and
     * a decode failure yields null or is swallowed. A readable clip file also hides the blur
     * drawable.
     */
    private void getFolderBg() {
        String folderBgPath = LauncherApplication.externalFilesPath + "/folder_expand";
        File fb = new File(folderBgPath, "folder_bg_" + folderInfo.id + ".png");
        if (fb.exists()) {
            try {
                folderBg = BitmapFactory.decodeFile(fb.getAbsolutePath());
            } catch (Exception e) {

            }
        }
        // Only reached after setupLayout has set folderInfo; the id makes each folder's files
        // distinct.
        File fb2 = new File(folderBgPath, "folder_bg_clip_" + folderInfo.id + ".png");
        if (fb2.exists()) {
            try {
                folderBgClip = BitmapFactory.decodeFile(fb2.getAbsolutePath());
                BlurDrawable blurDrawable = getBlurDrawable();
                if (blurDrawable != null) {
                    blurDrawable.setAlpha(folderBgClip != null ? 0 : 255);
                }
            } catch (Exception e) {

            }
        }
    }

    // Draws the first icon in front of the next two, or of white silhouettes where they are missing.
    public static Drawable composeIcon(Bitmap[] bitmaps) {
        final Canvas canvas = new Canvas();
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Bitmap firstBitmap = bitmaps[0];
        // Output has the first bitmap's size, so bitmaps must hold at least three entries and
        // bitmaps[0] must be non-null.
        Bitmap composedIcon = Bitmap.createBitmap(firstBitmap.getWidth(), firstBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(composedIcon);
        float offset = firstBitmap.getWidth() * 0.05f;
        int l = firstBitmap.getWidth();
        float inset = l / 2;
        // Shrinks everything to 80% about the centre. Example: width 100 gives offset 5 and pivot
        // 50; the translations add up to -5, 0 and +5, so the back, middle and front layers step
        // diagonally by 4 px after scaling.
        canvas.scale(0.8f, 0.8f, inset, inset);
        if (bitmaps[2] != null) {
            canvas.translate(-offset, -offset);
            canvas.drawBitmap(bitmaps[2], 0, 0, null);
        } else {
            Paint paint = new Paint();
            paint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
            paint.setAlpha(128);
            canvas.translate(-offset, -offset);
            canvas.drawBitmap(firstBitmap, 0, 0, paint);
        }
        if (bitmaps[1] != null) {
            canvas.translate(offset, offset);
            canvas.drawBitmap(bitmaps[1], 0, 0, null);
        } else {
            Paint paint = new Paint();
            paint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
            canvas.translate(offset, offset);
            paint.setAlpha(128);
            canvas.drawBitmap(firstBitmap, 0, 0, paint);
        }

        canvas.translate(offset, offset);
        canvas.drawBitmap(bitmaps[0], 0, 0, null);
        return new BitmapDrawable(composedIcon);
    }

    /**
     * Writes the current background as PNG, or deletes the file when it is null. Deletion is
     * reported through notifyDeleted only if the file actually existed and was removed.
     */
    private void saveFolderBg() {
        String folderBgPath = LauncherApplication.externalFilesPath + "/folder_expand";
        File fb = new File(folderBgPath, "folder_bg_" + folderInfo.id + ".png");
        if (folderBg != null) {
            BitmapFileUtils.saveBitmap(fb.getAbsolutePath(), folderBg, Bitmap.CompressFormat.PNG);
        } else {
            if (fb.delete()) {
                FileUtil.notifyDeleted(fb.getAbsolutePath());
            }
        }
    }

    private void saveFolderBgClip() {
        String folderBgPath = LauncherApplication.externalFilesPath + "/folder_expand";
        File fb2 = new File(folderBgPath, "folder_bg_clip_" + folderInfo.id + ".png");
        if (folderBgClip != null) {
            BitmapFileUtils.saveBitmap(fb2.getAbsolutePath(), folderBgClip, Bitmap.CompressFormat.PNG);
        } else {
            if (fb2.delete()) {
                FileUtil.notifyDeleted(fb2.getAbsolutePath());
            }
        }
    }

    /**
     * Does nothing before setupLayout. The lambda reads the folderBg field when it runs, not when
     * it is queued, so the latest value is the one written.
     */
    private void saveFolderBgAsync() {
        if (folderInfo == null) {
            return;
        }
        AsynHttpRequest.execute(() -> saveFolderBg());
    }

    private void saveFolderBgClipAsync() {
        if (folderInfo == null) {
            return;
        }
        AsynHttpRequest.execute(() -> saveFolderBgClip());
    }

    class FolderExpandItemHolder extends RecyclerView.ViewHolder {
        BubbleTextView bubbleView;

        FolderExpandItemHolder(BubbleTextView itemView) {
            super(itemView);
            bubbleView = itemView;
        }
    }

    class Adapter extends RecyclerView.Adapter<FolderExpandItemHolder> {
        /**
         * sourceItems is the folder's own contents list; sortedItems is a sorted copy, so sorting
         * never reorders the folder itself.
         */
        private ArrayList sourceItems;
        private ArrayList sortedItems;

        Adapter(ArrayList items) {
            sourceItems = items;
            sortItems();
        }

        @Override
        public FolderExpandItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BubbleTextView bubbleTextView = (BubbleTextView) LayoutInflater.from(getContext()).inflate(R.layout.folder_expand_item, parent, false);
            return new FolderExpandItemHolder(bubbleTextView);
        }

        @Override
        public void onBindViewHolder(FolderExpandItemHolder holder, int position) {
            BubbleTextView bubbleTextView = holder.bubbleView;
            // Fixes every cell to the measured cellWidth by cellHeight, whatever the inflated
            // params were.
            ViewGroup.LayoutParams lp = bubbleTextView.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lp.width = cellWidth;
            lp.height = cellHeight;
            // A long press on any cell, filled or empty, starts the folder icon's long-press
            // handling; returning false leaves the event unconsumed.
            bubbleTextView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (activityContext instanceof Launcher) {
                        ((Launcher) activityContext).onLongClick(folderIcon);
                    }
                    return false;
                }
            });
            // Positions past the real items are padding cells from getItemCount: no icon, and a
            // click opens the folder.
            if (position >= sortedItems.size()) {
                bubbleTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Launcher) activityContext).onClick(folderIcon);
                    }
                });
                bubbleTextView.setCompoundDrawables(null, null, null, null);
            } else {
                ShortcutInfo shortcutInfo = (ShortcutInfo) sortedItems.get(position);
                // In modes 0 and 1 the last grid cell (8 in a 3x3 grid) shows a stack of this
                // item and the next two, standing for the overflow.
                if ((displayMode == 0 || displayMode == 1) && position == columns * rows - 1) {
                    Bitmap bitmaps[] = new Bitmap[3];
                    bitmaps[0] = shortcutInfo.getIcon(iconCache);
                    if (sortedItems.size() > position + 1) {
                        bitmaps[1] = ((ShortcutInfo) sortedItems.get(position + 1)).getIcon(iconCache);
                    }
                    if (sortedItems.size() > position + 2) {
                        bitmaps[2] = ((ShortcutInfo) sortedItems.get(position + 2)).getIcon(iconCache);
                    }
                    bubbleTextView.setIcon(composeIcon(bitmaps));
                } else {
                    bubbleTextView.applyFromShortcutInfo(shortcutInfo, iconCache, 2);
                }

                // Icon width drives the vertical padding. In mode 2 the leftover height is split
                // in quarters to leave room for the label: cellHeight 120 and icon 80 give 10 px
                // above and below.
                int wd = bubbleTextView.getIcon().getBounds().width();
                if (displayMode == 2) {
                    bubbleTextView.setTextVisibility(true);
                    bubbleTextView.setPadding(0, (cellHeight - wd) / 4, 0, (cellHeight - wd) / 4);
                    bubbleTextView.setTextColor(textColor);
                } else {
                    bubbleTextView.setTextVisibility(false);
                    bubbleTextView.setIconScale(Utilities.useSmallIconScale ? 0.74f : 0.8f);
                    // Re-read after setIconScale, because scaling changes the icon bounds. Halving
                    // the leftover centres the icon: 120 and 80 give 20 px each side.
                    wd = bubbleTextView.getIcon().getBounds().width();
                    bubbleTextView.setPadding(0, (cellHeight - wd) / 2, 0, (cellHeight - wd) / 2);
                    bubbleTextView.setCompoundDrawablePadding(0);
                }

                bubbleTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activityContext instanceof Launcher) {
                            // The overflow stack opens the whole folder; any other cell launches
                            // its own shortcut through the clicked view.
                            if ((displayMode == 0 || displayMode == 1) && position == columns * rows - 1) {
                                ((Launcher) activityContext).onClick(folderIcon);
                            } else {
                                ((Launcher) activityContext).onClick(v);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Modes 0 and 1 always show a full grid, with empty cells where items run out. Mode 2
            // shows at least spanX * spanY cells: a 2x2 folder with 3 items gets 4 cells, the last
            // one empty.
            switch (displayMode) {
                case 0:
                case 1:
                    return columns * rows;
                case 2:
                    return Math.max(sortedItems.size(), folderInfo.spanX * folderInfo.spanY);
                default:
                    return 9;
            }
        }

        /**
         * Rebuilds the sorted copy from the live contents with a three-column grid comparator;
         * callers must notify the adapter afterwards, as refreshAdapter does.
         */
        private void sortItems() {
            sortedItems = new ArrayList(sourceItems);
            Folder2.GridComparator mGridComparator = new Folder2.GridComparator(3);
            Collections.sort(sortedItems, mGridComparator);
        }

        static void refreshItems(Adapter adapter) {
            adapter.sortItems();
        }
    }

    /**
     * True for exactly the eight ROUND_SHAPE constants; any other shape, including null, counts as
     * not round.
     */
    private boolean isRoundShape(ShapeConfig shape) {
        return shape == ShapeConfig.ROUND_SHAPE_8 || shape == ShapeConfig.ROUND_SHAPE_1 || shape == ShapeConfig.ROUND_SHAPE_2 || shape == ShapeConfig.ROUND_SHAPE_3 || shape == ShapeConfig.ROUND_SHAPE_4 ||
                shape == ShapeConfig.ROUND_SHAPE_5 || shape == ShapeConfig.ROUND_SHAPE_6 || shape == ShapeConfig.ROUND_SHAPE_7;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw into an offscreen layer so that DST_OUT erases only their pixels, not
        // whatever lies behind this view.
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(),
                null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        if (folderBgClip != null && folderBg != null) {
            clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            Rect rect = new Rect(0, 0, getWidth(), getHeight());
            // Where the clip bitmap is opaque the children are removed, stretched to the full
            // view; this needs both bitmaps.
            canvas.drawBitmap(folderBgClip, null, rect, clipPaint);
        }
        canvas.restoreToCount(sc);
    }

    @Override
    public void updatePath() {
        // With a clip bitmap the outline comes from the superclass, since the clip image defines
        // the visible shape instead.
        if (folderBgClip != null) {
            super.updatePath();
            return;
        }
        if (bgShape != null && bgShape != ShapeConfig.DEFAULT) {
            // Shape paths are defined on a 100x100 box and scaled to the view.
            Path arcPath = getPath();
            arcPath.reset();
            clipMatrix.reset();
            float dm = Math.min(getWidth(), getHeight());
            float tw = getWidth();
            float th = getHeight();
            // Uniform scale by the shorter side keeps the shape's proportions: a 300x240 view
            // scales by 2.4, giving a 240x240 outline anchored at the top-left.
            clipMatrix.setScale(dm / 100.0f, dm / 100.0f);
            arcPath.addPath(bgShape.getPath(), clipMatrix);
        } else {
            super.updatePath();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Without a clip the background is painted first, stretched to the view, so children
        // appear above it.
        if (folderBgClip == null) {
            if (folderBg != null) {
                Rect rect = new Rect(0, 0, getWidth(), getHeight());
                canvas.drawBitmap(folderBg, null, rect, null);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        // With a clip the background is painted after everything else, so it covers the children
        // wherever it is opaque.
        super.draw(canvas);
        if (folderBgClip != null) {
            if (folderBg != null) {
                Rect rect = new Rect(0, 0, getWidth(), getHeight());
                canvas.drawBitmap(folderBg, null, rect, null);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = findViewById(R.id.folder_expand_list);
        titleView = findViewById(R.id.folder_expand_title);
    }

    public void setupLayout(FolderIcon folderIcon) {
        this.folderIcon = folderIcon;
        folderInfo = folderIcon.getFolderInfo();
        this.displayMode = folderInfo.displayMode;
        // The shape must be known before updateLayoutManager, which picks a 2x2 or 3x3 grid from
        // it.
        bgShape = IconShapePrefs.parseShape(FolderInfo.getExpandBgShape(getContext(), folderInfo));
        updateLayoutManager();
        if (titleView != null) {
            titleView.setVisibility(displayMode == 2 ? VISIBLE : GONE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, folderIcon.titleView.getTextSize());
            titleView.setText(folderInfo.title);
            titleView.setTextColor(Color.WHITE);
            // Stored for mode 2 cells so item labels match the title colour.
            textColor = titleView.getTextColors().getDefaultColor();
        }
        recyclerView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (activityContext instanceof Launcher) {
                    ((Launcher) activityContext).onLongClick(folderIcon);
                }
                return false;
            }
        });
        // Runs last; the layout manager is chosen before the clip file is loaded, so a saved clip
        // does not affect this first grid choice.
        getFolderBg();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (folderIcon == null) {
            return;
        }
        if (displayMode == 0) {
            // Assumes the folder icon's parent sits directly inside a CellLayout, whose cell size
            // anchors all three modes.
            CellLayout cellLayout = (CellLayout) folderIcon.getParent().getParent();
            int cw = cellLayout.cellWidth;
            int ch = cellLayout.cellHeight;

            // Width spans the folder's columns minus the icon's horizontal padding; height is one
            // workspace cell plus a fixed extra.
            int width = cw * folderInfo.spanX - folderIcon.getPaddingLeft() - folderIcon.getPaddingRight();
            int height = ch + Utilities.folderExpandExtraHeight;
            if (isRoundShape(bgShape)) {
                // A round shape always divides by 3 even with a 2x2 grid, and the item decoration
                // centres the four cells. Width 300 gives cellWidth 100, and the first column is
                // shifted 50 px, so cells span 50 to 250.
                cellWidth = width / 3;
                cellHeight = height / 3;
            } else {
                cellWidth = width / columns;
                cellHeight = height / rows;
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        } else if (displayMode == 1) {
            CellLayout cellLayout = (CellLayout) folderIcon.getParent().getParent();
            int cw = cellLayout.cellWidth;
            // Mode 1 uses a fixed row height, cut into four cells across one row.
            int ch = Utilities.folderExpandRowHeight;

            int width = cw * folderInfo.spanX - folderIcon.getPaddingLeft() - folderIcon.getPaddingRight();
            int height = ch;

            cellWidth = width / columns;
            cellHeight = height / rows;

            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        } else if (displayMode == 2) {
            int titleHeight;
            ViewGroup.LayoutParams lp;
            if (titleView != null && titleView.getVisibility() == VISIBLE && folderIcon.previewImage != null
                    && (lp = folderIcon.previewImage.getLayoutParams()) instanceof MarginLayoutParams) {
                // Title height mirrors twice the preview image's top margin; otherwise it falls
                // back to 60 px.
                titleHeight = ((MarginLayoutParams) lp).topMargin * 2;
                titleView.getLayoutParams().height = titleHeight;
            } else {
                titleHeight = 60;
            }

            CellLayout cellLayout = (CellLayout) folderIcon.getParent().getParent();
            int cw = cellLayout.cellWidth;
            int ch = cellLayout.cellHeight;

            int width = cw * folderInfo.spanX - folderIcon.getPaddingLeft() - folderIcon.getPaddingRight();
            int height = folderInfo.spanY * ch;
            cellWidth = width / folderInfo.spanX;
            // The grid gets the height left under the title. spanY 2, cell 200 and title 40 give
            // height 400, grid 360 and cellHeight 180.
            int recyclerHeight = height - titleHeight;
            cellHeight = recyclerHeight / folderInfo.spanY;

            // Children are measured against the grid height, yet the view still reports the full
            // height so the title fits above.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(recyclerHeight, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void updateLayoutManager() {
        if (displayMode == 0) {
            // Drops the previous centring decoration so repeated calls do not stack offsets.
            if (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecorationAt(0);
            }
            // The 2x2 centred grid is used only for a round shape without a clip image.
            if (isRoundShape(bgShape) && folderBgClip == null) {
                columns = 2;
                rows = 2;
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false));
                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        int itemPosition = parent.getChildAdapterPosition(view);
                        int column = itemPosition % 2;
                        if (itemPosition < 2) {
                            // First-row cells get half a cell of top space and first-column cells
                            // half a cell of left space, which centres the 2x2 block inside the
                            // 3x3 cell size.
                            outRect.top = cellHeight / 2;
                        }
                        if (column < 1) {
                            outRect.left = cellWidth / 2;
                        }
                    }
                });
            } else {
                columns = 3;
                rows = 3;
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false));
            }
        } else if (displayMode == 1) {
            columns = 4;
            rows = 1;
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false));
        }
        // Mode 2 keeps whatever layout manager is already set. A new adapter is built on every
        // call, re-sorting the folder contents.
        recyclerView.setAdapter(new Adapter(folderInfo.contents));
    }

    public void setFolderBg(Bitmap folderBg) {
        this.folderBg = folderBg;
        // Large backgrounds are shrunk by a whole-number factor. 2000x1500 gives min(4, 3) = 3, so
        // 666x500; 1200x400 gives factor 1 and keeps its size.
        if (this.folderBg != null && (this.folderBg.getWidth() > 1080 || this.folderBg.getHeight() > 1080)) {
            // At least 1: a side under 450 would make the ratio 0 (and the sizes infinite).
            float scale = Math.max(1, Math.min(folderBg.getWidth() / 450, folderBg.getHeight() / 450));
            int nw = (int) (folderBg.getWidth() / scale);
            int nh = (int) (folderBg.getHeight() / scale);
            this.folderBg = Bitmap.createScaledBitmap(folderBg, nw, nh, false);
        }
        saveFolderBgAsync();
        // Rows of 2 means the round 2x2 grid is active; it is rebuilt so the grid choice is
        // checked again.
        if (rows == 2) {
            updateLayoutManager();
        }
        invalidate();
        // Pivot at the grid centre so the 0.8 scale below shrinks the list toward the middle; it
        // uses the last measured size.
        recyclerView.setPivotX(recyclerView.getMeasuredWidth() / 2);
        recyclerView.setPivotY(recyclerView.getMeasuredHeight() / 2);
        String bg = FolderInfo.getExpandBg(getContext(), folderInfo);
        // Two named background resources get a list scaled to 80%; every other background restores
        // full size.
        if (TextUtils.equals(bg, "big_folder_expand_bg_1") || TextUtils.equals(bg, "big_folder_expand_bg_4")) {
            recyclerView.setScaleX(0.8f);
            recyclerView.setScaleY(0.8f);
        } else {
            recyclerView.setScaleX(1);
            recyclerView.setScaleY(1);
        }
    }

    public void setFolderBgClip(Bitmap folderBgClip) {
        this.folderBgClip = folderBgClip;
        BlurDrawable blurDrawable = getBlurDrawable();
        if (blurDrawable != null) {
            // The clip image replaces the blur: alpha 0 hides it while a clip is set, and 255
            // shows it again when cleared.
            blurDrawable.setAlpha(folderBgClip != null ? 0 : 255);
        }
        // A null clip deletes the saved clip file for this folder.
        saveFolderBgClipAsync();
        invalidate();
    }

    public void refreshAdapter() {
        if (recyclerView != null) {
            Adapter adapter = (Adapter) recyclerView.getAdapter();
            if (adapter != null) {
                // Re-sorts from the folder's current contents, then rebinds every cell.
                Adapter.refreshItems(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setFolderBgShape(ShapeConfig shapeConfig) {
        // Compared before bgShape changes, so the grid is rebuilt only when switching between
        // round and non-round shapes.
        boolean update = isRoundShape(shapeConfig) != isRoundShape(bgShape);
        bgShape = shapeConfig;
        // Any clip image is discarded, and its file deleted, because it was made for the previous
        // shape.
        setFolderBgClip(null);
        if (update) {
            updateLayoutManager();
        }
        FolderInfo.setExpandBgShape(getContext(), folderInfo, bgShape);
        invalidate();
    }

}
