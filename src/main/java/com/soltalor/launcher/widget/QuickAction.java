/*
 * Shows a popup next to an anchor rectangle, holding a column of action items and, depending on
 * the widget view passed to setupContent, a row or three-column grid of style previews. Callers
 * construct it, fill actionContainer through setupContent and/or addAction, then call show. show
 * measures the content, places it above, below or vertically centred on the anchor, adds a pointer
 * arrow and runs a scale-and-fade animation. Integer-tagged items report through
 * onActionListener.onActionClicked, while style previews and the calendar buttons report a string
 * key through onActionSelected. Back key, outside touches and item clicks close it with a
 * shrinking animation before the window is dismissed.
 */
package com.soltalor.launcher.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.widget.theme.WidgetThemeConfig;
import shape.CornerShapes;

import com.soltalor.launcher.R;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.widget.custom.CalendarLibWrapView;
import com.soltalor.launcher.widget.custom.CalendarTimeWeatherWrapView;
import com.soltalor.launcher.widget.custom.ColorClockWidgetView;
import com.soltalor.launcher.widget.custom.ColorSimpleCalendarWidgetView;
import com.soltalor.launcher.widget.custom.FlowerClockView;
import com.midelor.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup anchored to a view, showing a list of actions and, for some widgets, a list of styles to pick from.
 */
public class QuickAction implements OnClickListener, OnKeyListener, OnTouchListener {
    /**
     * Reused by onTouch for every ACTION_DOWN so no Rect is allocated per touch.
     */
    private final Rect hitRect = new Rect();
    private final Context context;
    private final LayoutInflater inflater;
    protected ViewGroup contentView;
    /**
     * Anchor bounds in the same coordinates as screenWidth/screenHeight; show uses them for both
     * placement and arrow position.
     */
    private final Rect anchorRect;
    private PopupWindow popupWindow;
    private LinearLayout actionContainer;
    private onActionListener listener;
    private View anchorView;
    private Object anchorData;
    /**
     * Display size captured once in the constructor; show clamps the popup horizontally against
     * screenWidth and compares the anchor height with screenHeight.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Minimum distance in pixels kept between the arrow and the popup's left edge; rightEdgeMargin
     * does the same on the right.
     */
    private int leftEdgeMargin = 0;
    private int rightEdgeMargin = 0;
    /**
     * Applied to icons only as addAction builds them, so setTintColor must be called before
     * addAction to have any effect.
     */
    private ColorFilter colorFilter;
    /**
     * Set by applyAnimationStyle during show and read by createDismissAnimator to choose the
     * pivot.
     */
    boolean showAbove = false;

    /**
     * The content view and popup are created here, but the popup stays hidden until show; the rect
     * must already hold the anchor bounds because it is stored, not copied.
     */
    public QuickAction(Context context, Object data, Rect rect, View anchor, onActionListener listener) {
        this.listener = listener;
        anchorRect = rect;
        this.context = context;
        anchorData = data;
        anchorView = anchor;

        final WindowManager window = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        screenWidth = window.getDefaultDisplay().getWidth();
        screenHeight = window.getDefaultDisplay().getHeight();
        inflater = LayoutInflater.from(context);
        contentView = (ViewGroup) inflater.inflate(R.layout.X0, null);
        // The content view gets key and touch listeners so that back presses and touches reach
        // onKey and onTouch.
        contentView.setOnKeyListener(this);
        contentView.setOnTouchListener(this);
        popupWindow = new PopupWindow(contentView);
        actionContainer = contentView.findViewById(R.id.f5);
        final Resources res = context.getResources();
        leftEdgeMargin = res.getDimensionPixelOffset(R.dimen.W);
        rightEdgeMargin = res.getDimensionPixelOffset(R.dimen.X);
    }

