/*
 * Makes a floating action button act as a spinner. A click goes either to an external click
 * listener or, when the button is selected, to a ListPopupWindow that shows the adapter's items.
 * Picking an item stores its position, passes the adapter's item to the OnDropDownListener, and
 * dismisses the popup; the dismiss listener then closes a RotatingIconDrawable icon. The button
 * also hides and shows itself as a list scrolls: animateOut and animateIn post runnables that
 * scale it for one fixed host package, or else fade and slide it. The shown flag is the state
 * those calls share, and it stops them from repeating.
 */
package com.midelor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.ViewAnimator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.material.widget.FloatingActionButton;

import drawable.RotatingIconDrawable;

/**
 * Floating action button that opens a drop-down list of items and hides or shows
 * itself depending on the scroll position of a list.
 */
public class FloatingSpinner extends FloatingActionButton implements View.OnClickListener, BaseRecyclerViewFastScrollBar.IGetDraggingThumbState {
    /**
     * Used for measuring items and for looking up the picked item. setFloatSpinnerAdapter also
     * passes it to the popup.
     */
    private ListAdapter adapter;
    /**
     * Stays at AdapterView.INVALID_POSITION (-1) until an item is picked or setSelection is
     * called.
     */
    private int selectedPosition = AdapterView.INVALID_POSITION;
    private OnDropDownListener dropDownListener = null;
    private FloatingSpinner.DropdownPopup dropdownPopup;
    private Rect padding = new Rect();
    /**
     * Used only as the argument to the icon's open and close calls.
     */
    private int dropDownWidth = 300;
    /**
     * Layout dimension from the styled attributes. -2 (wrap content) measures the items, -1 (match
     * parent) fits the button's width, and any other value is used as the width in pixels.
     */
    private int popupWidth;
    private int popupStyleRes;
    private View.OnClickListener clickListener = null;
    /**
     * Created lazily and passed as the parent to getView while measuring, so item layouts can
     * resolve their layout parameters.
     */
    private ViewGroup measureParent;

    @Override
    public void onDraggingThumbStateChanged(RecyclerView recyclerView, boolean dragging) {
        // Needs a LinearLayoutManager; any other layout manager makes this cast fail.
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The button hides once the first visible item is past index 1 and shows again when item 0
        // or 1 is first.
        if ((lm.findFirstVisibleItemPosition() != 0) && (lm.findFirstVisibleItemPosition() != 1)) {
            if (isTargetLauncher() && (lm.findFirstVisibleItemPosition() != 0
                    || lm.findFirstVisibleItemPosition() != 1) && isEnabled()) {
                // For the fixed host package and an enabled button, shown is set first so that
                // animateOut does not return early.
                shown = true;
            }
            animateOut(true);
        } else {
            animateIn(true);
        }
    }

    public int getSelectedItemPosition() {
        return this.selectedPosition;
    }

    @Override
    public void onClick(View view) {
        // An unselected view runs the external click listener if one is set. A selected view, or a
        // click with no listener, toggles the drop-down.
        boolean selected = view.isSelected();
        if ((!selected) && (clickListener != null)) {
            clickListener.onClick(view);
            return;
        }
        toggleDropDown(view);
    }

    public void setFloatSpinnerAdapter(SimpleDropDownAdapter dropDownAdapter) {
        this.adapter = dropDownAdapter;
        // dropdownPopup is created in the constructor, so this works at any time after
        // construction.
        this.dropdownPopup.setAdapter(dropDownAdapter);
    }

    void setNextSelectedPositionInt(int position) {
        this.selectedPosition = position;
    }

    public void setOnDropDownListener(OnDropDownListener listener) {
        this.dropDownListener = listener;
    }

    /**
     * Only records the position and requests a relayout and redraw. The popup applies the position
     * the next time it is shown.
     */
    public void setSelection(int position) {
        setNextSelectedPositionInt(position);
        requestLayout();
        invalidate();
    }

    public void animateOut(boolean animate) {
        if (!shown) {
            return;
        }
        // When animated, shown is cleared at once and the hide runs on a later pass of the message
        // loop. Otherwise the view becomes invisible right away.
        if (animate) {
            shown = false;
            post(hideRunnable);
            return;
        }
        setVisibility(View.INVISIBLE);
    }

