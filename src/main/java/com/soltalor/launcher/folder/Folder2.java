/*
 * Presents launcher folders as a full-screen panel: while open, every folder in the model becomes
 * one page of a ViewPager with a matching tab strip, and while closed the view keeps a single page
 * for the folder bound through bind. openFolder loads and sorts the folder list, builds the pages
 * with initViews (filling the selected page at once and the rest after the opening animation
 * through populateRunnable), and scales the panel out of the folder icon's preview;
 * setFolderClosed and animateClose run the reverse, and resetAfterClose hides the view. A drag
 * from a page runs beginDragItem, onDragStart, onDragOver with its reorder alarm driving
 * shiftItems, then onDrop or onDropCompleted and finally onDragEnd, while layoutItems packs the
 * page's views into a grid by rank. Most methods act on the shown page through currentLayout,
 * currentFolderInfo and currentAddButton, which onPageSelected and initViews keep in step, and a
 * set of boolean fields carries one drag's state across these callbacks.
 */
package com.soltalor.launcher.folder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.ViewPager;

import com.soltalor.launcher.Alarm;
import com.soltalor.launcher.BubbleTextView;
import com.soltalor.launcher.CellLayout;
import com.soltalor.launcher.DragController;
import com.soltalor.launcher.DragLayer;
import com.soltalor.launcher.DeviceProfile;
import com.soltalor.launcher.DragSource;
import com.soltalor.launcher.DropTarget;
import com.soltalor.launcher.FolderIcon;
import com.soltalor.launcher.FolderInfo;
import com.soltalor.launcher.Insettable;
import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.LauncherAnimUtils;
import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.LauncherModel;
import com.soltalor.launcher.OnAlarmListener;
import com.soltalor.launcher.R;
import com.soltalor.launcher.SearchDropTargetBar;
import com.soltalor.launcher.ShortcutAndWidgetContainer;
import com.soltalor.launcher.ShortcutInfo;
import com.soltalor.launcher.ToDesktopDropTarget;
import com.soltalor.launcher.UninstallDropTarget;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.Workspace;
import com.soltalor.launcher.anim.AnimationLayerSet;
import com.soltalor.launcher.graphics.FolderBgImageView;
import com.soltalor.launcher.interpolator.BezierInterpolator;
import com.soltalor.launcher.setting.pref.SettingsDialogActivity;
import com.soltalor.launcher.settings.SettingsProvider;
import com.soltalor.launcher.util.AppUtil;
import com.soltalor.launcher.widget.PendingAddShortcutInfo;
import com.midelor.AppInfo;
import com.midelor.ExtendedEditText;
import com.midelor.ItemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * As both DragSource and DropTarget, the view receives onDropCompleted for drags it started and
 * onDrop for items dropped on it, and registering as a DragListener (beginDragItem,
 * beginExternalDrag) adds onDragStart and onDragEnd for the drags it follows.
 */