    /**
     * Shrinks and fades from the current scale and alpha to zero in 150 ms, so a dismissal that
     * starts mid-show continues smoothly from wherever the show animation reached.
     */
    private AnimatorSet createDismissAnimator() {
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(
                ObjectAnimator.ofFloat(contentView, View.SCALE_X,
                        contentView.getScaleX(), 0f),
                ObjectAnimator.ofFloat(contentView, View.SCALE_Y,
                        contentView.getScaleY(), 0f),
                ObjectAnimator.ofFloat(contentView, View.ALPHA,
                        contentView.getAlpha(), 0));
        animSet.setDuration(150).setInterpolator(new AccelerateInterpolator());
        contentView.setPivotX(contentView.getWidth() >> 1);
        // When the popup sits above the anchor, the pivot is its bottom edge; otherwise it is the
        // top edge. Either way it collapses toward the anchor side.
        contentView.setPivotY(showAbove ? contentView.getHeight() : 0);
        return animSet;
    }

    /**
     * Both this and notifyCalendarClick report an empty type string, so the listener tells them
     * apart only by anchorView and anchorData, not by the key.
     */
    private void notifyTimeWeatherClick(View v) {
        if (listener != null) {
            listener.onActionSelected(QuickAction.this, "", anchorView,
                    anchorData);
        }
    }

    private void notifyCalendarClick(View v) {
        if (listener != null) {
            listener.onActionSelected(QuickAction.this, "", anchorView,
                    anchorData);
        }
    }

    /**
     * Records the side for createDismissAnimator and picks one of two window animation styles;
     * show then resets the style to 0 right after calling this.
     */
    private void applyAnimationStyle(boolean showAbove) {
        this.showAbove = showAbove;
        if (showAbove) {
            popupWindow.setAnimationStyle(R.style.h);
        } else {
            popupWindow.setAnimationStyle(R.style.i);
        }
    }

    /**
     * Adds a white arrow view to contentView pointing at the anchor. arrowX is the anchor centre
     * relative to the popup's left edge, and maxWidth is the popup's measured width.
     */
    private void addArrowView(boolean isDown, int arrowX, int maxWidth) {
        View v = new View(context);
        int mArrowWidth =
                context.getResources().getDimensionPixelSize(R.dimen.t);
        int mArrowHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.quick_action_arrow_height);
        int mArrowOverlap = context.getResources()
                .getDimensionPixelSize(R.dimen.quick_action_arrow_overlap);
        int bottomMargin = context.getResources()
                .getDimensionPixelSize(R.dimen.u);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(mArrowWidth,
                mArrowHeight);
        // Gives each action row the bottom margin; when the arrow points down, the last row is
        // skipped.
        for (int i = 0; i < actionContainer.getChildCount(); i++) {
            if (isDown && i == actionContainer.getChildCount() - 1) {
                // ignore the last one
                continue;
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) actionContainer
                    .getChildAt(i).getLayoutParams();
            lp.bottomMargin = bottomMargin;
        }
        ShapeDrawable shapeDrawable = new ShapeDrawable(CornerShapes.createArrowShape(mArrowWidth, mArrowWidth, isDown));
        shapeDrawable.getPaint().setColor(Color.WHITE);

        v.setBackgroundDrawable(shapeDrawable);

