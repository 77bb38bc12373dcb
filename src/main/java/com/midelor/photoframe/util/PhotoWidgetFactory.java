/*
 * Stores and restores per-widget photo settings in a SharedPreferences file opened with
 * MODE_MULTI_PROCESS. Each widget id maps to three keys: the id itself, holding the item list and
 * name joined with bars, then id_uri and id_sourceFile. saveWidgetInfo writes that layout and
 * getPhotoWidgetInfo reads it back.
 */
package com.midelor.photoframe.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoWidgetFactory {

    private static String PREFS_NAME = "rahmen_share_pre";
    private SharedPreferences prefs;

    public PhotoWidgetFactory(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Returns null when the id key is missing or empty, even if the uri or source keys exist.
     */
    public PhotoWidgetInfo getPhotoWidgetInfo(int widgetId){
        String info = prefs.getString("" + widgetId, "");
        Uri uri = Uri.parse(prefs.getString(widgetId + "_uri", ""));
        String sourcePath = prefs.getString(widgetId + "_sourceFile", "");
        if (!info.equals("")) {
            PhotoWidgetInfo mInfo = new PhotoWidgetInfo();
            mInfo.setWidgetId(widgetId);
            mInfo.setUri(uri);
            mInfo.setSourceFile(sourcePath);
            List<String> resultList = new ArrayList<String>();
            // Example: "|a.jpg|b.jpg|Trip" gives cut 12 and name "Trip"; splitting "|a.jpg|b.jpg"
            // yields "", a.jpg, b.jpg, and the loop starts at 1 to drop the empty entry from the
            // leading bar.
            int cut = info.lastIndexOf("|");
            String name = "";
            // With cut 0 the value held only a name after the leading bar, so no item list is set.
            if (cut <= 0)
                name = info.substring(cut + 1);
            else {
                name = info.substring(cut + 1);
                String s = info.substring(0, cut);
                String[] res = s.split("\\|");
                for (int i = 1; i < res.length; i++) {
                    resultList.add(res[i]);
                }
                mInfo.setItemList(resultList);
            }
            mInfo.setName(name);
            return mInfo;
        } else {
            return null;
        }
    }

    public void saveWidgetInfo(PhotoWidgetInfo mInfo){
        String info = "|";
        List<String> list = mInfo.getItemList();
        String name = mInfo.getName();
        int widgetId = mInfo.getWidgetId();
        for (int i = 0; i < list.size(); i++) {
            info += list.get(i) + "|";
        }
        info = info + name;
        SharedPreferences.Editor editor = prefs.edit();
        // Uri and source file are written only when present, so older values under those keys stay
        // in place.
        if (mInfo.getUri() != null)
            editor.putString(widgetId + "_uri", mInfo.getUri().toString());
        if (!TextUtils.isEmpty(mInfo.getSourceFile()))
            editor.putString(widgetId + "_sourceFile", mInfo.getSourceFile());
        // commit writes synchronously, so the values are stored when this method returns.
        editor.putString("" + widgetId, info).commit();
    }
}