public class Folder2 extends LinearLayout implements DragSource, View.OnClickListener, View.OnLongClickListener,
        DropTarget, FolderInfo.FolderListener, TextView.OnEditorActionListener, View.OnFocusChangeListener,
        DragController.DragListener, UninstallDropTarget.UninstallSource, ExtendedEditText.OnBackKeyListener,
        Insettable, ViewPager.OnPageChangeListener, PagerSlidingTabStrip.OnTitleTextClickListener,
        ToDesktopDropTarget.DropTargetToDesktopCallBack {

    public static boolean debugEnabled = true;

    /** The folder bound by its FolderIcon (bind); the pages show every folder while open. */
    public FolderInfo info;
    /** The pager of the folder pages. */
    public FolderViewPager pagedView;
    /**
     * Icon given by setFolderIcon; getFolderIconById falls back to it when the workspace has no
     * icon for the id it is asked about.
     */
    private FolderIcon boundIcon;
    /**
     * Set by destroy and reported by isDestroyed; nothing else in this class reads it.
     */
    private boolean destroyed;

    /**
     * Sorts by screenId, then rank, then cellY, then cellX, and orders both the folder list (the
     * pages) and each folder's contents. For example, two items on one screen with ranks 3 and 1
     * compare positive, putting rank 1 first; equal ranks fall back to the cell.
     */
    public final static Comparator itemComparator = new Comparator<ItemInfo>() {
        @Override
        public int compare(ItemInfo a, ItemInfo b) {
            int ix;
            if (a.screenId != b.screenId) {
                ix = (int) a.screenId - (int) b.screenId;
            } else {
                if (a.rank != b.rank) {
                    return a.rank - b.rank;
                } else {
                    if (a.cellY != b.cellY) {
                        return a.cellY - b.cellY;
                    } else {
                        ix = a.cellX - b.cellX;
                    }
                }
            }
            return ix;
        }
    };

    /**
     * Static scratch objects shared by every instance: tempRect serves computeIconTransform and
     * tempCellCoords serves getCellIndex, so their contents hold only until the next call.
     */
    private static final Rect tempRect = new Rect();
    private final static int[] tempCellCoords = new int[2];
    /**
     * ViewPager 容纳分页
     */
    private FolderViewPager viewPager;
    /**
     * PagerSlidingTabStrip 用于显示 ViewPager 的可用选项卡
     */
    private PagerSlidingTabStrip tabStrip;
    /**
     * The header above the pager; onFinishInflate measures it once to get headerHeight.
     */
    private View headerView;
    /**
     * Added to the preview's end Y translation in computeIconTransform, so the expanded preview
     * square ends this far below the top.
     */
    private int headerHeight;
    /**
     * Shown in place of the tab strip and settings button while renaming; onBackKey hides it
     * again.
     */
    private FrameLayout renameContainer;
    private ExtendedEditText nameEditText;
    private ImageView renameDoneButton;
    private ImageView settingsButton;
    /**
     * ViewPagers 支持分页视图页面.
     */
    private ArrayList pageViews;
    /**
     * 支持分页视图页面中的 CellLayout；每一个页面图标集合
     */
    private ArrayList pageLayouts;
    /**
     * 为实现 ViewPager 与 PagerSlidingTabStrip 整合。
     */
    private ArrayList folderInfos;
    /**
     * 显示在 CellLayout 的末端添加按钮
     */
    private HashMap addButtons;
    /*
     * 是分页文件夹视图页面上载标记。
     */
    private boolean[] pageLoaded;
    /**
     * 用于在展开动画结束后加载其余分页
     */
    private Handler handler;
    /**
     * Looked up in the launcher the first time openFolder runs; the animators and resetAfterClose
     * set its alpha and visibility together with this view's.
     */
    private FolderBgImageView backgroundView; // 文件夹展开时显示的背景
    /**
     * Used by onBackKey to hide the soft keyboard when renaming ends.
     */
    private InputMethodManager inputMethodManager;
    /**
     * 被拖拽的图标。
     */
    private View draggedView;
    /**
     * currentFolderInfo, currentLayout and currentAddButton describe the page shown; initViews and
     * onPageSelected set them together, and populatePage swaps them briefly to repack another
     * page.
     */
    private FolderInfo currentFolderInfo = null;
    private CellLayout currentLayout = null;
    private View currentAddButton;
    /**
     * Posted to handler when the opening animation ends to fill the remaining pages;
     * setFolderClosed and the next opening remove it first, so at most one is queued.
     */
    private Runnable populateRunnable;
    /**
     * Index of the shown page, -1 until initViews builds pages; getCellIndex reads pageLayouts at
     * this index.
     */
    private int currentPage = -1;
    /**
     * Follows the shown page through onPageSelected; setFolderClosed copies it into targetIcon, so
     * the close animation shrinks toward the icon of the last page shown, which may differ from
     * folderIcon.
     */
    private FolderIcon sourceIcon = null; // 当前分页对应的文件夹图标
    private FolderIcon folderIcon; // 打开文件夹时使用的文件夹图标
    private FolderIcon targetIcon; // 关闭动画使用的文件夹图标
    /**
     * Maps folder id to FolderIcon for getFolderIconById; initViews clears it each time the pages
     * are rebuilt, and ids with no icon are not stored.
     */
    private HashMap folderIconCache;

    /**
     * 指示拖拽的项目是否已被拖出文件夹。
     */
    private boolean outsideFolder = false;

    /**
     * Scale and translation of this view at the icon end of the open and close animations,
     * computed by computeIconTransform; both animators blend from these values to scale 1 and
     * translation 0.
     */
    private float startScaleX = 1.0f; // 展开或关闭后，文件夹视图的起始缩放比例
    private float startScaleY = 1.0f;
    /**
     * Scale and translation of the icon's preview image when the panel is fully open; the
     * animators blend these with the identity.
     */
    private float previewScaleX;
    private float previewScaleY;
    private float startTranslationX; // 展开或关闭后，文件夹视图的起始平移距离
    private float startTranslationY;
    private float previewTranslationX;
    private float previewTranslationY;
    /**
     * Start from the display metrics in the constructor and are replaced by the measured size in
     * onMeasure; computeIconTransform divides by them.
     */
    private float screenWidth;
    private float screenHeight;
    /**
     * Center of the preview square in drag-layer coordinates, returned by
     * getPivotXForIconAnimation and getPivotYForIconAnimation.
     */
    private int centerX;
    private int centerY;
    /**
     * 动画播放状态
     */
    int animationState = -1;

    /**
     * Both interpolators are created on first use and then reused.
     */
    private Interpolator openingInterpolator; // 设置展开动画的补间器
    private Interpolator closingInterpolator; // 设置收起动画的补间器
    /**
     * Set by startAnimator for the open or close animation, and by startAnimatorCancelling for the
     * highlight fade when no open or close animation holds it.
     */
    private AnimatorSet currentAnimator; // 动画集合用于播放文件夹展开折叠动画
    /**
     * The icon's preview image, scaled alongside the panel; the close animation removes it from
     * the drag layer when it ends.
     */
    private PreviewImageView previewImage;

    /**
     * While set, onDropCompleted is deferred; deferCompleteDropAfterUninstallActivity sets it and
     * onUninstallActivityReturned clears it and replays the deferred call.
     */
    private boolean dragInProgress;
    /**
     * Result passed to onUninstallActivityReturned; a deferred drop counts as a move when this is
     * true.
     */
    private boolean droppedOutside;
    private boolean dragActive = false; // 指示用户正在拖动项目在文件夹内
    private boolean folderOpen = false; // 文件夹正处展开状态

    /**
     * True between onTitleTextClick and onBackKey; while set, clicks, long clicks and closeFolder
     * end the rename instead of doing their usual work.
     */
    private boolean renaming = false;

    /**
     * Set by beginExternalDrag so that onDrop inserts the new item at originalIndex; cleared by
     * onDrop and resetDragState.
     */
    private boolean pendingAdd;

    /**
     * Marks a repack that waits for the folder to finish closing: resetAfterClose runs
     * rearrangeAll and clears it.
     */
    private boolean closeDeferred = false;
    /**
     * Invalidates the cached reading order in items; the methods that change the shown page's
     * views set it so getItemsInReadingOrder walks the cells again.
     */
    boolean itemsDirty = false;
    private boolean skipNextClose = false;
    private boolean dropHandled = false;
    private boolean dragExitHandled = false;
    /**
     * When true, onDragEnd repacks every view of the shown page; onDragStart clears it for drags
     * this folder started, and beginDragItem and beginExternalDrag set it.
     */
    private boolean restoreItemsOnDrop = true;

    /**
     * A deferred onDropCompleted call, replayed by onRemovableResult or
     * onUninstallActivityReturned.
     */
    Runnable pendingDropRunnable;
    /**
     * Set by onDragExited and cleared by onRemovableResult; while set, onDropCompleted is
     * deferred.
     */
    private boolean dropBlocked = false;
    /**
     * Result passed to onRemovableResult; a deferred drop counts as a move when this is true.
     */
    private boolean acceptedDrop;

    /**
     * Set in onDragStart when the dragged item is the folder's only content, so it stays in the
     * FolderInfo during the drag; onDropCompleted removes it only if the drop succeeded outside
     * the folder, and onDrop skips adding it back.
     */
    private boolean removeOnDropPending;

    /**
     * Delays each reorder until the pointer rests on one cell for 250 ms (updateDragHover).
     */
    private final Alarm reorderAlarm;
    /**
     * Armed by onDragExit to run closeOrDefer after 400 ms; onDragEnter cancels it and
     * onDropCompleted consumes it early.
     */
    private final Alarm closeAlarm;
    /**
     * targetIndex is the cell under the pointer, lastTargetIndex the one that last armed the
     * reorder alarm, and originalIndex the cell currently left empty for the dragged item; the
     * reorder listener moves originalIndex to targetIndex after each shift.
     */
    int targetIndex;
    int lastTargetIndex;
    int originalIndex;
    /**
     * Distance from the top or bottom of dropBounds within which a drag scrolls the page;
     * onDragStart sets it to half a cell height.
     */
    private float edgeThreshold;

    /**
     * 文件夹视图里小视图集合
     */
    final ArrayList items;

    /**
     * Drag highlight set as the shown page's background by beginDragItem; animateBackground
     * animates its alpha.
     */
    private Drawable highlightDrawable;
    /**
     * Hit rectangle of the pager, tested by updateDragHover for edge scrolling.
     */
    private Rect dropBounds = new Rect();
    protected DragController dragController;
    /**
     * 可查看的拖放区
     */
    private Rect pageVisibleRect = new Rect();
    protected final Launcher launcher;
    /**
     * Run by closeAlarm; closes the folder or repacks it through closeOrDefer.
     */
    OnAlarmListener closeFolderListener;
    OnAlarmListener reorderListener;

    /**
     * 横向列数
     */
    private final int columnCount;
    /**
     * 定义默认纵向行数
     */
    private final int defaultRows;
    /**
     * 默认横向列数
     */
    public final int defaultColumns;
    /**
     * 页数
     */
    private final int pageCount;

    public Folder2(Context context, AttributeSet attrs) {
        super(context, attrs);
        reorderAlarm = new Alarm();
        closeAlarm = new Alarm();
        items = new ArrayList();
        folderIconCache = new HashMap();
        // Every grid computation in this class (cells, rows, indices) uses this fixed column count
        // rather than the folder_default_columns resource.
        columnCount = 4;
        removeOnDropPending = false;
        closeFolderListener = new OnAlarmListener() {
            @Override
            public void onAlarm(Alarm alarm) {
                closeOrDefer();
            }
        };

        reorderListener = new OnAlarmListener() {
            @Override
            public void onAlarm(Alarm alarm) {
                // After the shift the gap sits at targetIndex, so the next shift starts from
                // there. For example, a gap at 2 and a pointer at 5 shift items 3 to 5 back, and
                // originalIndex becomes 5.
                shiftItems(originalIndex, targetIndex);
                originalIndex = targetIndex;
            }
        };
        Resources resources = getResources();
        // defaultRows and pageCount feed the capacity test in isFull.
        defaultRows = resources.getInteger(R.integer.folder_default_rows);
        defaultColumns = resources.getInteger(R.integer.folder_default_columns);
        pageCount = resources.getInteger(R.integer.folder_page_count);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        launcher = Launcher.getLauncher(context);
        setFocusableInTouchMode(true);
        DragLayer.LayoutParams flp = (DragLayer.LayoutParams) getLayoutParams();
        // The view's layout params are replaced by match-parent DragLayer params with
        // customPosition set.
        DragLayer.LayoutParams lp = new DragLayer.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.customPosition = true;
        setLayoutParams(lp);
        // Initial size for the animation transforms; onMeasure replaces it with the measured size.
        DisplayMetrics dm = resources.getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * 从所有分页删除
     *
     * @param itemView
     */
    private void removeViewFromPages(View itemView) {
        // The page holding the view is not recorded, so each page's CellLayout is asked to remove
        // it.
        for (int i = 0; i < pageLayouts.size(); i++) {
            ((CellLayout) pageLayouts.get(i)).removeView(itemView);
        }
    }

    /**
     * @param direction  0 向上滚动, 1 向下滚动
     * @param dragObject
     */
    private void scrollParentBy(int direction, DragObject dragObject) {
        // The page's CellLayout sits two levels below the view that scrolls; each call moves that
        // view 10 pixels on both axes, so the repeated onDragOver calls near an edge give a steady
        // scroll. Other direction values do nothing.
        View parent = (View) currentLayout.getParent().getParent();
        int delta;
        switch (direction) {
            case 0:
                delta = -10;
                break;
            case 1:
                delta = 10;
                break;
            default:
                return;
        }
        parent.scrollBy(delta, delta);
    }

    /**
     * 开启动画
     *
     * @param anim
     */
    private void startAnimator(final AnimatorSet anim) {
        // A running animation is cancelled first, which also runs its end listeners (for a close,
        // resetAfterClose). On start animationState becomes 1, which disables drops through
        // isDropEnabled; the end listener clears currentAnimator but leaves animationState to the
        // caller's own listeners.
        cancelCurrentAnimator();
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationState = 1;
                currentAnimator = anim;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;
            }
        });
        anim.start();
    }

    /**
     * 取消正在运行的动画后开启新动画
     *
     * @param anim
     */
    private void startAnimatorCancelling(final AnimatorSet anim) {
        // Same as startAnimator, but animationState is left unchanged. This is what lets the drag
        // highlight animate without disabling drops. A running open or close animation of the
        // folder is left to finish.
        if (currentAnimator != null && currentAnimator.isRunning() && animationState != 1) {
            currentAnimator.cancel();
        }
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The slot is taken only when no open or close animation holds it.
                if (animationState != 1) {
                    currentAnimator = anim;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared only if no later animation has taken the slot.
                if (currentAnimator == anim) {
                    currentAnimator = null;
                }
            }
        });
        anim.start();
    }

    /**
     * Reads the folder background color setting; the default 0 is a fully transparent ARGB color.
     */
    private void updateBackgroundColor() {
        int bgColor = SettingsProvider.getInt(getContext(), "ui_desktop_folder_bg_color", 0);
        setBackgroundColor(bgColor);
    }

    /**
     * 保存每个子元素的顺序
     */
    private void saveItemOrder() {
        // Ranks become positions in reading order, row by row, and the whole list is written to
        // the database under the shown folder's id.
        ArrayList<View> views = getItemsInReadingOrder();
        ArrayList<ItemInfo> list = new ArrayList<>();
        for (int i = 0; i < views.size(); i++) {
            ItemInfo it = (ItemInfo) views.get(i).getTag();
            it.rank = i;
            list.add(it);
        }
        LauncherModel.moveItemsInDatabase(launcher, list, currentFolderInfo.id, 0);
    }

    /**
     * 为指定 CellLayout 添加子项.
     *
     * @param cll   CellLayout.
     * @param child 子项
     * @param seq   序列从左到右.
     */
    private void placeViewAtIndex(CellLayout cll, View child, int seq) {
        // Maps the position to a cell with columnCount columns: 9 gives cellX 1 and cellY 2. The
        // view's ItemInfo is left untouched, which suits the add button.
        CellLayout.LayoutParams lp =
                (CellLayout.LayoutParams) child.getLayoutParams();
        final int cellX = seq % columnCount;
        final int cellY = seq / columnCount;
        lp.cellX = cellX;
        lp.cellY = cellY;
        cll.addViewToCellLayout(child, -1, 0, lp, true);
    }

    /**
     * Same mapping as placeViewAtIndex, written into the ItemInfo: rank 6 gives cell (2, 1).
     */
    private void setSequence(ItemInfo it, int k) {
        it.rank = k;
        it.cellX = k % columnCount;
        it.cellY = k / columnCount;
    }

    /**
     * 在 CellLayout 中布置子项；
     * 第一个参数在 CellLayout 中布置位置；
     * 第二个参数为当前布局的总数；
     * 第三个布尔值标志是否更新数据库.
     *
     * @param v     在排布位置的子项.
     * @param c     本次操作需要排布的子项总数.
     * @param store 是否保存至数据库.
     */
    private void layoutItems(final ArrayList v, int c, boolean store) {
        // Nothing is laid out before a page exists.
        if (currentLayout == null) {
            return;
        }

        // The "add apps" button, when shown, goes back after the items.
        boolean hadAddButton = currentAddButton != null && currentAddButton.getParent() != null;
        // Every child is detached and re-added below, so no view keeps its old cell.
        currentLayout.removeAllViews();
        // Always one spare row beyond what the items need, so the "add" button fits after the last
        // item. For example, 8 items with 4 columns gives 3 rows, and the button sits at index 8,
        // row 2. The row count uses v.size(), not c.
        int per = v.size() / columnCount + 1;
        currentLayout.setGridSize(columnCount, per);

        // pos chooses the cell and k the rank; both start at 0 and advance together, so each
        // item's rank equals its cell index, for example position 6 giving cell (2, 1) and rank 6.
        int pos = 0, k = 0;
        // Iterates c positions. A null entry, or an index past the end of v, still uses up a
        // position, so gaps from insertGap leave an empty cell.
        for (int x = 0; x < c; x++) {
            View el = v.size() > x ? (View) v.get(x) : null;
            if (el != null) {
                final CellLayout.LayoutParams lp =
                        (CellLayout.LayoutParams) el.getLayoutParams();
                int i = pos % columnCount;
                int y = pos / columnCount;
                ItemInfo info = (ItemInfo) el.getTag();
                // The database is written only for items whose cell or rank actually changed, and
                // only when store is true; insertGap passes false.
                if (info.cellX != i || info.cellY != y || info.rank != k) {
                    info.cellX = i;
                    info.cellY = y;
                    info.rank = k;
                    if (store) {
                        /**
                         * 更新数据库
                         */
                        LauncherModel.addOrMoveItemInDatabase(getContext(), info, currentFolderInfo.id, 0L,
                                info.cellX, info.cellY);
                    }
                }

                // The layout params follow the possibly updated info, and the view id comes from
                // the launcher for that item.
                lp.cellX = info.cellX;
                lp.cellY = info.cellY;
                currentLayout.addViewToCellLayout(el, -1, launcher.getViewIdForItem(info), lp, true);

                if (el instanceof BubbleTextView) {
                    BubbleTextView btv = (BubbleTextView) el;
                    // Bubble icons are refreshed after being re-added.
                    btv.refreshIcon();
                }
            }
            // 空位（null）同样占用一个位置
            k++;
            pos++;
        }
        if (hadAddButton) {
            // The button takes position c, the first cell after the laid-out positions; for
            // insertGap that count includes the gap.
            placeViewAtIndex(currentLayout, currentAddButton, c);
        }
    }

    /**
     * 计算放大或缩小动画
     *
     * @param icon
     */
    private void computeIconTransform(FolderIcon icon) {
        // The icon's cell rectangle is cut down to the square of its preview. With 200 by 240
        // pixels, icon size 120, label 30 and gap 10, the block is 160 high, yd is 40 and xd is
        // 80, leaving a 120 by 120 square at (left + 40, top + 40).
        DeviceProfile grid = launcher.getDeviceProfile();
        int previewSize = grid.iconSizePx;
        final int heightSqr = grid.labelTextSize + previewSize + grid.iconLabelGap;

        if (icon != null) {
            DragLayer dl = launcher.getDragLayer();
            Rect from = tempRect;
            dl.getDescendantRectRelativeToSelf(icon, from);
            // yd is the space above the icon, text and padding block inside the cell; xd at
            // first is the space left below the preview square.
            int yd = (from.height() - heightSqr) / 2;
            int xd = from.height() - yd - previewSize;

            from.top += yd;
            from.bottom -= xd;
            // xd is reused here as the horizontal margin. The preview X offset below uses this
            // value, and the Y offset uses yd.
            xd = (from.width() - previewSize) / 2;
            from.left += xd;
            from.right -= xd;

            // The panel starts at half the square's width and height; halfPreview, a quarter of
            // the square, centers that smaller rectangle in the square. With the 120-pixel square
            // the rectangle is 60 wide and offset 30 on each axis.
            float halfPreview = from.width() * 0.5f / 2.0f;
            // Scales are relative to the panel's full size, so with a 1080-pixel-wide panel
            // startScaleX is 60 / 1080.
            startScaleX = from.width() * 0.5f / screenWidth;
            startScaleY = from.height() * 0.5f / screenHeight;
            startTranslationX = from.left + halfPreview;
            startTranslationY = from.top + halfPreview;

            centerX = from.centerX();
            centerY = from.centerY();
            // Scaling about the top-left corner keeps the start translation equal to the small
            // rectangle's top-left position.
            setPivotX(0.0f);
            setPivotY(0.0f);

            // 动画文件夹的图标预览
            previewImage = icon.getPreviewImage();
            bringToFront();
            previewImage.setPivotX(0.0f);
            previewImage.setPivotY(0.0f);
            final DragLayer.LayoutParams lp =
                    (DragLayer.LayoutParams) previewImage.getLayoutParams();

            // The preview grows until the square is as wide as the panel and is moved so the
            // scaled square lands at the left edge and headerHeight below the top; lp.x and lp.y
            // are the preview's position in the drag layer, and xd and yd the square's offsets,
            // scaled like the square. The Y offset uses the X scale; the two are equal.
            previewScaleX = previewScaleY = screenWidth * 1f / from.width();
            previewTranslationX = -lp.x - xd * previewScaleX;
            previewTranslationY = -lp.y - yd * previewScaleX + this.headerHeight;
        } else {
            // Without an icon both ends are the identity, so the panel only fades.
            startTranslationX = 0f;
            startTranslationY = 0f;

            startScaleX = 1;
            startScaleY = 1;

            previewTranslationX = 0f;
            previewTranslationY = 0f;

            previewScaleX = 1;
            previewScaleY = 1;
        }
    }

    /**
     * 取消文件夹关闭或打开动画
     */
    private void cancelCurrentAnimator() {
        // Cancelling an AnimatorSet also calls its listeners' onAnimationEnd, so a close cut short
        // here still runs resetAfterClose.
        if (currentAnimator != null && currentAnimator.isRunning()) {
            currentAnimator.cancel();
        }
    }

    /**
     * Forgets the view being dragged and any pending external add.
     */
    private void resetDragState() {
        draggedView = null;
        pendingAdd = false;
    }

    /**
     * 关闭文件夹
     *
     * @param success
     */
    private void resetAfterClose(boolean success) {
        // The icons hidden during the animation are shown again and both references dropped, the
        // drop target is unregistered, and a repack deferred during the close runs further down.
        if (folderIcon != null) {
            folderIcon.markLayoutPersistent();
            folderIcon.setVisibility(View.VISIBLE);
        }
        folderIcon = null;
        if (targetIcon != null) {
            targetIcon.markLayoutPersistent();
            targetIcon.setVisibility(View.VISIBLE);
        }
        targetIcon = null;
        dragController.removeDropTarget(this);
        clearFocus();

        if (getItemCount() <= 2) {
            if (dragActive || dropHandled) {
                if (dragActive) {
                    skipNextClose = true;
                }
            }
        }
        dropHandled = false;
        if (closeDeferred) {
            closeDeferred = false;
            rearrangeAll();
        }
        resetDragState();
        // State 0 re-enables drops; the alpha and visibility calls leave the panel hidden until
        // the next getOpeningAnimator.
        animationState = 0;
        setAlpha(0.0f);
        backgroundView.setAlpha(0.0f);
        setVisibility(GONE);
        backgroundView.setVisibility(GONE);
        // The workspace is told of the folder state after the view is hidden.
        launcher.getWorkspace().updateFolderState();
        // Closed, the view shows its own folder again (its icon's preview draws that page).
        if (info != null && currentFolderInfo != info) {
            showOwnPage();
        }
    }

    /**
     * @return 添加应用按钮
     */
    private View createAddButton() {
        // The add button is a BubbleTextView like an item but gets no long-click listener, so it
        // cannot be dragged; its intent carries the package name and add_apps, which onClick
        // checks against the URI's scheme and host.
        BubbleTextView v = (BubbleTextView)
                LayoutInflater.from(getContext()).inflate(R.layout.folder_item_icon, null, false);
        ShortcutInfo info = new ShortcutInfo();
        info.title = getResources().getString(R.string.folder_add_apps);
        info.setIcon(Utilities.createIconBitmap(getResources().getDrawable(R.drawable.folder_add_apps_icon), launcher));
        info.intent = AppUtil.createUriIntent(getContext().getPackageName(), "add_apps");

        v.applyFromShortcutInfo(
                info,
                LauncherAppState.getInstance(this.getContext()).getIconCache(),
                2L);
        v.setHapticFeedbackEnabled(false);
        v.setOnClickListener(this);
        v.setTextColor(Color.WHITE);
        // The 1 by 1 params are replaced by the cell placeViewAtIndex gives it.
        v.setLayoutParams(new CellLayout.LayoutParams(1, 1, 1, 1));
        return v;
    }

    /**
     * 文件夹收起动画
     */
    private AnimatorSet getClosingAnimator() {
        // The value runs from 1 to 0 over 300 ms; vp is its interpolated form, so the panel scale
        // moves from 1 to startScale and its translation from 0 to startTranslation, while its
        // alpha follows the raw value.
        AnimatorSet closingAnim = LauncherAnimUtils.createAnimatorSet();
        if (closingInterpolator == null) {
            closingInterpolator =
                    new BezierInterpolator(new PointF(0.0f, 0.0f), new PointF(0.78f, 0.12f));
        }
        ValueAnimator oa = ValueAnimator.ofFloat(1f, 0f);
        oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                float res = (Float) anim.getAnimatedValue();
                // The preview stays invisible while the value is above 0.5 and then fades in: at
                // 0.25, iconFade is 0.5 and the preview's alpha 0.5.
                float iconFade = Math.min(res * 2f, 1f);

                float vp = closingInterpolator.getInterpolation(res);

                float r1 = startScaleX * (1f - vp) + vp;
                float r2 = startScaleY * (1f - vp) + vp;
                float f = startTranslationX * (1f - vp);
                float s = startTranslationY * (1f - vp);

                Folder2.this.setScaleX(r1);
                Folder2.this.setScaleY(r2);
                Folder2.this.setTranslationX(f);
                Folder2.this.setTranslationY(s);
                Folder2.this.setAlpha(res);
                backgroundView.setAlpha(res);

                // Preview transforms blend from their expanded values at vp 1 back toward scale 1
                // at vp 0.
                float j = previewScaleX * vp + (1f - vp);
                float k = previewScaleY * vp + (1f - vp);
                float h = previewTranslationX * vp + (1f - vp);
                float y = previewTranslationY * vp + (1f - vp);

                float f2 = 1f - iconFade;
                if (previewImage != null) {
                    previewImage.setScaleX(j);
                    previewImage.setScaleY(k);
                    previewImage.setTranslationX(h);
                    previewImage.setTranslationY(y);
                    previewImage.setAlpha(f2);
                }
            }
        });
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (targetIcon != null) {
                    targetIcon.setVisibility(View.VISIBLE);
                }
                if (previewImage != null) {
                    previewImage.removeFromDragLayer();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        closingAnim.play(oa);
        closingAnim.setDuration(300L);
        AnimationLayerSet al = new AnimationLayerSet();
        al.addView(this);
        al.addView(backgroundView);
        closingAnim.addListener(al);
        return closingAnim;
    }

    /**
     * 获取所有文件夹信息
     */
    private void getFolderInfos() {
        // Copies every folder of the model, sorts them with itemComparator, and resets pageLoaded
        // to all false at the new size; the pages themselves are rebuilt only by a following
        // initViews.
        ArrayList folderList = LauncherModel.dataModel.folders;
        folderInfos.clear();
        for (int i = 0; i < folderList.size(); i++) {
            FolderInfo info = (FolderInfo) folderList.get(i);
            folderInfos.add(info);
        }
        Collections.sort(folderInfos, itemComparator);
        pageLoaded = new boolean[folderInfos.size()];
    }

    /**
     * getOpeningAnimator
     *
     * @return
     */
    private AnimatorSet getOpeningAnimator() {
        // These side effects happen when the animator is built: state 0, alpha 0 and VISIBLE, so
        // the panel is shown transparent before its first frame.
        animationState = 0;
        setAlpha(0f);
        setVisibility(View.VISIBLE);
        AnimatorSet anim = LauncherAnimUtils.createAnimatorSet();
        if (openingInterpolator == null) {
            // 动画的减速速 控制点 1 与 控制点 2
            openingInterpolator =
                    new BezierInterpolator(new PointF(0.15f, 0.97f), new PointF(0.52f, 0.97f));
        }

        ValueAnimator oa = ValueAnimator.ofFloat(0f, 1f);

        oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float ures = (Float) animation.getAnimatedValue();
                // Panel scale and translation follow the interpolated progress, its alpha the raw
                // value.
                float interpolatedProgress = openingInterpolator.getInterpolation(ures);
                float r1 = startScaleX * (1f - interpolatedProgress) + interpolatedProgress;
                float r2 = startScaleY * (1f - interpolatedProgress) + interpolatedProgress;
                float f = startTranslationX * (1f - interpolatedProgress);
                float s = startTranslationY * (1f - interpolatedProgress);
                // 给 Folder2 主内容视图对应裁剪变换
                Folder2.this.setScaleX(r1);
                Folder2.this.setScaleY(r2);
                Folder2.this.setTranslationX(f);
                Folder2.this.setTranslationY(s);
                Folder2.this.setAlpha(ures);
                // 设置主内容背景透明度
                backgroundView.setAlpha(ures);

                // The preview grows from scale 1 toward previewScale as the panel expands.
                float j = previewScaleX * interpolatedProgress + (1f - interpolatedProgress);
                float k = previewScaleY * interpolatedProgress + (1f - interpolatedProgress);
                float h = previewTranslationX * interpolatedProgress + (1f - interpolatedProgress);
                float y = (1f - interpolatedProgress) + previewTranslationY * interpolatedProgress;

                // 给文件夹预览图预览用作展开或关闭动画
                if (previewImage != null) {
                    previewImage.setScaleX(j);
                    previewImage.setScaleY(k);
                    previewImage.setTranslationX(h);
                    previewImage.setTranslationY(y);
                    // The preview fades out within the first fifth of the interpolated progress:
                    // at 0.1, its alpha is 0.5.
                    float iconFade = Math.min(interpolatedProgress * 5, 1f);
                    float f2 = 1f - iconFade;
                    previewImage.setAlpha(f2);
                }
            }
        });

        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });

        anim.play(oa);
        anim.setDuration(300L);
        AnimationLayerSet al = new AnimationLayerSet();
        al.addView(this);
        al.addView(backgroundView);
        return anim;
    }

    /**
     * @param in
     * @return
     */
    private AnimatorSet animateBackground(final boolean in) {
        // Fades the shown page's drag highlight over 150 ms with deceleration, mapping 0 to 1 onto
        // alpha 0 to 255; the drawable is captured when the animator is built.
        AnimatorSet bg_anim = LauncherAnimUtils.createAnimatorSet();
        final Drawable bg = currentLayout.getBackground();
        if (bg != null) {
            bg.setAlpha(in ? 255 : 0);
        }
        ValueAnimator anim =
                ValueAnimator.ofFloat(in ? 0f : 1f, in ? 1f : 0f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (bg != null) {
                    float ures = (Float) animation.getAnimatedValue();
                    bg.setAlpha((int) (ures * 255));
                }
            }
        });
        bg_anim.play(anim);
        bg_anim.setDuration(150L);
        // A fade-out ends by replacing the page background with a transparent ColorDrawable.
        if (!in) {
            bg_anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    currentLayout.setBackground(new ColorDrawable(Color.TRANSPARENT));
                }
            });
        }
        return bg_anim;
    }

    /**
     * @param i
     * @return
     */
    private View getPageView(int i) {
        // Page views are reused across initViews calls: missing ones are inflated up to index i,
        // and a reused one is first removed from the parent the previous adapter gave it, since a
        // view can have one parent only.
        int size = pageViews.size();
        if (i >= size) {
            for (int k = size; k <= i; k++) {
                View pagedView =
                        LayoutInflater.from(getContext()).inflate(R.layout.folder_page, null, false);
                pageViews.add(pagedView);
            }
            return (View) pageViews.get(i);
        } else {
            View pv = (View) pageViews.get(i);
            if (pv.getParent() != null) {
                ViewGroup pvg = (ViewGroup) pv.getParent();
                pvg.removeView(pv);
            }
            return pv;
        }
    }

    /**
     * The visual center is shifted by the scroll of the page's scrolling ancestor minus its Y
     * translation, then moved up one cell height before the nearest cell is looked up.
     */
    private int getDropCellIndex(DragObject d, float[] coords) {
        float[] center = d.getVisualCenter(coords);
        View parent = (View) currentLayout.getParent().getParent();
        // 修正滚动与平移带来的纵向偏移
        int movedY = parent.getScrollY() - (int) parent.getTranslationY();
        float y = center[1] += movedY;
        return getCellIndex((int) center[0], (int) y - currentLayout.getCellHeight());
    }

    /**
     * Compares by identity and searches only the shown page's cells, so a view on another page is
     * not found and null is returned.
     */
    private View findViewForInfo(final ShortcutInfo app) {
        return findItem(new Workspace.ItemOperator() {
            @Override
            public boolean evaluate(ItemInfo info, View view, View parent) {
                return info == app;
            }
        });
    }

    /**
     * Fills every page not loaded yet; pageLoaded needs at least as many entries as pageLayouts.
     */
    private void populatePages() {
        for (int i = 0; i < pageLayouts.size(); i++) {
            if (!pageLoaded[i]) {
                populatePage((CellLayout) pageLayouts.get(i), (FolderInfo) folderInfos.get(i), i);
                pageLoaded[i] = true;
            }
        }
    }

    /**
     * 将文件夹中的数据展现出来
     *
     * @param cl
     * @param fi
     */
    private void populatePage(CellLayout cl, FolderInfo fi, int index) {
        // Rebuilds one page from its FolderInfo: views are created in itemComparator order and
        // placed at the cell of their stored rank, and the ranks are checked for duplicates and
        // for the largest value.
        cl.removeAllViews();
        ArrayList si = fi.contents;
        // The sort reorders the folder's contents list itself.
        Collections.sort(si, itemComparator);
        ArrayList soi = new ArrayList();
        boolean optimize = false;
        int n = 0;
        HashSet hs = new HashSet();
        for (int x = 0; x < si.size(); x++) {
            ShortcutInfo info = (ShortcutInfo) si.get(x);
            View v = createItemView(info);
            CellLayout.LayoutParams lp =
                    (CellLayout.LayoutParams) v.getLayoutParams();
            // The cell is recomputed from the rank, so a stored cell that disagrees with the rank
            // is overwritten in memory.
            setSequence(info, info.rank);
            lp.cellX = info.cellX;
            lp.cellY = info.cellY;
            // The item's id, cast to int, becomes the view id.
            cl.addViewToCellLayout(v, -1, (int) info.id, lp, true);

            soi.add(v);
            /**
             * 序号是否已被占用
             */
            if (hs.contains(info.rank)) {
                optimize = true;
            } else {
                // For non-negative ranks, distinct values all below the item count can only be 0
                // to count-1, so any other set triggers the repack. Ranks 0, 2 and 5 for three
                // items give n = 5 and a repack to 0, 1, 2; ranks 0, 1, 1 repack through the
                // duplicate.
                n = Math.max(info.rank, n);
                hs.add(info.rank);
            }
        }
        // 序号重复或超出范围时重新排列
        if (optimize || n >= soi.size()) {
            int max = Math.max(0, soi.size());
            // The page being filled may not be the current one yet: it is laid out as such.
            CellLayout layout = currentLayout;
            FolderInfo info = currentFolderInfo;
            View button = currentAddButton;
            currentLayout = cl;
            currentFolderInfo = fi;
            // currentAddButton is cleared so layoutItems adds no button, and populateItems writes
            // changed positions under fi's id; the page's own button is placed after the repack.
            currentAddButton = null;
            populateItems(soi, max);
            currentLayout = layout;
            currentFolderInfo = info;
            currentAddButton = button;
        }
        // A new add button goes to the cell after the last item and is recorded under the page
        // index.
        View ll = createAddButton();
        placeViewAtIndex(cl, ll, si.size());
        addButtons.put(index, ll);
    }

    /**
     * 初始化文件夹主内容视图
     *
     * @param folderInfo
     */
    private void initViews(FolderInfo folderInfo) {
        // Builds one page per folder in folderInfos, reusing page views, and points the shown-page
        // fields at the page of folderInfo, or page 0 when it is not in the list.
        FolderPageAdapter pa = new FolderPageAdapter();
        DeviceProfile grid = launcher.getDeviceProfile();
        pageLayouts.clear();
        addButtons.clear();
        folderIconCache.clear();

        int currentPos = folderInfos.indexOf(folderInfo);
        currentPos = currentPos < 0 ? 0 : currentPos;
        ArrayList indicatorList = new ArrayList();
        for (int index = 0; index < folderInfos.size(); index++) {
            View pageView = getPageView(index);

            pageView.findViewById(R.id.folder_page_close_area).setOnClickListener(this);
            CellLayout pageLayout =
                    (CellLayout) pageView.findViewById(R.id.folder_page_content);
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) pageLayout.getLayoutParams();
            // Horizontal space is the device width minus margins and padding, split into
            // columnCount cells: with width 1080 and 48 pixels of margins and padding, each cell
            // is 258 wide. Cell height is 1.2 times the device's cell height.
            int paddingLeft = layoutParams.leftMargin + pageLayout.getPaddingLeft();
            int paddingRight = layoutParams.rightMargin + pageLayout.getPaddingRight();
            int paddingTop = pageLayout.getPaddingTop();
            int paddingBottom = pageLayout.getPaddingBottom();
            int width = (grid.widthPx - paddingLeft - paddingRight) / columnCount;
            int height = (int) (grid.cellHeight * 1.2f);
            pageLayout.setCellDimensions(width, height);
            pageLayout.getShortcutsAndWidgets().setMotionEventSplittingEnabled(false);
            pageLayout.setInvertIfRtl(true);
            ArrayList si = ((FolderInfo) folderInfos.get(index)).contents;
            Collections.sort(si, itemComparator);
            // One row beyond the items, as in layoutItems, so the add button fits: 8 items give 3
            // rows, and the fixed size covers those rows plus padding.
            int per = si.size() / columnCount + 1;
            pageLayout.setGridSize(columnCount, per);
            pageLayout.setFixedSize(width * columnCount + pageLayout.getPaddingLeft()
                    + pageLayout.getPaddingRight(), per * height
                    + paddingTop + paddingBottom);
            // 仅绘制当前分页
            if (currentPos == index) {
                // Only the target page is filled now; the others stay empty until populatePages or
                // onPageSelected.
                populatePage(pageLayout, (FolderInfo) folderInfos.get(index), index);
                pageLoaded[index] = true;
            }
            pageLayouts.add(pageLayout);
            pa.addPage(pageView, ((FolderInfo) folderInfos.get(index)).title);
            indicatorList.add(((FolderInfo) folderInfos.get(index)).title);
        }
        // With no folders, the adapter and the shown-page fields stay as they were.
        if (folderInfos.size() > 0) {
            viewPager.setAdapter(pa);
            tabStrip.setViewPager(viewPager, indicatorList);
            currentPage = currentPos;
            currentLayout = (CellLayout) pageLayouts.get(currentPos);
            currentAddButton = (View) addButtons.get(currentPos);
            currentFolderInfo = (FolderInfo) folderInfos.get(currentPos);
            viewPager.setCurrentItem(currentPos, false);
        }

        // The cached reading order belonged to the previous pages.
        itemsDirty = true;
    }

    /**
     * @param d
     * @param delay
     */
    void updateDragHover(final DragObject d, int delay) {
        // Runs on each drag move: scrolls near the edges, re-arms the reorder alarm when the
        // target cell changes, and closes the folder when the pointer leaves the page.
        float[] coords = new float[2];
        d.getVisualCenter(coords);
        if (pageVisibleRect.isEmpty()) {
            // An item dragged in from elsewhere has not set the drag area yet.
            viewPager.getHitRect(dropBounds);
            currentLayout.getGlobalVisibleRect(pageVisibleRect);
        }
        // With dropBounds.top 200 and a threshold of 60, a pointer at y 240 scrolls up. Only
        // onDragStart sets edgeThreshold, so drags that start elsewhere use its last value.
        float e = coords[1];
        boolean up = (e - dropBounds.top < edgeThreshold);
        boolean down = (dropBounds.bottom - e < edgeThreshold);
        if (up) {
            scrollParentBy(0, d);
        } else if (down) {
            scrollParentBy(1, d);
        }
        targetIndex = getDropCellIndex(d, new float[2]);
        // A new target cell restarts the 250 ms wait, so items shift only once the pointer rests
        // on a cell.
        if (targetIndex != lastTargetIndex) {
            reorderAlarm.cancelAlarm();
            reorderAlarm.setOnAlarmListener(reorderListener);
            reorderAlarm.setAlarm(250L);
            lastTargetIndex = targetIndex;
        }
        // Leaving the page's visible rectangle closes the folder with the drag still going.
        if (!pageVisibleRect.contains((int) coords[0], (int) coords[1])) {
            closeOnDragExit();
        }
    }

    /**
     * shiftItems 按照顺序.
     *
     * @param order_start
     * @param order_end
     */
    public void shiftItems(int order_start, int order_end) {
        // Moves every item between the two indices one step back toward order_start, closing the
        // gap left at the start. For example, start 2 and end 5 moves the items at 3, 4 and 5 to
        // 2, 3 and 4, and lowers each of their ranks by 1.
        if (order_end == order_start) {
            return;
        }
        // In the other direction the items move forward: start 5 and end 2 moves the items at 4, 3
        // and 2 to 5, 4 and 3, raising each rank by 1.
        int direction = order_end > order_start ? 1 : -1;
        if ((order_end - order_start) * direction <= 0)
            return;
        // Cells are computed with columnCount, matching the grid that layoutItems sets.
        CellLayout cl = currentLayout;
        int count = 0;
        float r = 30f;
        for (int order = order_start; order != order_end; ) {
            final int xx = (order + direction) % columnCount;
            final int yy = (order + direction) / columnCount;
            // The cell at order is the empty one, and each step moves its neighbor into it, so the
            // gap travels to order_end.
            View el = cl.getChildAt(xx, yy);
            if (el != null) {
                final ItemInfo info = (ItemInfo) el.getTag();
                int infoSequence = info.rank;
                info.rank = infoSequence - direction;
            }

            final int xx2 = order % columnCount;
            final int yy2 = order / columnCount;
            final boolean succeeded = cl.animateChildToPosition(el, xx2, yy2, 230, count, true, true);
            if (succeeded) {
                // Stagger delays decay by 10% per step. Because count is an int, the sums
                // truncate: 0, 30, 57, 81, 102 ms. The delay grows only when an animation actually
                // started.
                count += r;
                r *= 0.9f;
            }
            order += direction;
        }
    }

    /**
     * rearrangeAll
     */
    public void rearrangeAll() {
        rearrangeItems(-1);
    }

    /**
     * 所有项重新排序.
     *
     * @param sequence
     */
    public void rearrangeItems(int sequence) {
        /**
         * total 需要重新排列的子项集
         */
        ArrayList<View> total = getItemsInReadingOrder();
        // A larger sequence leaves empty positions after the last item.
        int max = Math.max(sequence, total.size());
        populateItems(total, max);
        // The views were re-added, so the cached reading order is rebuilt on the next read.
        itemsDirty = true;
    }

    @Override
    public void onFlingToDelete(DragObject dragObject, PointF dropPos) {
    }

    /**
     * 拖拽文件夹的项目
     * 初始化文件夹内的拖拽事件
     *
     * @param child
     */
    public boolean beginDragItem(View child) {
        // Only views tagged with a ShortcutInfo start a drag; the result is true either way, so
        // the long click is consumed.
        Object o = child.getTag();
        if (o instanceof ShortcutInfo) {
            final ShortcutInfo info = (ShortcutInfo) o;
            // The item's rank is the cell left empty once onDragStart removes its view; reorders
            // and onDrop start from it.
            originalIndex = info.rank;
            draggedView = child;
            restoreItemsOnDrop = true;
            viewPager.getHitRect(dropBounds);
            // CellLayout 布局背景绘制.
            highlightDrawable = getResources().getDrawable(R.drawable.folder_page_drag_bg);
            // The highlight starts transparent and fades in through startAnimatorCancelling, which
            // leaves animationState and a running open or close untouched.
            highlightDrawable.setAlpha(0);
            currentLayout.setBackground(highlightDrawable);
            startAnimatorCancelling(animateBackground(true));
            // The page's visible rectangle captured here is the area whose exit closes the folder
            // in updateDragHover.
            currentLayout.getGlobalVisibleRect(pageVisibleRect);

            outsideFolder = false;

            // Registering as a drag listener brings onDragStart and onDragEnd; the workspace then
            // starts the drag with this folder as its source.
            dragController.addDragListener(this);
            launcher.getWorkspace().beginDragShared(child, this);
        }
        return true;
    }

    /**
     * acceptDrop 文件夹中只能放应用图标（APP 和 SHORTCUT）.
     *
     * @param dragObject
     * @return 可操作为 true, 否则返回 false.
     */
    @Override
    public boolean acceptDrop(DragObject dragObject) {
        // The drag info is read as an ItemInfo; item types 0 and 1 are accepted and every other
        // type is refused.
        ItemInfo info = (ItemInfo) dragObject.dragInfo;
        // 限制文件夹只能放入应用图标
        switch (info.itemType) {
            case 0:
            case 1:
                return true;
        }
        return false;
    }

    @Override
    public void onDragExit(DragObject touchDragObject) {
        // A drag still going that leaves the folder closes it after 400 ms unless onDragEnter
        // cancels the alarm.
        if (!touchDragObject.dragComplete) {
            closeAlarm.setOnAlarmListener(closeFolderListener);
            closeAlarm.setAlarm(400L);
        }
        reorderAlarm.cancelAlarm();
    }

    /**
     * @param item
     * @param info
     * @param seq
     */
    public void placeItem(View item, ShortcutInfo info, int seq) {
        // Assigns rank and cell from seq and adds the view to the shown page; the cell is expected
        // to be free, as insertGap leaves it.
        setSequence(info, seq);
        final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) item.getLayoutParams();
        lp.cellX = info.cellX;
        lp.cellY = info.cellY;
        currentLayout.addViewToCellLayout(item, -1, launcher.getViewIdForItem(info), lp, true);
    }

    /**
     * @param order
     */
    public void insertGap(int order) {
        // getItemsInReadingOrder returns the shared cache, so the null goes into a copy and the
        // cache stays unchanged.
        ArrayList<View> items = getItemsInReadingOrder();
        items = new ArrayList<View>(items);
        // The null reserves the cell at order without writing to the database. ArrayList.add
        // throws unless 0 <= order <= size.
        items.add(order, null);
        // store is false, so nothing is written to the database while the gap exists.
        layoutItems(items, items.size(), false);
    }

    @Override
    public void onDragEnd() {
        // Undoes onDragStart's hiding of the tabs and fading of the settings button.
        tabStrip.setTabsVisible(true);
        settingsButton.animate().alpha(1).setDuration(175).setInterpolator(PagerSlidingTabStrip.FADE_INTERPOLATOR).start();
        // onDrop clears dragActive, so this runs for an external drag that ended without dropping
        // here.
        if (pendingAdd && dragActive) {
            closeOrDefer();
        }
        /**
         * 删除添加图标按钮，直到结束重新排版后添加至图标.
         */
        currentLayout.removeView(currentAddButton);
        // The add button is already removed, so the repack in container order covers only items.
        if (restoreItemsOnDrop) {
            ArrayList<View> total = getAllItemView();
            int max = Math.max(0, total.size());
            populateItems(total, max);
        }

        // With the button detached, getItemCount is the item count, so the button lands in the
        // cell after the last item.
        placeViewAtIndex(currentLayout, currentAddButton, getItemCount());
        // 移除背景
        Folder2.this.startAnimatorCancelling(animateBackground(false));
        dragActive = false;
        dragController.removeDragListener(this);
    }

    /**
     * 关闭文件夹
     */
    public void animateClose() {
        // A running animation is cancelled first, the target icon is looked up by the shown
        // folder's id if setFolderClosed left none, and the transforms are recomputed from it
        // before the closing animator is built.
        cancelCurrentAnimator();
        if (targetIcon == null) {
            targetIcon = getFolderIconById(currentFolderInfo.id);
        }
        computeIconTransform(targetIcon);
        AnimatorSet anim = getClosingAnimator();
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Utilities.sendCustomAccessibilityEvent(Folder2.this,
                        AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED,
                        getContext().getString(R.string.folder_closed));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The close ends by hiding the panel in resetAfterClose, whether it finished or
                // was cancelled.
                resetAfterClose(true);
            }
        });
        startAnimator(anim);
    }

    /**
     * 展开文件夹.
     *
     * @param info
     */
    public void openFolder(final FolderInfo info) {
        // The animator is started before the folder list and pages are built; only the selected
        // page is filled then, and onAnimationEnd posts populateRunnable for the rest.
        cancelCurrentAnimator();
        folderOpen = true;
        dragController.addDropTarget(this);
        currentFolderInfo = info;
        // folderIcon stays the opening icon, while sourceIcon changes with the page.
        folderIcon = sourceIcon = getFolderIconById(info.id);

        if (backgroundView == null) {
            backgroundView = launcher.findViewById(R.id.folder_bg_image);
        }
        bringToFront();
        backgroundView.setAlpha(0f);
        backgroundView.setVisibility(VISIBLE);
        launcher.getSearchBar().bringToFront();
        // Workspace pages and the workspace fade to 0.01 over 100 ms; setFolderClosed brings them
        // back to 1.
        setWorkspaceAlpha(0.01f);

        final View layoutToRemove = launcher.getDragLayer();
        skipNextClose = false;
        computeIconTransform(folderIcon);

        AnimatorSet anim = getOpeningAnimator();

        Runnable onCompleteRunnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        final Runnable onComplete = onCompleteRunnable;
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                setAlpha(1f);
                setScaleX(1f);
                setScaleY(1f);
                backgroundView.setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // State 2 marks a finished opening; drops are enabled as soon as the state leaves
                // 1.
                animationState = 2;
                onComplete.run();
                /**
                 * 动画结束后再加载其余分页，保证动画的顺利进行。
                 */
                handler.removeCallbacks(populateRunnable);
                handler.post(populateRunnable);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // The icon is hidden while its preview image animates in its place.
                if (folderIcon != null) {
                    folderIcon.setVisibility(View.INVISIBLE);
                }
                Utilities.sendCustomAccessibilityEvent(Folder2.this,
                        AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED,
                        getAccessibilityDescription());

            }
        });

        startAnimator(anim);

        long start = System.currentTimeMillis();
        getFolderInfos();
        initViews(info);
        long end = System.currentTimeMillis();

        if (dragController.isDragging()) {
            dragController.forceTouchMove();
        }
        sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        layoutToRemove.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        launcher.getWorkspace().updateFolderState();
    }

    /**
     * Layout that also records changed cells in the database.
     */
    public void populateItems(ArrayList content, int count) {
        layoutItems(content, count, true);
    }

    /**
     * During a rename the folder stays open: the back key goes to the name field and
     * setFolderClosed is not called.
     */
    public void closeFolder(boolean success) {
        if (renaming) {
            nameEditText.dispatchBackKey();
        } else {
            setFolderClosed(success);
        }
    }

    @Override
    public boolean onBackKey() {
        // Returns true in every case; it ends rename mode without saving the text, restoring the
        // tab strip, settings button and pager swiping and hiding the keyboard.
        boolean a = true;
        if (renaming) {
            renaming = false;
            renameContainer.setVisibility(GONE);
            tabStrip.setVisibility(VISIBLE);
            settingsButton.setVisibility(VISIBLE);
            viewPager.setCanDrag(true);
            nameEditText.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
        }
        return a;
    }

    @Override
    public void deferCompleteDropAfterUninstallActivity() {
        // Defers onDropCompleted until onUninstallActivityReturned.
        dragInProgress = true;
    }

    /**
     * 内容重新排版，文件夹打开或动画进行中时延后处理.
     */
    public void closeOrDefer() {
        // While the folder is open it is closed and the repack waits for the close; while it is
        // animating, only the flag is set. Otherwise the items are repacked and drag state cleared.
        if (folderOpen || animationState == 1) {
            /**
             * 保存当前状态，待动画结束后处理.
             */
            closeDeferred = true;
            // The close leads to resetAfterClose, which sees closeDeferred and repacks.
            if (folderOpen) {
                closeFolder(true);
            }
        } else {
            rearrangeAll();
            resetDragState();
        }
    }

    /**
     * 文件夹名字改变时调用
     *
     * @param title
     */
    @Override
    public void onTitleChanged(CharSequence title) {
    }

    /**
     * 当用户拖拽文件夹到文件夹外时调用
     */
    public void closeOnDragExit() {
        // Only an open folder reacts: the close is animated, the repack waits for it,
        // outsideFolder lets onDropCompleted remove an only item, and the launcher enters
        // spring-loaded drag mode.
        if (folderOpen) {
            closeDeferred = true;
            outsideFolder = true;
            closeFolder(true);
            launcher.enterSpringLoadedDragMode();
        }
    }

    @Override
    public void onItemsChanged() {
    }

    @Override
    public void onOpenChanged(boolean isOpen) {
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Returning true reports the event as populated without adding the children's text.
        return true;
    }

    @Override
    public void onDragExited() {
        // Drops are deferred until onRemovableResult delivers the result.
        dropBlocked = true;
    }

    /**
     * 当重排序时, 在 order 位置添加子项
     *
     * @param info
     * @param order
     * @return
     */
    public View addItemAt(ShortcutInfo info, int order) {
        // The gap is opened first so placeItem can fill it. This sets the item's rank and cell to
        // order.
        View view = createItemView(info);
        insertGap(order);
        placeItem(view, info, order);
        return view;
    }

    /**
     * onItemChanged
     *
     * @param info
     * @param order 序列顺序.
     */
    @Override
    public void onItemChanged(ShortcutInfo info, int order) {
        // Inserts a view for the item at order and stores its cell, then repacks from the reading
        // order with the view at order and writes the changed cells.
        View view = addItemAt(info, order);
        LauncherModel.addOrMoveItemInDatabase(launcher, info, currentFolderInfo.id, 0L, info.cellX, info.cellY);
        /**
         * 更新序列顺序
         */
        ArrayList<View> total = new ArrayList(getItemsInReadingOrder());
        total.add(order, view);
        /**
         * 刷新当前 CellLayout.
         */
        populateItems(total, total.size());
        itemsDirty = true;
    }

    /**
     * @param info
     * @return
     */
    public View createItemView(ShortcutInfo info) {
        // Item views send clicks to onClick and long clicks to onLongClick, which starts a drag;
        // their layout params start from the info's cell and span.
        BubbleTextView v = (BubbleTextView)
                LayoutInflater.from(getContext()).inflate(R.layout.folder_item_icon, null, false);
        v.applyFromShortcutInfo(
                info,
                LauncherAppState.getInstance(this.getContext()).getIconCache(),
                info.container);
        v.setHapticFeedbackEnabled(false);
        v.setOnClickListener(this);
        v.setOnLongClickListener(this);
        v.setTextColor(Color.WHITE);
        v.setLayoutParams(new CellLayout.LayoutParams(info.cellX, info.cellY, info.spanX, info.spanY));
        return v;
    }

    @Override
    public void onRemovableResult(boolean success) {
        // Stores the result and replays a deferred onDropCompleted, which reads acceptedDrop.
        dropBlocked = false;
        acceptedDrop = success;
        if (pendingDropRunnable != null) {
            pendingDropRunnable.run();
        }
    }

    /**
     * @param target
     * @param d
     * @param isFlingToDelete
     * @param success
     */
    @Override
    public void onDropCompleted(final View target, final DragObject d, final boolean isFlingToDelete, final boolean success) {
        // Called after a drag from this folder ends on any target. While an uninstall or removable
        // result is awaited, the call is wrapped and replayed later with the same arguments.
        if ((dragInProgress) || dropBlocked) {
            /**
             * 延后直至结果返回后再处理。
             */
            pendingDropRunnable = new Runnable() {
                @Override
                public void run() {
                    onDropCompleted(target, d, isFlingToDelete, success);
                    // A replay that is still blocked defers again and replaces the field with a
                    // newer runnable, so the field is cleared only while it still holds this one.
                    if (pendingDropRunnable == this) {
                        pendingDropRunnable = null;
                    }
                }
            };

            return;
        }
        // During a replay pendingDropRunnable is still set, so a deferred drop counts as a move
        // only when droppedOutside or acceptedDrop is true; a drop that was not deferred needs
        // only success.
        boolean movedItem = success
                && (pendingDropRunnable == null || droppedOutside || acceptedDrop);
        if (movedItem) {
            // An item kept in the FolderInfo by onDragStart because it was the only one is removed
            // now that it has left the folder.
            if (removeOnDropPending && outsideFolder) {
                currentFolderInfo.removeItem((ShortcutInfo) d.dragInfo, true);
            }
            rearrangeAll();
        } else {
            // A failed drop puts the item back: the button comes off so it is not counted, a new
            // view is inserted at the item's old rank, and the page is repacked and written.
            currentLayout.removeView(currentAddButton);

            // 恢复被拖出的项目
            ShortcutInfo info = (ShortcutInfo) d.dragInfo;
            View ui = createItemView(info);
            ArrayList<View> total = getItemsInReadingOrder();
            total.add(info.rank, ui);
            populateItems(total, total.size());

            itemsDirty = true;

            // The icon gets the drop with this view's listener detached, and try-with-resources
            // re-adds the listener before the catch runs.
            try (SuppressInfoChanges s = new SuppressInfoChanges()) {
                FolderIcon fI = getFolderIconById(currentFolderInfo.id);
                if (fI != null) {
                    fI.onDrop(d);
                }
            } catch (Exception e) {
            }
        }
        // A drop on another target while the close alarm is pending closes the folder at once.
        if (target != this) {
            if (closeAlarm.alarmPending()) {
                closeAlarm.cancelAlarm();
                if (!movedItem) {
                    dropHandled = true;
                }
                closeOrDefer();
            }
        }

        skipNextClose = false;

        dragActive = false;
        dragExitHandled = false;
        draggedView = null;
        // 数据库的项目把他保存下来
        saveItemOrder();
        // The button goes back to the cell after the last item only when the item was returned.
        if (!movedItem) {
            // 确保当拖拽项目返回文件夹时“add”按钮回到当页的最终位置。
            placeViewAtIndex(currentLayout, currentAddButton, getItemCount());
        }
        // Spring-loaded mode is left 300 ms later, unless the drop was a fling to delete.
        if (!isFlingToDelete) {
            launcher.exitSpringLoadedDragModeDelayed(movedItem, 300, null);
        }
    }

    /**
     * getAccessibilityText
     *
     * @return
     */
    public String getAccessibilityDescription() {
        return getContext().getString(R.string.folder_opened, 4, 4);
    }

    /**
     * Children in container order, which includes the add button when it is attached.
     */
    public ArrayList<View> getAllItemView() {
        ArrayList<View> setList = new ArrayList<View>();
        ShortcutAndWidgetContainer itemsContainer = currentLayout.getShortcutsAndWidgets();
        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
            setList.add(itemsContainer.getChildAt(i));
        }
        return setList;
    }

    public boolean getFolderIsOpen() {
        return folderOpen;
    }

    @Override
    public float getIntrinsicIconScaleFactor() {
        return 1f;
    }

    /**
     * getItemCount
     *
     * @return
     */
    public int getItemCount() {
        // Counts every child of the shown page, the add button included while attached.
        if (currentLayout == null)
            return 0;

        return currentLayout.getShortcutsAndWidgets().getChildCount();
    }

    /**
     * 在 CellLayout 布局中按阅读顺序获取子项
     *
     * @return
     */
    public ArrayList<View> getItemsInReadingOrder() {
        // Returns the shared cached list, rebuilt only when itemsDirty is set: findItem visits
        // cells row by row, skipping the add button, and the operator returns false so every cell
        // is visited. Callers that insert into it work on a copy, as insertGap does.
        if (itemsDirty) {
            items.clear();
            findItem(new Workspace.ItemOperator() {
                @Override
                public boolean evaluate(ItemInfo info, View view, View parent) {
                    items.add(view);
                    return false;
                }
            });
            itemsDirty = false;
        }
        return items;
    }

    /**
     * @return
     */
    public View getLastItem() {
        View lastItem = null;
        if (currentLayout == null) {
            return lastItem;
        }
        ShortcutAndWidgetContainer parent = currentLayout.getShortcutsAndWidgets();

        // Treats the last child index as a cell of a packed grid: with 6 children and 4 columns,
        // cell (1, 1).
        int index = parent.getChildCount() - 1;
        int countX = currentLayout.getCountX();
        if (countX > 0) {
            lastItem = parent.getChildAt(index % countX, index / countX);
        } else {
            lastItem = parent.getChildAt(index);
        }
        return lastItem;
    }

    /**
     * @param success
     */
    @Override
    public void onUninstallActivityReturned(boolean success) {
        // Stores the outcome and replays a deferred onDropCompleted, which reads droppedOutside.
        dragInProgress = false;
        droppedOutside = success;
        if (pendingDropRunnable != null) {
            pendingDropRunnable.run();
        }
    }

    /**
     * @return
     */
    @Override
    public boolean isDropEnabled() {
        // Drops are refused while animationState is 1, the state startAnimator sets for an open or
        // close.
        return animationState != 1;
    }

    /**
     * onRemove
     *
     * @param info
     */
    @Override
    public void onRemove(ShortcutInfo info) {
        // Removes the item's view (searched on the shown page), repacks now or after the
        // animation, and closes an open folder left with no items.
        itemsDirty = true;
        final View view = findViewForInfo(info);
        removeViewFromPages(view);
        if (animationState == 1) {
            closeDeferred = true;
        } else {
            rearrangeAll();
        }
        if (getItemsInReadingOrder().size() < 1 && folderOpen) {
            closeFolder(true);
        }
    }

    /**
     * 根据当前坐标转换获取在 CellLayout 对应的索引.
     *
     * @param x
     * @param y
     * @return
     */
    public int getCellIndex(int x, int y) {
        // The nearest 1 by 1 cell to the point becomes a row-major index, with the column mirrored
        // in RTL layouts. With 4 columns, cell (2, 1) gives 6, or 5 when mirrored.
        CellLayout curCellLayout = (CellLayout) pageLayouts.get(currentPage);
        int[] cellCoords = tempCellCoords;
        curCellLayout.findNearestArea(x, y, 1, 1, cellCoords);
        if (isRtl()) {
            cellCoords[0] = curCellLayout.getCountX() - cellCoords[0] - 1;
        }
        return cellCoords[1] * curCellLayout.getCountX() + cellCoords[0];
    }

    /**
     * onTitleTextClick
     *
     * @param position
     */
    @Override
    public void onTitleTextClick(final int position) {
        // 进入文件夹重命名状态
        renaming = true;
        // Rename mode hides the tabs and settings button, stops pager swiping and opens the
        // keyboard on the tapped folder's title.
        tabStrip.setVisibility(GONE);
        settingsButton.setVisibility(GONE);
        renameContainer.setVisibility(VISIBLE);
        viewPager.setCanDrag(false);
        final FolderInfo fi = (FolderInfo) folderInfos.get(position);
        nameEditText.setText(fi.title);
        nameEditText.requestFocus();
        nameEditText.showKeyboard();
        // The listener is replaced on each tap so position is the tab tapped last.
        renameDoneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = nameEditText.getText().toString();
                // An empty name shows a placeholder on the tab, while the folder title is set to
                // the text as typed.
                if (!newName.equals("")) {
                    tabStrip.setTabTitle(newName, position);
                } else {
                    tabStrip.setTabTitle("Unnamed folder", position);
                }
                // The back key ends rename mode before the title is saved.
                nameEditText.dispatchBackKey();
                currentFolderInfo.setTitle(newName);
                LauncherModel.updateItemInDatabase(launcher, currentFolderInfo);
            }
        });
    }

    /**
     * @param outRect
     */
    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        viewPager.getHitRect(outRect);
    }

    @Override
    public boolean supportsToDesktopDrop() {
        return true;
    }

    /**
     * Looks in the cache, then the workspace, then the bound icon; found icons are cached, and a
     * null result is not, so the id is looked up again next time.
     */
    public FolderIcon getFolderIconById(long id) {
        if (folderIconCache.containsKey(id)) {
            if (folderIconCache.get(id) != null) {
                return (FolderIcon) folderIconCache.get(id);
            }
        }
        FolderIcon fi = launcher.getWorkspace().getFolderIconForId(id);
        if (fi == null && boundIcon != null && boundIcon.getFolderInfo().id == id) {
            fi = boundIcon;
        }
        if (fi != null) {
            folderIconCache.put(id, fi);
        }
        return fi;
    }

    @Override
    public void prepareAccessibilityDrop() {
        // Runs a pending reorder at once so an accessibility drop sees the final order.
        if (reorderAlarm.alarmPending()) {
            reorderAlarm.cancelAlarm();
            reorderListener.onAlarm(reorderAlarm);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are handled in order: a rename is ended, the settings button opens settings, the
        // close area closes, clicks on a closed folder are ignored, the add button opens the
        // add-apps screen, and other item clicks go to the launcher.
        if (renaming) {
            nameEditText.dispatchBackKey();
        } else {
            if (v.getId() == R.id.folder_settings) {
                SettingsDialogActivity.launch(launcher);
                return;
            }
            Object t;
            if (v.getId() == R.id.folder_page_close_area) {
                closeFolder(true);
                return;
            }
            if (!folderOpen) {
                return;
            }
            t = v.getTag();
            if (t != null && t instanceof ShortcutInfo) {
                Uri uri = ((ShortcutInfo) t).intent.getData();
                // The add button is recognized by a URI whose scheme is the package name and whose
                // host is add_apps.
                if (uri != null && TextUtils.equals(getContext().getPackageName(), uri.getScheme()) && !TextUtils.isEmpty(uri.getHost())) {
                    String host = uri.getHost();
                    switch (host) {
                        case "add_apps":
                            launcher.showAddAppsToFolder(currentFolderInfo);
                            return;
                    }
                }
                launcher.onClick(v);
            }
        }
    }

    /**
     * onEditorAction
     *
     * @param v
     * @param actionId
     * @param event
     * @return
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    /**
     * onFinishInflate
     */
    @Override
    protected void onFinishInflate() {
        // Needs to run before bind or openFolder, since it creates the page lists and the handler.
        super.onFinishInflate();
        headerView = findViewById(R.id.folder_header);
        // Measured with unspecified specs (0), giving the header's natural height.
        headerView.measure(0, 0);
        headerHeight = headerView.getMeasuredHeight();
        viewPager = findViewById(R.id.folder_view_pager);
        pagedView = viewPager;
        tabStrip = findViewById(R.id.folder_tab_strip);
        renameContainer = findViewById(R.id.folder_rename_container);
        nameEditText = findViewById(R.id.folder_name_edit);
        renameDoneButton = findViewById(R.id.folder_rename_done);
        settingsButton = findViewById(R.id.folder_settings);
        // 设置主内容背景色
        updateBackgroundColor();
        /******************************************************************************************
         *
         * 设置监听事件
         *
         ******************************************************************************************/
        viewPager.addOnPageChangeListener(this);
        tabStrip.setOnTitleTextClickListener(this);
        nameEditText.setOnBackKeyListener(this);
        settingsButton.setOnClickListener(this);
        // The handler uses the looper of the inflating thread.
        this.handler = new Handler(Looper.myLooper());
        populateRunnable = new Runnable() {
            @Override
            public void run() {
                populatePages();
            }
        };
        pageViews = new ArrayList();
        pageLayouts = new ArrayList();
        addButtons = new HashMap();
        folderInfos = new ArrayList();
    }

    /**
     * @param v
     * @param hasFocus
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    /**
     * onLongClick
     *
     * @param v
     * @return
     */
    @Override
    public boolean onLongClick(View v) {
        // A long click while renaming ends the rename, and one while dragging is disabled does
        // nothing; both are consumed.
        if (renaming) {
            nameEditText.dispatchBackKey();
            return true;
        }
        // 拖拽未启用时不处理长按
        if (!launcher.isDraggingEnabled()) return true;

        return beginDragItem(v);
    }

    /**
     * onMeasure
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 记录测量后的宽高，用于展开和关闭动画
        int widthSize = getMeasuredWidth();
        int heightSize = getMeasuredHeight();

        // A zero-sized measure keeps the previous values.
        if (widthSize > 0 && heightSize > 0) {
            screenWidth = widthSize;
            screenHeight = heightSize;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * onPageScrolled
     *
     * @param arg0
     * @param arg1
     * @param arg2
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * 分页改变后调用.
     *
     * @param position
     */
    @Override
    public void onPageSelected(int position) {
        // Moves the shown-page fields to the new page, fills it if it is still empty, and updates
        // the icon used for closing.
        this.currentPage = position;
        this.currentLayout = (CellLayout) pageLayouts.get(position);
        currentFolderInfo = (FolderInfo) folderInfos.get(position);
        sourceIcon = getFolderIconById(currentFolderInfo.id);
        if (!pageLoaded[position]) {
            populatePage(currentLayout, currentFolderInfo, position);
            pageLoaded[position] = true;
        }
        currentAddButton = (View) addButtons.get(position);
        // 文件夹位于桌面时，切换到其所在的屏
        if (currentFolderInfo.container == -100L) {
            // A folder whose container is -100 makes the workspace switch to the screen listed for
            // its screenId.
            long screen = currentFolderInfo.screenId;
            int position2 = launcher.getWorkspace().getScreenOrder().indexOf(screen);
            launcher.getWorkspace().setCurrentPage(position2);
        }
        itemsDirty = true;
    }

    @Override
    public boolean supportsDeleteDropTarget() {
        return true;
    }

    /**
     * Marks the folder closed, shows the opening icon if it is not the close target, and hides the
     * close target so the shrinking panel takes its place; success chooses between the animated
     * close and an immediate reset.
     */
    protected void setFolderClosed(boolean success) {
        folderOpen = false;
        if (folderIcon != null) {
            folderIcon.getFolderInfo().setOpened(false);
        }
        targetIcon = sourceIcon;
        // Pages not yet filled stay empty.
        handler.removeCallbacks(populateRunnable);
        if (folderIcon != null) {
            folderIcon.markLayoutPersistent();
            if (targetIcon != folderIcon) {
                folderIcon.setVisibility(View.VISIBLE);
            }
            if (targetIcon != null) {
                targetIcon.setVisibility(View.INVISIBLE);
            }
        }
        setWorkspaceAlpha(1f);
        if (success) {
            animateClose();
        } else {
            resetAfterClose(false);
        }
        // The parent is read as a DragLayer, so the view has to be attached to one.
        DragLayer dragLayer = ((DragLayer) getParent());
        dragLayer.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }

    /**
     * @param source
     * @param info
     * @param originalDragInfo
     */
    @Override
    public void onDragStart(DragSource source, Object info, int originalDragInfo) {
        // Handles only drags this folder started.
        if (source != this) {
            return;
        }
        restoreItemsOnDrop = false;
        removeOnDropPending = false;

        // Edge scrolling starts within half a cell height of the pager's top or bottom.
        edgeThreshold = currentLayout.getCellHeight() * 0.5f;

        tabStrip.setTabsVisible(false);
        settingsButton.animate().alpha(0).setDuration(175).setInterpolator(PagerSlidingTabStrip.FADE_INTERPOLATOR).start();
        // The add button and the dragged view leave the pages, so the dragged item's cell becomes
        // the gap that reorders move.
        currentLayout.removeView(currentAddButton);

        removeViewFromPages(draggedView);

        if (info instanceof ShortcutInfo) {
            itemsDirty = true;
            try (SuppressInfoChanges s = new SuppressInfoChanges()) {
                // With more than one item the shortcut leaves the FolderInfo now; an only item
                // stays, flagged by removeOnDropPending, until the drop's outcome is known.
                if (currentFolderInfo.contents.size() > 1) {
                    currentFolderInfo.remove((ShortcutInfo) info);
                } else {
                    removeOnDropPending = true;
                }
            } catch (Exception e) {
            }
        }

        dragActive = true;
        dragExitHandled = false;
    }

    /**
     * onDragOver
     *
     * @param d
     */
    @Override
    public void onDragOver(DragObject d) {
        updateDragHover(d, 250);
    }

    @Override
    public boolean supportsAppInfoDropTarget() {
        return false;
    }

    public void setDragController(DragController dc) {
        dragController = dc;
    }

    /** A folder view for a FolderIcon: it is added to the drag layer when opened. */
    public static Folder2 fromXml(Launcher launcher, DragLayer dragLayer) {
        // Inflated without attaching it to the drag layer.
        return (Folder2) LayoutInflater.from(launcher).inflate(R.layout.user_folder, dragLayer, false);
    }

    public void setFolderIcon(FolderIcon icon) {
        boundIcon = icon;
    }

    /**
     * Binds the folder of the icon: while closed, its one page holds that folder's items (the
     * icon's preview draws them), and this view hears of the folder's changes.
     */
    public void bind(FolderInfo folderInfo) {
        // Remembers the folder, listens to its changes and shows its page; onFinishInflate has to
        // have run.
        info = folderInfo;
        folderInfo.addListener(this);
        showOwnPage();
    }

    private void showOwnPage() {
        folderInfos.clear();
        folderInfos.add(info);
        pageLoaded = new boolean[1];
        initViews(info);
    }

    /**
     * An item dragged from elsewhere hovers over the icon and the folder opens for it: it will
     * be added where the reorder leaves its gap, at the end to begin with.
     */
    public void beginExternalDrag(ShortcutInfo item) {
        // The insertion index starts past the last item and reorders move it; as drag listener,
        // onDragEnd closes or repacks the folder if the drag ends without a drop here.
        pendingAdd = true;
        dragActive = true;
        restoreItemsOnDrop = true;
        originalIndex = getItemsInReadingOrder().size();
        dragController.addDragListener(this);
    }

    /** The item dragged out of this folder was dropped back on its icon: it stays. */
    public void notifyDrop() {
        // While a drag is active, clears the only-item flag so onDropCompleted does not remove the
        // item.
        if (dragActive) {
            removeOnDropPending = false;
        }
    }

    /**
     * Acts only on views of the shown page.
     */
    public void hideItem(ShortcutInfo info) {
        View v = findViewForInfo(info);
        if (v != null) {
            v.setVisibility(INVISIBLE);
        }
    }

    public void showItem(ShortcutInfo info) {
        View v = findViewForInfo(info);
        if (v != null) {
            v.setVisibility(VISIBLE);
        }
    }

    /**
     * Capacity is columnCount times defaultRows times pageCount; with 3 rows and 2 pages that
     * would be 24 items. A view with no bound folder is not full.
     */
    public boolean isFull() {
        return info != null && info.contents.size() >= columnCount * defaultRows * pageCount;
    }

    /** Whether the folder was removed (dropped into another folder). */
    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Stops listening to the bound folder's changes.
     */
    public void destroy() {
        destroyed = true;
        if (info != null) {
            info.removeListener(this);
        }
    }

    public float getPivotXForIconAnimation() {
        return centerX;
    }

    public float getPivotYForIconAnimation() {
        return centerY;
    }

    /** Orders items by their cell, row by row, for a grid of numCols columns. */
    public static class GridComparator implements Comparator<ItemInfo> {
        int numCols;

        public GridComparator(int numCols) {
            this.numCols = numCols;
        }

        @Override
        public int compare(ItemInfo lhs, ItemInfo rhs) {
            // Row-major index: with 4 columns, (1, 2) is 9 and (3, 1) is 7, so the second sorts
            // first.
            int lhIndex = lhs.cellY * numCols + lhs.cellX;
            int rhIndex = rhs.cellY * numCols + rhs.cellX;
            return lhIndex - rhIndex;
        }
    }

    @Override
    public void setInsets(Rect insets) {
    }

    /**
     * Fades each workspace page's shortcut container to f over 100 ms, skipping those already at
     * f, and the workspace through its own alpha animator; with the homescreen search setting on,
     * the search bar shows for f equal to 1 and hides otherwise.
     */
    public void setWorkspaceAlpha(float f) {
        final Workspace wms = launcher.getWorkspace();
        wms.invalidate();
        AnimatorSet anim = LauncherAnimUtils.createAnimatorSet();
        for (int i = 0; i < wms.getChildCount(); i++) {
            CellLayout layout = (CellLayout) wms.getChildAt(i);
            if (layout.getShortcutsAndWidgets().getAlpha() == f) {
                continue;
            }
            Animator a1 = ObjectAnimator.ofFloat(layout.getShortcutsAndWidgets(), View.ALPHA, f);
            a1.setDuration(100L);
            anim.play(a1);
        }
        if (SettingsProvider.getBoolean(launcher,
                "ui_homescreen_search", R.bool.default_homescreen_search)) {
            SearchDropTargetBar sdtb = launcher.getSearchBar();
            if (sdtb != null) {
                SearchDropTargetBar.State state =
                        (f == 1) ? SearchDropTargetBar.State.SEARCH_BAR : SearchDropTargetBar.State.INVISIBLE;
                sdtb.animateToState(state, 175);
            }
        }
        ValueAnimator a = wms.createAlphaAnimator(f);
        a.setDuration(100L);
        anim.play(a);
        anim.start();
    }

    public void setWorkspaceVisible(boolean isVisible) {
        View workspace = launcher.getWorkspace();
        View hotseat = launcher.getHotseat();
        View pageIndicator = launcher.getWorkspace().getPageIndicator();
        if (isVisible) {
            hotseat.setVisibility(VISIBLE);
            workspace.setVisibility(VISIBLE);
            pageIndicator.setVisibility(VISIBLE);
        } else {
            workspace.setVisibility(GONE);
            pageIndicator.setVisibility(GONE);
            // INVISIBLE keeps the hotseat's space in layout, while GONE removes the workspace and
            // indicator from it.
            hotseat.setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean supportsFlingToDelete() {
        return true;
    }

    /**
     * reloadFolders 重新加载文件夹.
     */
    public void reloadFolders() {
        // Reloads the folder list and rebuilds the pages at the same page index, which may now
        // hold another folder if the list changed; an out-of-range index leaves the pages unbuilt.
        getFolderInfos();
        if (this.currentPage >= 0 && this.currentPage < folderInfos.size()) {
            initViews((FolderInfo) folderInfos.get(this.currentPage));
        }
    }

    /**
     * onDragEnter
     *
     * @param arg0
     */
    @Override
    public void onDragEnter(DragObject arg0) {
        // lastTargetIndex -1 makes the first move arm the reorder alarm for any cell, and entering
        // again cancels a close armed by onDragExit.
        lastTargetIndex = -1;
        closeAlarm.cancelAlarm();
    }

    public boolean isRtl() {
        // Without ATLEAST_JB_MR1 the layout counts as left to right.
        return (Utilities.ATLEAST_JB_MR1) &&
                (getLayoutDirection() == LAYOUT_DIRECTION_RTL);
    }

    /**
     * While open, this folder does not hear of the changes it makes to its own FolderInfo (it
     * has laid out its views already); other listeners do.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private class SuppressInfoChanges implements AutoCloseable {
        private final FolderInfo suppressed;

        SuppressInfoChanges() {
            // Suppression applies only when the shown page is the bound folder.
            suppressed = currentFolderInfo == info ? info : null;
            if (suppressed != null) {
                suppressed.removeListener(Folder2.this);
            }
        }

        @Override
        public void close() {
            if (suppressed != null) {
                suppressed.addListener(Folder2.this);
            }
        }
    }

    /**
     * onDrop 拖拽项目放入文件夹时调用.
     *
     * @param d 拖拽对象
     */
    @Override
    public void onDrop(final DragObject d) {
        // Drops from neither the workspace nor a Folder2 leave spring-loaded mode 300 ms after
        // their animation.
        Runnable runAfter = (d.dragSource != launcher.getWorkspace()
                && !(d.dragSource instanceof Folder2)) ? new Runnable() {
            @Override
            public void run() {
                launcher.exitSpringLoadedDragModeDelayed(true, 300, null);
            }
        } : null;

        ShortcutInfo si = null;
        PendingAddShortcutInfo pi = null;
        Object info = d.dragInfo;
        if (info instanceof PendingAddShortcutInfo) {
            pi = (PendingAddShortcutInfo) info;
        }
        // 文件夹创建的快捷方式
        if (pi != null) {
            // A pending shortcut is handed to the launcher with this folder as container and the
            // gap index as rank, and the repack waits for the close.
            long id = currentFolderInfo.id;
            pi.container = id;
            pi.rank = originalIndex;
            launcher.addPendingItem(pi, id,
                    pi.screenId,
                    null,
                    pi.spanX,
                    pi.spanY
            );
            d.deferDragViewCleanupPostAnimation = false;
            closeDeferred = true;
        } else {
            // App entries become new ShortcutInfos; other drag infos are used as they are.
            if (info instanceof AppInfo) {
                si = new ShortcutInfo((AppInfo) info);
            } else {
                si = (ShortcutInfo) info;
            }
            View v = null;
            if (pendingAdd) {
                // An external item is inserted at the reorder gap and stored, and the page order
                // is saved when it came from another source.
                v = addItemAt(si, originalIndex);
                LauncherModel.addOrMoveItemInDatabase(launcher, si, currentFolderInfo.id, 0L, si.cellX, si.cellY);
                if (d.dragSource != this) {
                    saveItemOrder();
                }
                pendingAdd = false;
            } else {
                /**
                 * 在文件夹中拖拽时, 为: draggedView != null.
                 */
                v = draggedView;
                // Within the folder, the dragged view goes into the gap the reorders left.
                if (v != null) {
                    placeItem(v, si, originalIndex);
                }
            }

            if (d.dragView.hasDrawn()) {
                // 文件夹可能处于缩放状态, 放置动画期间暂时恢复缩放系数.
                // The folder may still be scaled by an animation. Scale is forced to 1 while the
                // drop animation computes its target, then restored.
                float scaleX = getScaleX();
                float scaleY = getScaleY();
                setScaleX(1f);
                setScaleY(1f);

                //用动画显示定位图标
                if (v != null) {
                    launcher.getDragLayer().animateViewIntoPosition(d.dragView, v, runAfter, null);
                }
                setScaleX(scaleX);
                setScaleY(scaleY);
            } else {
                // With no drawn drag view there is no animation, and the view is made visible
                // directly.
                d.deferDragViewCleanupPostAnimation = false;
                if (v != null) {
                    v.setVisibility(VISIBLE);
                }
            }

            itemsDirty = true;

            // Repacks the page and writes changed cells.
            rearrangeAll();

            try (SuppressInfoChanges s = new SuppressInfoChanges()) {
                // An only item that never left the FolderInfo is not added again.
                if (!removeOnDropPending) {
                    currentFolderInfo.add(si, false);
                }
                removeOnDropPending = false;
            } catch (Exception e) {
            }
        }
        dragActive = false;
    }

    /**
     * Walks the shown page's cells row by row and returns the first view the operator accepts;
     * currentLayout has to be set.
     */
    public View findItem(Workspace.ItemOperator operator) {
        final CellLayout layout = currentLayout;
        for (int y = 0; y < layout.getCountY(); y++) {
            for (int x = 0; x < layout.getCountX(); x++) {
                final View view = layout.getChildAt(x, y);
                // The "add apps" button is no item of the folder.
                if (view != null && view != currentAddButton
                        && operator.evaluate((ItemInfo) view.getTag(), view, layout)) {
                    return view;
                }
            }
        }
        return null;
    }
}
