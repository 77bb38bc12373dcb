/*
 * Acts as a spinner button: a click opens a modal ListPopupWindow showing the adapter's
 * DropDownItems. Picking a row stores its position, reports the item to the OnDropDownListener and
 * closes the popup. A listener given to setOnClickListener takes over clicks unless the view is
 * selected. The popup width comes from a styled dimension: wrap_content measures the items,
 * match_parent uses the view's inner width, and any other value is used as is.
 */
package com.midelor;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

public class SimpleSpinner extends ImageView implements View.OnClickListener {

    private DropdownPopup popup;
    private ListAdapter adapter;
    /**
     * -1 means nothing has been chosen; measureContentWidth then starts its window at row 0.
     */
    private int selectedPosition = -1;
    private Rect backgroundPadding = new Rect();
    private ViewGroup measureParent;
    private int dropDownWidth;
    private OnDropDownListener dropDownListener = null;
    private View.OnClickListener userClickListener = null;
    private int popupThemeResId;

    public SimpleSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setOnClickListener is overridden to store the caller's listener instead, so this super
        // call is what routes clicks to onClick.
        super.setOnClickListener(this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.B2, defStyleAttr, 0);
        dropDownWidth = typedArray.getLayoutDimension(R.styleable.B2_E2, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupThemeResId = typedArray.getResourceId(R.styleable.B2_C2, 0);
        // A nonzero popup theme attribute builds the popup in a themed context; 0 uses the view's
        // own context.
        Context popupContext = popupThemeResId != 0 ? new ContextThemeWrapper(context, popupThemeResId) : context;
        DropdownPopup popup = new DropdownPopup(popupContext, attrs, defStyleAttr);
        com.google.android.material.shape.MaterialShapeDrawable drawable =
                new com.google.android.material.shape.MaterialShapeDrawable();
        drawable.setCornerSize(context.getResources().getDimension(R.dimen.T));
        drawable.setFillColor(ColorStateList.valueOf(-921103));
        popup.setBackgroundDrawable(drawable);
        typedArray.recycle();
        this.popup = popup;
    }

    static OnDropDownListener getDropDownListener(SimpleSpinner view) {
        return view.dropDownListener;
    }

    static int getDropDownWidth(SimpleSpinner view) {
        return view.dropDownWidth;
    }

    static ListAdapter getAdapter(SimpleSpinner view) {
        return view.adapter;
    }

    /**
     * Returns the widest row plus the background's left and right padding, or 0 without an
     * adapter. It measures at most 15 rows around the selection. Example: count 20 and selection
     * 12 give start 12 and end 20, then start becomes 12 - (15 - 8) = 5, so rows 5 to 19 are
     * measured.
     */
    int measureContentWidth(ListAdapter adapter, Drawable background) {
        int maxWidth = 0;
        int count = 0;
        int itemViewType = 0;
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (adapter == null) {
            return 0;
        }
        int start = Math.max(0, getSelectedItemPosition());
        int end = Math.min(adapter.getCount(), start + 15);
        start = Math.max(0, start - (15 - (end - start)));
        int i = start;
        View itemView = null;
        int measuredWidth = maxWidth;
        while (i < end) {
            int positionViewType = adapter.getItemViewType(i);
            // A row view is reused for the next row only while the view type stays the same.
            if (positionViewType != itemViewType) {
                itemView = null;
                itemViewType = positionViewType;
            }
            if (measureParent == null) {
                measureParent = new FrameLayout(getContext());
            }
            itemView = adapter.getView(i, itemView, measureParent);
            if (itemView.getLayoutParams() == null) {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            measuredWidth = Math.max(measuredWidth, itemView.getMeasuredWidth());
            i++;
        }
        if (background != null) {
            background.getPadding(backgroundPadding);
            count = backgroundPadding.left + backgroundPadding.right;
        }
        return measuredWidth + count;
    }

    public void togglePopup(View v) {
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            popup.setAnchorView(v);
            popup.show();
        }
    }

    public int getDropDownCount() {
        if (adapter != null) {
            return adapter.getCount();
        }
        return 0;
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    @Override
    public void onClick(View view) {
        // Being selected, or having no caller listener, makes a click toggle the popup; otherwise
        // only the caller's listener runs.
        if (view.isSelected() || userClickListener == null) {
            togglePopup(view);
        } else {
            userClickListener.onClick(view);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A popup still showing is dismissed once the anchor leaves the window.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    void setNextSelectedPositionInt(int position) {
        selectedPosition = position;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        userClickListener = l;
    }

    public void setOnDropDownListener(OnDropDownListener listener) {
        dropDownListener = listener;
    }

    /**
     * Only stores the position and requests layout and redraw; no listener is called.
     */
    public void setSelection(int position) {
        setNextSelectedPositionInt(position);
        requestLayout();
        invalidate();
    }

    /**
     * The same adapter serves here for measuring and item lookup and in the popup for display.
     */
    public void setSpinnerAdapter(SimpleDropDownAdapter adapter) {
        this.adapter = adapter;
        popup.setAdapter(adapter);
    }

    private class DropdownPopup extends ListPopupWindow {

        public DropdownPopup(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, 0, defStyle);
            setModal(true);
            setPromptPosition(ListPopupWindow.POSITION_PROMPT_ABOVE);
            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View v, int position, long id) {
                    // Stores the selection first and calls the listener only when both listener
                    // and adapter exist, then dismisses the popup.
                    SimpleSpinner.this.setSelection(position);
                    if (getDropDownListener(SimpleSpinner.this) != null && getAdapter(SimpleSpinner.this) != null) {
                        getDropDownListener(SimpleSpinner.this).onDropDownItemSelected(
                            SimpleSpinner.this,
                                (SimpleDropDownAdapter.DropDownItem) getAdapter(SimpleSpinner.this).getItem(position));
                    }
                    dismiss();
                }
            });
        }

        @Override
        public void show() {
            int paddingLeft = SimpleSpinner.this.getPaddingLeft();
            // Example: a view 200 wide with padding 16 per side has a limit of 168. A measured
            // width of 120 widens to 168, while 240 stays at 240.
            if (getDropDownWidth(SimpleSpinner.this) == ViewGroup.LayoutParams.WRAP_CONTENT) {
                int width = SimpleSpinner.this.getWidth();
                int paddingRight = SimpleSpinner.this.getPaddingRight();
                int contentWidth = measureContentWidth(
                    getAdapter(SimpleSpinner.this),
                    getBackground());
                int contentWidthLimit = (width - paddingLeft) - paddingRight;
                if (contentWidth <= contentWidthLimit) {
                    contentWidth = contentWidthLimit;
                }
                setContentWidth(contentWidth);
            } else if (getDropDownWidth(SimpleSpinner.this) == ViewGroup.LayoutParams.MATCH_PARENT) {
                setContentWidth((SimpleSpinner.this.getWidth() - paddingLeft) - SimpleSpinner.this.getPaddingRight());
            } else {
                setContentWidth(getDropDownWidth(SimpleSpinner.this));
            }
            setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
            super.show();
            // The list view exists only after super.show, so the choice mode, divider and
            // selection are set after it.
            getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            try {
                getListView().setDivider(null);
            } catch (Exception e) {

            }
            // This is ListPopupWindow.setSelection, which marks the spinner's stored position in
            // the list.
            setSelection(SimpleSpinner.this.getSelectedItemPosition());
        }
    }

    public interface OnDropDownListener {

        void onDropDownItemSelected(SimpleSpinner view, SimpleDropDownAdapter.DropDownItem dropDownItem);
    }
}
