package com.midelor;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.midelor.settings.SettingsProvider;

import java.util.ArrayList;

/**
 * The fast-scroll thumb at the right edge of a BaseRecyclerView: it shows where the list is, and
 * dragging it scrolls the list to the same fraction of its length.
 */
public class BaseRecyclerViewFastScrollBar {
    /** A list item that is highlighted while the thumb is dragged over its section. */
    public interface FastScrollFocusable {
        void setFastScrollFocused(boolean focused, boolean animated);
    }

    /** Told when the thumb starts or stops being dragged. */
    public interface IGetDraggingThumbState {
        void onDraggingThumbStateChanged(RecyclerView recyclerView, boolean isDragging);
    }

    private final BaseRecyclerView recyclerView;
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int thumbWidth;
    private final int thumbHeight;
    private final int touchInset;
    private final Rect thumbBounds = new Rect();
    private final ArrayList<IGetDraggingThumbState> listeners = new ArrayList<>();
    private int thumbOffsetY;
    private boolean draggingThumb;
    private int touchOffset;
    /** The list placed the thumb itself (setThumbOffset); it is then not computed from the scroll. */
    private boolean offsetSet;

    public BaseRecyclerViewFastScrollBar(BaseRecyclerView recyclerView, Resources res) {
        this.recyclerView = recyclerView;
        float density = res.getDisplayMetrics().density;
        thumbWidth = (int) (4 * density);
        thumbHeight = (int) (48 * density);
        touchInset = (int) (-24 * density);
        refreshColors();
    }

    /** Reads the scroller colour the drawer settings keep ("ui_drawer_scroller_background_color"). */
    public void refreshColors() {
        int color = SettingsProvider.getInt(recyclerView.getContext(),
                "ui_drawer_scroller_background_color", 0xFF2196F3);
        thumbPaint.setColor(color);
        trackPaint.setColor(color);
        trackPaint.setAlpha(30);
        recyclerView.invalidate();
    }

    public void addDraggingListener(IGetDraggingThumbState listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public int getThumbMaxWidth() {
        return thumbWidth;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    /** Moves the thumb's top-left to (x, y); -1, -1 hides it. */
    public void setThumbOffset(int x, int y) {
        offsetSet = true;
        thumbOffsetY = y;
        thumbBounds.set(x, y, x + thumbWidth, y + thumbHeight);
        recyclerView.invalidate();
    }

    public boolean isDraggingThumb() {
        return draggingThumb;
    }

    /** Places the thumb for the list's current scroll position. */
    public void updateThumbPosition() {
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        int track = recyclerView.getHeight() - thumbHeight;
        thumbOffsetY = range <= 0 ? 0
                : (int) ((long) track * recyclerView.computeVerticalScrollOffset() / range);
        int left = recyclerView.getWidth() - thumbWidth;
        thumbBounds.set(left, thumbOffsetY, left + thumbWidth, thumbOffsetY + thumbHeight);
    }

    /** Whether (x, y) (in the list's coordinates) lies on or near the thumb. */
    public boolean isNearThumb(int x, int y) {
        Rect near = new Rect(thumbBounds);
        near.inset(touchInset, touchInset);
        return near.contains(x, y);
    }

    /** Takes a touch that starts on the thumb; returns whether the thumb is being dragged. */
    public boolean handleTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (recyclerView.computeVerticalScrollRange() > recyclerView.getHeight()
                        && isNearThumb(x, y)) {
                    touchOffset = y - thumbOffsetY;
                    setDragging(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (draggingThumb) {
                    int track = Math.max(1, recyclerView.getHeight() - thumbHeight);
                    float fraction = Math.max(0f, Math.min(1f, (y - touchOffset) / (float) track));
                    recyclerView.scrollToPositionAtProgress(fraction);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (draggingThumb) {
                    setDragging(false);
                }
                break;
        }
        return draggingThumb;
    }

    private void setDragging(boolean dragging) {
        draggingThumb = dragging;
        for (IGetDraggingThumbState listener : listeners) {
            listener.onDraggingThumbStateChanged(recyclerView, dragging);
        }
        recyclerView.invalidate();
    }

    public void draw(Canvas canvas) {
        if (recyclerView.computeVerticalScrollRange() <= recyclerView.getHeight()) {
            return;
        }
        if (!offsetSet) {
            updateThumbPosition();
        } else if (thumbBounds.left < 0 || thumbBounds.top < 0) {
            return;
        }
        canvas.drawRect(thumbBounds.left, 0, thumbBounds.right, recyclerView.getHeight(), trackPaint);
        canvas.drawRect(thumbBounds, thumbPaint);
    }
}