    /**
     * Measures up to 15 items around the selection and returns the widest, plus the background's
     * horizontal padding. With selection 3 in 30 items it measures items 3 to 17. With selection
     * 10 in 20 items, end is 20, so the window moves back to start at 5 and still covers 15 items.
     */
    int measureContentWidth(ListAdapter listAdapter, Drawable background) {
        if (listAdapter == null) {
            return 0;
        }
        int viewType = 0;
        View itemView = null;
        int maxWidth = 0;
        // makeMeasureSpec(0, 0) is size 0 in UNSPECIFIED mode, so each item reports its natural
        // width.
        int widthSpec = MeasureSpec.makeMeasureSpec(0, 0);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, 0);
        // A negative selection such as INVALID_POSITION is clamped to 0, so measuring starts at
        // the first item.
        int start = Math.max(0, getSelectedItemPosition());
        int end = Math.min(listAdapter.getCount(), start + 15);
        for (int index = Math.max(0, start - (15 - (end - start))); index < end; index++) {
            int itemViewType = listAdapter.getItemViewType(index);
            // A recycled view is passed back only between items of the same view type. When the
            // type changes, null is passed so the adapter builds a new view.
            if (itemViewType != viewType) {
                viewType = itemViewType;
                itemView = null;
            }
            if (this.measureParent == null) {
                this.measureParent = new FrameLayout(getContext());
            }
            itemView = listAdapter.getView(index, itemView, this.measureParent);
            if (itemView.getLayoutParams() == null) {
                // -2 is WRAP_CONTENT for both dimensions. It is given to item views that come back
                // without layout params.
                itemView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
            }
            itemView.measure(widthSpec, heightSpec);
            maxWidth = Math.max(maxWidth, itemView.getMeasuredWidth());
        }
        if (background != null) {
            // getPadding writes into the padding rect, which is reused across calls.
            background.getPadding(this.padding);
            maxWidth += this.padding.left + this.padding.right;
        }
        return maxWidth;
    }

    /**
     * Mirrors animateOut. For the fixed host package the show is delayed 800 ms; otherwise it is
     * posted. A call without animation just makes the view visible.
     */
    public void animateIn(boolean animate) {
        if (shown) {
            return;
        }
        if (animate) {
            shown = true;
            if (isTargetLauncher()) {
                postDelayed(showRunnable, 800L);
            } else {
                post(showRunnable);
            }
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * The anchor must be set before show(). When the icon is a RotatingIconDrawable, it turns open
     * over dropDownWidth ms; the dismiss listener turns it back.
     */
    public void toggleDropDown(View anchor) {
        if (!dropdownPopup.isShowing()) {
            dropdownPopup.setAnchorView(anchor);
            dropdownPopup.show();
            Drawable imd = getIcon();
            if (imd instanceof RotatingIconDrawable) {
                RotatingIconDrawable animatedIcon = (RotatingIconDrawable) imd;
                animatedIcon.open(dropDownWidth);
            }
        } else {
            dropdownPopup.dismiss();
        }
    }

    public FloatingSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view listens to its own clicks, and clickListener is consulted only from onClick.
        super.setOnClickListener(this);

        Context popupContext = context;
        // Reads the popup width, an optional popup theme and the popup background from the B2
        // styleable. A nonzero theme resource wraps the context so the popup is themed apart from
        // the button.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.B2, defStyleAttr, 0);
        this.popupWidth = typedArray.getLayoutDimension(R.styleable.B2_E2, -2);
        this.popupStyleRes = typedArray.getResourceId(R.styleable.B2_C2, 0);
        if (this.popupStyleRes != 0) {
            popupContext = new ContextThemeWrapper(context, this.popupStyleRes);
        }
        DropdownPopup popup = new DropdownPopup(popupContext, attrs, defStyleAttr);
        popup.setBackgroundDrawable(typedArray.getDrawable(R.styleable.B2_D2));
        // Recycled only after the last read, which is the background drawable.
        typedArray.recycle();
        this.dropdownPopup = popup;
        this.dropdownPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Drawable imd = getIcon();
                if (imd instanceof RotatingIconDrawable) {
                    RotatingIconDrawable animatedIcon = (RotatingIconDrawable) imd;
                    animatedIcon.close(dropDownWidth);
                }
            }
        });
        // Stored for isTargetLauncher, which chooses between scale animations and fade-and-slide
        // ones.
        this.packageName = context.getPackageName();
    }

    /**
     * Field initializers run before the constructor body, so this is true from the start.
     * animateIn and animateOut return early when it already has the value they would set.
     */
    private boolean shown = true;

    public interface OnDropDownListener {
        void onItemSelected(FloatingSpinner spinner, SimpleDropDownAdapter.DropDownItem item);
    }

    private String packageName;

    private boolean isTargetLauncher() {
        return packageName != null && TextUtils.equals(packageName, "com.example.home");
    }

    /**
     * A modal list popup. Item clicks update the spinner's selection and notify its listener
     * before the popup closes.
     */
    private class DropdownPopup extends ListPopupWindow {
        public DropdownPopup(Context context, AttributeSet attrs, int defStyleRes) {
            super(context, attrs, 0, defStyleRes);
            setModal(true);
            // Prompt position 0 is ListPopupWindow.POSITION_PROMPT_ABOVE.
            setPromptPosition(0);
            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    FloatingSpinner.this.setSelection(position);
                    if ((dropDownListener != null) && (adapter != null)) {
                        // The cast needs the adapter's items to be
                        // SimpleDropDownAdapter.DropDownItem objects.
                        dropDownListener.onItemSelected(FloatingSpinner.this, (SimpleDropDownAdapter.DropDownItem) adapter.getItem(position));
                    }
                    // Dismissing runs the spinner's dismiss listener, which closes the rotating
                    // icon.
                    dismiss();
                }
            });
        }

        /**
         * getPaddingLeft and getPaddingRight here are the button's, while getBackground is the
         * popup's. For wrap content, a 200 px button with 16 px padding on each side and items
         * measuring 120 gives max(120, 168) = 168.
         */
        @Override
        public void show() {
            int paddingLeft = getPaddingLeft();
            int contentWidth;
            if (FloatingSpinner.this.popupWidth == -2) {
                int width = FloatingSpinner.this.getWidth();
                int paddingRight = getPaddingRight();
                contentWidth = Math.max(measureContentWidth(FloatingSpinner.this.adapter, getBackground()), width - paddingLeft - paddingRight);
                setContentWidth(contentWidth);
            } else if (FloatingSpinner.this.popupWidth == -1) {
                setContentWidth(FloatingSpinner.this.getWidth() - paddingLeft - getPaddingRight());
            } else {
                contentWidth = FloatingSpinner.this.popupWidth;
                setContentWidth(contentWidth);
            }
            // Input method mode 2 is INPUT_METHOD_NOT_NEEDED, so the popup is placed without
            // regard to the soft keyboard.
            this.setInputMethodMode(2);
            super.show();
            // The list view exists only after super.show(), so single choice mode (1) and the
            // divider are set after it.
            this.getListView().setChoiceMode(1);
            try {
                // If the divider drawable can't be loaded, the list keeps its default divider.
                this.getListView().setDivider(getResources().getDrawable(R.drawable.M));
            } catch (Exception ignored) {}
            // This is ListPopupWindow.setSelection. It marks the spinner's stored position in the
            // list.
            this.setSelection(FloatingSpinner.this.getSelectedItemPosition());
        }
    }

    /**
     * For the fixed host package, scales from 0 to 1 over 300 ms and enables the button at the
     * end. Otherwise fades alpha to 1 and slides back to translation 0 in 100 ms, starting from
     * the current values.
     */
    private Runnable showRunnable = new Runnable() {
        public void run() {
            if (isTargetLauncher()) {
                if (FloatingSpinner.this.getHandler() != null) {
                    // Removes a delayed show or hide still queued for this view.
                    FloatingSpinner.this.removeCallbacks(FloatingSpinner.this.showRunnable);
                    FloatingSpinner.this.removeCallbacks(FloatingSpinner.this.hideRunnable);
                }
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(ObjectAnimator.ofFloat(FloatingSpinner.this, "scaleX", new float[]{0, 1.0f}),
                        ObjectAnimator.ofFloat(FloatingSpinner.this, "scaleY", new float[]{0, 1.0f}));
                animatorSet.setInterpolator(new DecelerateInterpolator(1.0f));
                animatorSet.setDuration(300L);
                animatorSet.start();
                // The listener is added after start(), which still works because the set runs on
                // later frames.
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        FloatingSpinner.this.setEnabled(true);
                    }

                });
            } else {
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(FloatingSpinner.this, ViewAnimator.ALPHA, new float[]{
                        FloatingSpinner.this.getAlpha(), 1.0f});
                ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(FloatingSpinner.this, ViewAnimator
                        .TRANSLATION_Y, new float[]{FloatingSpinner.this.getTranslationY(), 0.0f});
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(new Animator[]{alphaAnimator, translateAnimator});
                animatorSet.setInterpolator(new DecelerateInterpolator(1.0f));
                animatorSet.setDuration(100L);
                animatorSet.start();
            }
        }
    };

    /**
     * For the fixed host package, shrinks to zero scale in 150 ms and disables the button so it
     * takes no clicks while hidden. Otherwise fades to 0 and slides down by its own height in 100
     * ms.
     */
    private Runnable hideRunnable = new Runnable() {
        public void run() {
            if (isTargetLauncher()) {
                if (FloatingSpinner.this.getHandler() != null) {
                    FloatingSpinner.this.removeCallbacks(FloatingSpinner.this.showRunnable);
                    FloatingSpinner.this.removeCallbacks(FloatingSpinner.this.hideRunnable);
                }
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet
                        .playTogether(ObjectAnimator.ofFloat(FloatingSpinner.this, "scaleX", new float[]{1f, 0}), ObjectAnimator.ofFloat(FloatingSpinner.this,
                                "scaleY", new float[]{1f, 0}));
                animatorSet.setDuration(150L);
                animatorSet.start();
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        FloatingSpinner.this.setEnabled(false);
                    }
                });
            } else {
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(FloatingSpinner.this, ViewAnimator
                        .ALPHA, new float[]{FloatingSpinner.this.getAlpha(), 0.0f});
                ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(FloatingSpinner.this, ViewAnimator
                        .TRANSLATION_Y, new float[]{FloatingSpinner.this.getTranslationY(), FloatingSpinner.this.getHeight()});
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(new Animator[]{alphaAnimator, translateAnimator});
                animatorSet.setDuration(100L);
                animatorSet.start();
            }
        }
    };
}
