/*
 * Declares what an implementing widget must report: icon, preview image, resize mode, spans,
 * minimum spans, layout and label.
 */
package com.soltalor.launcher;

public interface CustomAppWidget {

    public int getIcon();

    public int getPreviewImage();

    public int getResizeMode();

    public int getSpanX();

    public int getSpanY();

    public int getMinSpanX();

    public int getMinSpanY();

    public int getWidgetLayout();

    public String getLabel();

}