        // The arrow is centred on arrowX and then clamped between the edge margins. Example:
        // arrowX 10 and width 24 give -2, which the max raises to leftEdgeMargin. With maxWidth
        // 400, rightEdgeMargin 16 and arrowX 395, the left edge becomes 400-16-24=360.
        int arrowLeft = arrowX - (mArrowWidth / 2);
        arrowLeft = Math.max(leftEdgeMargin, arrowLeft);
        if (arrowLeft + mArrowWidth > maxWidth - rightEdgeMargin) {
            arrowLeft = maxWidth - rightEdgeMargin - mArrowWidth;
        }
        param.leftMargin = arrowLeft;
        param.width = mArrowWidth;
        param.height = mArrowHeight;
        // A downward arrow is inserted at child position 1, after the first existing child; an
        // upward one goes to position 0, above everything.
        int index = isDown ? 1 : 0;
        contentView.addView(v, index, param);
    }

    /**
     * Scale is zeroed first so nothing shows during the 30 ms start delay; the animators then run
     * scale from 0.5 to 1 and alpha from 0 to 1 over 150 ms.
     */
    private AnimatorSet createShowAnimator() {
        AnimatorSet animSet = new AnimatorSet();
        contentView.setScaleX(0);
        contentView.setScaleY(0);
        animSet.playTogether(
                ObjectAnimator.ofFloat(contentView, View.SCALE_X,
                        0.5f, 1f),
                ObjectAnimator.ofFloat(contentView, View.SCALE_Y,
                        0.5f, 1f),
                ObjectAnimator.ofFloat(contentView, View.ALPHA,
                        0, 1f));
        animSet.setDuration(150).setStartDelay(30);
        animSet.setInterpolator(new AccelerateInterpolator());
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        return animSet;
    }

    /**
     * Inflates the shared action layout into actionContainer and configures the style picker
     * according to the concrete class of view. This must run before show, because show measures
     * whatever is in contentView at that moment.
     */
    public void setupContent(View view) {
        inflater.inflate(R.layout.I, actionContainer, true);

        View wtView = actionContainer.findViewById(R.id.R5);
        View wcView = actionContainer.findViewById(R.id.T5);
        View wbView = actionContainer.findViewById(R.id.U5);
        View wrView = actionContainer.findViewById(R.id.V5);
        View wnView = actionContainer.findViewById(R.id.W5);
        View wyView = actionContainer.findViewById(R.id.X5);
        View wggView = actionContainer.findViewById(R.id.Y5);
        View wbbView = actionContainer.findViewById(R.id.Z5);
        View wwView = actionContainer.findViewById(R.id.a6);
        View wkView = actionContainer.findViewById(R.id.S5);

        // Each of these views is tagged with its index 0 to 9 below and wired to onClick at the
        // end of the method, so a click reports that index as the actionId.
        List<View> actionList = new ArrayList<>();
        actionList.add(wtView);
        actionList.add(wcView);
        actionList.add(wbView);
        actionList.add(wrView);
        actionList.add(wnView);
        actionList.add(wyView);
        actionList.add(wggView);
        actionList.add(wbbView);
        actionList.add(wwView);
        actionList.add(wkView);

        wtView.setTag(0);
        wcView.setTag(1);
        wbView.setTag(2);
        wrView.setTag(3);
        wnView.setTag(4);
        wyView.setTag(5);
        wggView.setTag(6);
        wbbView.setTag(7);
        wwView.setTag(8);
        wkView.setTag(9);
        // typeData and typeKeys are parallel lists: the preview at index i reports typeKeys[i]
        // when clicked, so every branch must add the same number of entries in the same order. For
        // views matching no branch, both stay empty and the adapter shows nothing.
        final List<Drawable> typeData = new ArrayList<>();
        final List<String> typeKeys = new ArrayList<>();
        RecyclerView rv = actionContainer.findViewById(R.id.p5);
        boolean needGrid = false;
        // Clock and simple-calendar widgets each get three previews, taken from the current widget
        // theme with a bundled drawable as fallback, shown in the horizontal list.
        if (view instanceof ColorClockWidgetView) {
            typeData.add(WidgetThemeConfig.Companion.loadThemeDrawable(context, "color_clock_preview_1", R.drawable.r4));
            typeData.add(WidgetThemeConfig.Companion.loadThemeDrawable(context, "color_clock_preview_2", R.drawable.s4));
            typeData.add(WidgetThemeConfig.Companion.loadThemeDrawable(context, "color_clock_preview_3", R.drawable.t4));
            typeKeys.add("clock_1");
            typeKeys.add("clock_2");
            typeKeys.add("clock_3");
        } else if (view instanceof ColorSimpleCalendarWidgetView) {
            typeData.add(WidgetThemeConfig.Companion.loadThemeDrawable(context, "color_calendar_preview_1", R.drawable.o4));
            typeData.add(WidgetThemeConfig.Companion.loadThemeDrawable(context, "color_calendar_preview_2", R.drawable.p4));
            typeData.add(WidgetThemeConfig.Companion.loadThemeDrawable(context, "color_calendar_preview_3", R.drawable.q4));
            typeKeys.add("calendar_1");
            typeKeys.add("calendar_2");
            typeKeys.add("calendar_3");
        } else if (view instanceof FlowerClockView) {
            View timeHourView = actionContainer.findViewById(R.id.Q5);
            if (timeHourView != null) {
                timeHourView.setVisibility(View.GONE);
            }
            View fcv = actionContainer.findViewById(R.id.p0);
            if (fcv != null) {
                fcv.setVisibility(View.GONE);
            }
            needGrid = true;
            typeData.add(context.getResources().getDrawable(R.drawable.X));
            typeData.add(context.getResources().getDrawable(R.drawable.b0));
            typeData.add(context.getResources().getDrawable(R.drawable.J0));
            typeData.add(context.getResources().getDrawable(R.drawable.O0));
            typeData.add(context.getResources().getDrawable(R.drawable.S0));
            typeData.add(context.getResources().getDrawable(R.drawable.W0));
            typeData.add(context.getResources().getDrawable(R.drawable.u0));
            typeData.add(context.getResources().getDrawable(R.drawable.z0));
            typeData.add(context.getResources().getDrawable(R.drawable.E0));
            typeData.add(context.getResources().getDrawable(R.drawable.g0));
            typeData.add(context.getResources().getDrawable(R.drawable.l0));
            typeData.add(context.getResources().getDrawable(R.drawable.p0));
            typeKeys.add("clock_theme_key_blue_black");
            typeKeys.add("clock_theme_key_embroider_lining");
            typeKeys.add("clock_theme_flower_lining");
            typeKeys.add("clock_theme_key_pink_ink");

            typeKeys.add("clock_theme_key_purple_ink");
            typeKeys.add("clock_theme_key_yellow_black");

            typeKeys.add("clock_theme_key_flower_7");
            typeKeys.add("clock_theme_key_flower_8");
            typeKeys.add("clock_theme_key_flower_9");
            typeKeys.add("clock_theme_key_flower_10");
            typeKeys.add("clock_theme_key_flower_11");
            typeKeys.add("clock_theme_key_flower_12");

        } else if (view instanceof CalendarTimeWeatherWrapView) {
            View timeHourView = actionContainer.findViewById(R.id.Q5);
            if (timeHourView != null) {
                timeHourView.setVisibility(View.GONE);
            }
            View fcv = actionContainer.findViewById(R.id.p0);
            if (fcv != null) {
                fcv.setVisibility(View.GONE);
            }
            ViewGroup calendarTimeWeatherWrapper = actionContainer.findViewById(R.id.k5);
            if (calendarTimeWeatherWrapper != null) {
                ViewGroup.LayoutParams lp = calendarTimeWeatherWrapper.getLayoutParams();
                lp.width = ScreenUtils.INSTANCE.dpToPx(280);
                LayoutInflater.from(context).inflate(R.layout.w, calendarTimeWeatherWrapper, true);
                View tbtn = calendarTimeWeatherWrapper.findViewById(R.id.i0);
                tbtn.setOnClickListener(v -> notifyTimeWeatherClick(v));
            }
            rv.setVisibility(View.GONE);
        } else if (view instanceof CalendarLibWrapView) {
            View timeHourView = actionContainer.findViewById(R.id.Q5);
            if (timeHourView != null) {
                timeHourView.setVisibility(View.GONE);
            }
            View fcv = actionContainer.findViewById(R.id.p0);
            if (fcv != null) {
                fcv.setVisibility(View.GONE);
            }
            ViewGroup calendarTimeWeatherWrapper = actionContainer.findViewById(R.id.k5);
            if (calendarTimeWeatherWrapper != null) {
                LayoutInflater.from(context).inflate(R.layout.q, calendarTimeWeatherWrapper, true);
                View tbtn = calendarTimeWeatherWrapper.findViewById(R.id.i0);
                ViewGroup.LayoutParams lp = calendarTimeWeatherWrapper.getLayoutParams();
                lp.width = ScreenUtils.INSTANCE.dpToPx(280);
                tbtn.setOnClickListener(v -> notifyCalendarClick(v));
            }
            rv.setVisibility(View.GONE);
        }
        // itemWidth is captured by the adapter below, so every preview icon is sized square to it.
        final int itemWidth;
        if (needGrid) {
            // Grid sizing uses three items plus four gaps of space. Example: if
            // screenWidthPercent(82) returns 900 and space is 16, then itemWidth 300, width 964
            // and height 960, which is about three rows plus a little.
            int space = Utilities.pxFromDp(8f, context.getResources().getDisplayMetrics());
            ViewGroup.LayoutParams lp = rv.getLayoutParams();
            itemWidth = ScreenUtils.INSTANCE.screenWidthPercent(82) / 3;
            lp.width = itemWidth * 3 + space * 4;
            lp.height = (int) (3.2 * itemWidth);
            rv.setLayoutManager(new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false));
            ViewGroup calendarTimeWeatherWrapper = actionContainer.findViewById(R.id.k5);
            if (calendarTimeWeatherWrapper != null) {
                ViewGroup.LayoutParams ctwl = calendarTimeWeatherWrapper.getLayoutParams();
                ctwl.width = lp.width;
                ctwl.height = (int) (itemWidth * 3.2f);
            }
            final int allSpace = space * 4;
            final int itemSpace = allSpace / 3;

            // Example with space 16: allSpace 64 and itemSpace 21 give left offsets of 16, 11 and
            // 6 for columns 0, 1 and 2.
            RecyclerView.ItemDecoration id = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
                        state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    int p = parent.getChildAdapterPosition(view);
                    int mod = p % 3;
                    // spread the horizontal spacing evenly over the three columns
                    outRect.left = space - (itemSpace - space) * mod;
                }
            };
            rv.addItemDecoration(id);
        } else {
            // Non-grid styles use a horizontal list of 60 dp icons, each offset by 12 dp on its
            // left and top.
            itemWidth = Utilities.pxFromDp(60f, context.getResources().getDisplayMetrics());
            int space = Utilities.pxFromDp(12f, context.getResources().getDisplayMetrics());
            rv.setLayoutManager(new LinearLayoutManager(context, GridLayoutManager.HORIZONTAL, false));
            RecyclerView.ItemDecoration id = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
                        state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.left = space;
                    outRect.top = space;
                }
            };
            rv.addItemDecoration(id);
        }
        // Clicks read the holder's current binding position rather than the bound position, so the
        // reported key stays correct if the list shifts. Choosing a style does not dismiss the
        // popup.
        rv.setAdapter(new RecyclerView.Adapter<TypeHolder>() {
            @Override
            public void onBindViewHolder(@NonNull TypeHolder holder, final int position) {
                holder.icon.setImageDrawable(typeData.get(position));
                ViewGroup.LayoutParams lp = holder.icon.getLayoutParams();
                lp.width = lp.height = itemWidth;
                holder.icon.setLayoutParams(lp);
                holder.icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                             listener.onActionSelected(QuickAction.this, typeKeys.get(holder
                             .getBindingAdapterPosition()),
                             anchorView,
                             anchorData);
                        }
                    }
                });

            }

            @Override
            public @NonNull
            TypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.J, parent,
                        false);

                return new TypeHolder(imageView);
            }

            @Override
            public int getItemCount() {
                return typeData.size();
            }
        });
        // Only the ten shared-layout views are wired here; items added later by addAction wire
        // themselves.
        for (View v : actionList)
            v.setOnClickListener(this);
    }

    /**
     * Add action item
     *
     * @param actionId  - actionId of newly added item
     * @param iconId    resource Id of icon to use
     * @param textResId Text resource Id
     */
    public void addAction(int actionId, int iconId, int textResId) {
        // Any failure while inflating or building the row is swallowed, and the item is simply not
        // added.
        try {
            ViewGroup item = (ViewGroup) inflater.inflate(R.layout.Y0, actionContainer, false);
            TextView tv = item.findViewById(R.id.w0);
            tv.setTag(actionId);
            tv.setFocusable(true);
            tv.setText(textResId);
            tv.setOnClickListener(this);
            View iconContainer = item.findViewById(R.id.x0);
            Drawable icon;
            // Vector loading is tried first, with a general resource lookup as fallback; if both
            // fail or iconId is 0, the icon container keeps its layout background.
            if (iconId != 0) {
                try {
                    icon = VectorDrawableCompat.create(context.getResources(), iconId, null);
                } catch (Exception e) {
                    try {
                        icon = ResourcesCompat.getDrawable(context.getResources(), iconId, null);
                    } catch (Exception e2) {
                        icon = null;
                    }
                }
            } else {
                icon = null;
            }
            if (icon != null) {
                // When INSET_QUICK_ACTION_ICONS is set, the icon is inset by R.dimen.Y on every side.
                if (Utilities.INSET_QUICK_ACTION_ICONS) {
                    int padding = (int) context.getResources().getDimension(R.dimen.Y);
                    icon = new InsetDrawable(icon, padding, padding, padding, padding);
                }
                if (colorFilter != null) {
                    icon.setColorFilter(colorFilter);
                } else {
                    icon.setColorFilter(null);
                }
                // The resource background is layered under the icon, so the tint affects only the
                // icon.
                Drawable bg = ResourcesCompat.getDrawable(context.getResources(), R.drawable.b4, null);
                Drawable[] list = new Drawable[]{
                        bg, icon
                };
                LayerDrawable layerDrawable = new LayerDrawable(list);
                iconContainer.setBackgroundDrawable(layerDrawable);
            }
            actionContainer.addView(item);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Dismisses with the closing animation and also reports actionId 100 to onActionClicked; onKey
     * and onTouch use this path.
     */
    public void dismiss2() {
        dismissAndNotify(false);
    }

    /**
     * The listener is notified immediately, while the popup is still animating and isShowing still
     * returns true.
     */
    public void dismissAndNotify(boolean accelerate) {
        dismissAnimated(accelerate);
        if (listener != null) {
            listener.onActionClicked(this, 100, anchorView, anchorData);
        }
    }

    public void hide() {
        dismissAnimated(false);
    }

    /**
     * Does nothing if the popup is not showing. Otherwise the window closes only when the 150 ms
     * animation ends, and calling again during that time starts another animator from the current
     * scale.
     */
    public void dismissAnimated(boolean accelerate) {
        if (!isShowing()) {
            return;
        }

        AnimatorSet animator = createDismissAnimator();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                popupWindow.dismiss();
            }
        });
        animator.start();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * The popup starts closing before the tag is checked; views without an Integer tag close it
     * without notifying the listener.
     */
    @Override
    public void onClick(View v) {
        hide();
        Object tag = v.getTag();
        int actionId = 0;
        if (tag instanceof Integer) {
            actionId = (Integer) tag;
        } else {
            return;
        }
        if (listener != null) {
            listener.onActionClicked(this, actionId, anchorView,
                    anchorData);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-up half of the back press is acted on, and the down half is not consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isShowing()) {
                dismiss2();
            }
            // Back is consumed even when the popup is already hidden.
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // As the window's touch interceptor, this dismisses and consumes a press that lands
        // outside the content view's hit rectangle; touches inside pass through to the items.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            contentView.getHitRect(hitRect);
            if (isShowing() && !(hitRect.contains(x, y))) {
                dismiss2();
                return true;
            }
        }
        return false;
    }

    protected void onPreShow() {
    }

    /**
     * Configures a focusable, wrap-content window so it receives the back key through onKey and
     * closes on outside touches; onPreShow runs first as a hook for subclasses.
     */
    protected void prepareWindow() {
        if (contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        onPreShow();
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * White means no tint; any other colour is drawn over the icon's opaque pixels with SRC_ATOP.
     */
    public void setTintColor(int color) {
        if (color == Color.WHITE) {
            colorFilter = null;
        } else {
            colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void show() {
        // A popup that is already on screen is left where it is.
        if (isShowing()) {
            return;
        }
        // Measuring before showing provides popupWidth and popupHeight, which the placement below
        // depends on.
        prepareWindow();
        boolean onTop;
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setFocusableInTouchMode(true);
        contentView.setFocusable(true);
        contentView.requestFocus();
        int popupHeight = contentView.getMeasuredHeight();
        int popupWidth = contentView.getMeasuredWidth();
        // The popup is centred on the anchor and then clamped to the screen. Example: screen 1080,
        // width 400 and anchor centre 1000 give 800, but 1000+200 exceeds 1080, so the left edge
        // becomes 680.
        int popupLeftX = anchorRect.centerX()
                - (popupWidth / 2);
        int popupTopY = 0;
        if (popupWidth > screenWidth) {
            popupLeftX = 0;
        }
        if (anchorRect.centerX() + popupWidth / 2 > screenWidth) {
            popupLeftX = screenWidth - popupWidth;
        }
        if (popupLeftX < 0) {
            popupLeftX = 0;
        }

        // A very tall anchor is treated specially: with screen 2340 and anchor height 2000, the
        // ratio 0.85 exceeds 0.8, so the popup is centred vertically on the anchor and its arrow
        // points up.
        boolean isVCenter = (anchorRect.height() / (float) screenHeight > 0.8f);
        if (isVCenter) {
            popupTopY = anchorRect.centerY() - (popupHeight/2);
            onTop = false;
        } else {
            // If there is more room above the anchor than the popup's height, the popup goes
            // above; otherwise it goes directly below the anchor's bottom edge.
            if (anchorRect.top > popupHeight) {
                onTop = true;
                popupTopY = anchorRect.top - popupHeight;
            } else {
                onTop = false;
                popupTopY = anchorRect.bottom;
            }
        }
        // The arrow position is passed relative to the popup's left edge, so clamping popupLeftX
        // still leaves the arrow over the anchor centre.
        this.addArrowView(onTop, (anchorRect.centerX() - popupLeftX),
                popupWidth);
        applyAnimationStyle(onTop);
        popupWindow.setAnimationStyle(0);
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
                popupLeftX, popupTopY);
        Animator animator = createShowAnimator();
        // The pivot matches the chosen side, so the popup grows out from the edge nearest the
        // anchor.
        contentView.setPivotX(popupWidth >> 1);
        contentView.setPivotY(onTop ? popupHeight : 0);

        animator.start();

        // The touch interceptor is installed after showing, so outside presses reach onTouch and
        // close the popup.
        popupWindow.setTouchInterceptor(this);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    public interface IQuickActionId {
    }

    /**
     * Holds a single preview ImageView; the adapter sizes it and attaches its click listener on
     * each bind.
     */
    static class TypeHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        public TypeHolder(@NonNull ImageView imageView) {
            super(imageView);
            icon = imageView;
        }
    }

    /**
     * onActionSelected carries a string style key, which is empty from the calendar panels;
     * onActionClicked carries an integer tag or 100 from a dismissal.
     */
    public interface onActionListener {

        void onActionSelected(QuickAction quickAction,
                              String type, View widget, Object data);

        void onActionClicked(QuickAction quickAction,
                             int actionId, View widget, Object data);
    }


}
