package com.midelor.photoframe.util;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * One photo-frame widget as PhotoWidgetFactory stores it: its id, frame type (name), the cropped
 * photo files shown in the frame (itemList) and the source photo they were cut from.
 */
public class PhotoWidgetInfo {
    private int widgetId;
    private Uri uri;
    private String sourceFile;
    private List<String> itemList = new ArrayList<>();
    private String name;

    public int getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getSourceFile() {
        return sourceFile;
    }

    public void setSourceFile(String sourceFile) {
        this.sourceFile = sourceFile;
    }

    public List<String> getItemList() {
        return itemList;
    }

    public void setItemList(List<String> itemList) {
        this.itemList = itemList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
