/*
 * Constants for the provider's stored layout: table names, content uris, column names and the
 * coded values stored in some columns. Each CONTENT_URI joins the provider's AUTHORITY with a
 * table name that must equal the name in the provider's CREATE TABLE statements, because the
 * provider reads the table straight from the first path segment. The column constants likewise
 * have to match the schema's column names exactly.
 */
package com.soltalor.launcher;

import android.net.Uri;

/** The launcher's stored layout: the tables of {@link LauncherProvider} and their columns. */
public final class LauncherSettings {
    private LauncherSettings() {
    }

    /** The items on the desktop, the hotseat and in folders. */
    public static final class Favorites {
        public static final String TABLE_NAME = "favorites";
        /**
         * A table uri: queries and deletes on it reach every row unless a selection narrows them.
         */
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + LauncherProvider.AUTHORITY + "/" + TABLE_NAME);

        public static final String _ID = "_id";
        public static final String TITLE = "title";
        public static final String INTENT = "intent";
        public static final String CONTAINER = "container";
        public static final String SCREEN = "screen";
        public static final String CELLX = "cellX";
        public static final String CELLY = "cellY";
        public static final String SPANX = "spanX";
        public static final String SPANY = "spanY";
        public static final String RANK = "rank";
        public static final String ITEM_TYPE = "itemType";
        public static final String APPWIDGET_ID = "appWidgetId";
        /** A widget's provider (flattened component; an own widget's descriptor class). */
        public static final String APPWIDGET_PROVIDER = "appWidgetProvider";
        public static final String ICON_TYPE = "iconType";
        public static final String ICON_PACKAGE = "iconPackage";
        public static final String ICON_RESOURCE = "iconResource";
        public static final String ICON = "icon";

        public static final int CONTAINER_DESKTOP = -100;
        public static final int CONTAINER_HOTSEAT = -101;

        public static final int ITEM_TYPE_APPLICATION = 0;
        public static final int ITEM_TYPE_SHORTCUT = 1;
        public static final int ITEM_TYPE_FOLDER = 2;
        public static final int ITEM_TYPE_APPWIDGET = 4;
        /**
         * The default layout stores its own widgets with this type, a reserved appWidgetId and no
         * provider.
         */
        public static final int ITEM_TYPE_CUSTOM_APPWIDGET = 5;

        public static final int ICON_TYPE_RESOURCE = 0;
        public static final int ICON_TYPE_BITMAP = 1;

        public static Uri getContentUri(long id) {
            return Uri.parse("content://" + LauncherProvider.AUTHORITY + "/" + TABLE_NAME + "/" + id);
        }
    }

    /** The desktop's pages, in order. */
    public static final class WorkspaceScreens {
        public static final String TABLE_NAME = "workspaceScreens";
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + LauncherProvider.AUTHORITY + "/" + TABLE_NAME);
        public static final String _ID = "_id";
        /**
         * The value the pages are ordered by.
         */
        public static final String SCREEN_RANK = "screenRank";
    }
}
