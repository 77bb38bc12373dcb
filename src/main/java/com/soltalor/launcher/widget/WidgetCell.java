package com.soltalor.launcher.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltalor.launcher.LauncherAppWidgetProviderInfo;
import com.soltalor.launcher.R;
import com.soltalor.launcher.WidgetPreviewLoader;
import com.soltalor.launcher.compat.AppWidgetManagerCompat;

/**
 * One entry of the widget list: the widget's (or shortcut's) picture, name and size in cells.
 * The picture is loaded by ensurePreview once the entry is bound.
 */
public class WidgetCell extends LinearLayout {
    /** The entry's width and height in pixels (a square). */
    public int cellSize;

    private ImageView preview;
    private TextView name;
    private TextView dims;
    private LauncherAppWidgetProviderInfo widgetInfo;
    private ResolveInfo shortcutInfo;
    private PackageManager packageManager;
    private WidgetPreviewLoader loader;

    public WidgetCell(Context context) {
        this(context, null);
    }

    public WidgetCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cellSize = getResources().getDimensionPixelSize(R.dimen.widget_cell_size);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        preview = findViewById(R.id.widget_preview);
        name = findViewById(R.id.widget_name);
        dims = findViewById(R.id.widget_dims);
    }

    public void applyFromAppWidgetProviderInfo(LauncherAppWidgetProviderInfo info,
            WidgetPreviewLoader loader) {
        widgetInfo = info;
        shortcutInfo = null;
        this.loader = loader;
        name.setText(AppWidgetManagerCompat.getInstance(getContext()).loadLabel(info));
        dims.setText(getContext().getString(R.string.widget_dims_format, info.spanX, info.spanY));
        dims.setVisibility(VISIBLE);
        setContentDescription(name.getText());
    }

    public void applyFromResolveInfo(PackageManager pm, ResolveInfo info, WidgetPreviewLoader loader) {
        shortcutInfo = info;
        widgetInfo = null;
        packageManager = pm;
        this.loader = loader;
        name.setText(info.loadLabel(pm));
        dims.setText(getContext().getString(R.string.widget_dims_format, 1, 1));
        dims.setVisibility(VISIBLE);
        setContentDescription(name.getText());
    }

    /** Shows the picture of the entry applied last. */
    public void ensurePreview() {
        if (loader == null) {
            return;
        }
        Bitmap bitmap = null;
        if (widgetInfo != null) {
            bitmap = loader.getPreview(widgetInfo, cellSize);
        } else if (shortcutInfo != null) {
            bitmap = loader.getPreview(packageManager, shortcutInfo, cellSize);
        }
        preview.setImageBitmap(bitmap);
    }

    /** The entry is recycled: its picture and texts go. */
    public void clear() {
        preview.setImageDrawable(null);
        name.setText(null);
        dims.setText(null);
        widgetInfo = null;
        shortcutInfo = null;
    }

    /** The picture shown, for the drag that picks the entry up. */
    public ImageView getWidgetPreview() {
        return preview;
    }
}
