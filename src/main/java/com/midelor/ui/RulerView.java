package com.midelor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.midelor.R;
import com.midelor.Utilities;
import com.midelor.settings.SettingsProvider;

/**
 * The drawer's A-Z ruler: the section letters down the right edge. Touching a letter reports its
 * section; the letters of the sections on screen are drawn highlighted.
 */
public class RulerView extends View {
    /** Told of the section under the finger, and "cancel_ruler" when the finger lifts. */
    public interface OnRulerChangeListener {
        void onRulerChanged(String section);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] sections = new String[0];
    private OnRulerChangeListener listener;
    private final int[] position = new int[2];
    private String rangeStart;
    private String rangeEnd;
    private int textColor;
    private int highlightColor;

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Utilities.pxFromDp(11, getResources().getDisplayMetrics()));
        refreshColors();
    }

    public void setOnRulerChangeListener(OnRulerChangeListener listener) {
        this.listener = listener;
    }

    /** The sections, one letter (or label character) each: "ABC" gives A, B and C. */
    public void setSections(String letters) {
        int n = letters == null ? 0 : letters.codePointCount(0, letters.length());
        sections = new String[n];
        for (int i = 0, offset = 0; i < n; i++) {
            int next = letters.offsetByCodePoints(offset, 1);
            sections[i] = letters.substring(offset, next);
            offset = next;
        }
        invalidate();
    }

    public String[] getSections() {
        return sections;
    }

    /** Where the finger last was on the ruler (x, y in the ruler's coordinates). */
    public int[] getPosition() {
        return position;
    }

    /** The letters from start to end (first letters of the visible items) are highlighted. */
    public void setVisibleRange(String start, String end, boolean animate) {
        rangeStart = start;
        rangeEnd = end;
        invalidate();
    }

    /** Takes the drawer's text colour for its background. */
    public void refreshColors() {
        int background = SettingsProvider.getInt(getContext(), "ui_drawer_background",
                getResources().getColor(R.color.f));
        textColor = Utilities.isDarkColor(background)
                ? SettingsProvider.getInt(getContext(), "ui_drawer_text_color_light", getResources().getColor(R.color.m))
                : SettingsProvider.getInt(getContext(), "ui_drawer_text_color_dark", getResources().getColor(R.color.n));
        highlightColor = SettingsProvider.getInt(getContext(), "ui_drawer_scroller_background_color", 0xFF2196F3);
        invalidate();
    }

    private String sectionAt(float y) {
        if (sections.length == 0 || getHeight() == 0) {
            return null;
        }
        int index = (int) (y * sections.length / getHeight());
        return sections[Math.max(0, Math.min(sections.length - 1, index))];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        position[0] = (int) event.getX();
        position[1] = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                String section = sectionAt(event.getY());
                if (section != null && listener != null) {
                    listener.onRulerChanged(section);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onRulerChanged("cancel_ruler");
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean inRange(String section) {
        if (TextUtils.isEmpty(rangeStart) || TextUtils.isEmpty(section)) {
            return false;
        }
        String s = section.toLowerCase();
        String end = TextUtils.isEmpty(rangeEnd) ? rangeStart : rangeEnd;
        return s.compareTo(rangeStart.toLowerCase()) >= 0 && s.compareTo(end.toLowerCase()) <= 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sections.length == 0) {
            return;
        }
        float step = getHeight() / (float) sections.length;
        for (int i = 0; i < sections.length; i++) {
            paint.setColor(inRange(sections[i]) ? highlightColor : textColor);
            float y = step * i + step / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(sections[i], getWidth() / 2f, y, paint);
        }
    }
}
