/*
 * Stores the launcher's layout in an SQLite database and serves it through content uris. Each
 * query, insert, update and delete turns its uri into a Target (a table, plus the row id folded
 * into the selection for a one-row uri) and runs it on the helper's database. Insert, update and
 * delete then tell observers of that uri when rows changed, and query registers its cursor on the
 * same uri. The static helpers reset or fill the layout through the content resolver, so their
 * writes pass through the same methods and notifications. The helper is set in onCreate, which has
 * to run before any of these calls.
 */
package com.soltalor.launcher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the launcher's layout in launcher.db: table favorites (the items) and table
 * workspaceScreens (the desktop pages). A uri names a table, "content://AUTHORITY/table", or
 * one row of it, "content://AUTHORITY/table/id".
 */
public class LauncherProvider extends ContentProvider {
    public static final String AUTHORITY = "com.soltalor.launcher.settings";
    static final String DATABASE_NAME = "launcher.db";

    /**
     * Set in onCreate; the database file is opened on the first getReadableDatabase or
     * getWritableDatabase call, not here.
     */
    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Version 2: a fresh install gets onCreate's schema, which already has
            // appWidgetProvider, while a version-1 database gets that column through onUpgrade.
            super(context, DATABASE_NAME, null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The defaults mean a row inserted without rank gets 0 and one without appWidgetId
            // gets -1.
            db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT,"
                    + " container INTEGER, screen INTEGER, cellX INTEGER, cellY INTEGER,"
                    + " spanX INTEGER, spanY INTEGER, rank INTEGER NOT NULL DEFAULT 0,"
                    + " itemType INTEGER, appWidgetId INTEGER NOT NULL DEFAULT -1,"
                    + " appWidgetProvider TEXT,"
                    + " iconType INTEGER, iconPackage TEXT, iconResource TEXT, icon BLOB)");
            db.execSQL("CREATE TABLE workspaceScreens (_id INTEGER PRIMARY KEY,"
                    + " screenRank INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading from version 1 adds appWidgetProvider, and existing rows get null in it;
            // the check keeps a version-2 database from adding the column twice.
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE favorites ADD COLUMN appWidgetProvider TEXT");
            }
        }
    }

    /** The table and the row selection a uri names. */
    private static final class Target {
        final String table;
        final String where;
        final String[] args;

        Target(Uri uri, String where, String[] args) {
            // The first path segment is used as the table name as it stands.
            table = uri.getPathSegments().get(0);
            if (uri.getPathSegments().size() > 1) {
                // For a one-row uri the id is bound as the first argument and the caller's
                // selection is wrapped in parentheses, so an OR inside it cannot widen the match.
                // Example: .../favorites/7 with "screen=? OR screen=?" and {"0","1"} gives "_id=?
                // AND (screen=? OR screen=?)" with {"7","0","1"}.
                this.where = "_id=?" + (where == null || where.isEmpty() ? "" : " AND (" + where + ")");
                // One slot longer than the caller's arguments for the id; null arguments count as
                // none.
                String[] all = new String[(args == null ? 0 : args.length) + 1];
                all[0] = uri.getPathSegments().get(1);
                if (args != null) {
                    System.arraycopy(args, 0, all, 1, args.length);
                }
                this.args = all;
            } else {
                // A table uri passes the selection unchanged, so a null selection matches every
                // row.
                this.where = where;
                this.args = args;
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Target target = new Target(uri, selection, selectionArgs);
        Cursor cursor = helper.getReadableDatabase().query(target.table, projection,
                target.where, target.args, null, null, sortOrder);
        // Lets the cursor's observers hear notifyChange calls made on this uri by the write
        // methods below.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        Target target = new Target(uri, null, null);
        // Example: .../favorites/7 gives "vnd.android.cursor.item/favorites", and .../favorites
        // gives "vnd.android.cursor.dir/favorites".
        return (uri.getPathSegments().size() > 1 ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/")
                + target.table;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the table is used, so an id in the uri is ignored on insert.
        Target target = new Target(uri, null, null);
        // CONFLICT_REPLACE means values carrying an _id that already exists replace that row
        // instead of failing. Without an _id, SQLite assigns a new one.
        long id = helper.getWritableDatabase().insertWithOnConflict(target.table, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        // A negative id means the insert failed; null is returned and no observer is told.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The returned uri is built from AUTHORITY and the table rather than from the given uri,
        // so it names the new row, e.g. .../favorites/12.
        return Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY + "/" + target.table),
                Long.toString(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = new Target(uri, selection, selectionArgs);
        int count = helper.getWritableDatabase().delete(target.table, target.where, target.args);
        // Observers are told only when rows were removed, so a delete matching nothing wakes no
        // one.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = new Target(uri, selection, selectionArgs);
        int count = helper.getWritableDatabase().update(target.table, values, target.where,
                target.args);
        // Same rule as delete: an update that changes no row sends no notification.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Empties the stored layout (restore defaults). With deleteScreens the desktop pages go too.
     */
    public static void resetData(Context context, boolean deleteScreens) {
        // A null selection on the table uri removes every row, and going through the resolver
        // notifies the provider's observers.
        context.getContentResolver().delete(LauncherSettings.Favorites.CONTENT_URI, null, null);
        if (deleteScreens) {
            context.getContentResolver().delete(LauncherSettings.WorkspaceScreens.CONTENT_URI,
                    null, null);
        }
    }

    /**
     * Stores the default layout: page 0 with the own widgets that are stored by a reserved id
     * and no provider, the weather widget (4x2, at the top) and the memory-boost widget below it.
     */
    static void loadDefaultFavorites(Context context) {
        // Runs before the inserts, which place both widgets on screen 0.
        LauncherModel.addScreenToDatabase(0);
        // Each row is {appWidgetId, cellX, cellY, spanX, spanY}. The weather widget at (0,0) spans
        // 4 by 2, covering rows 0 and 1, so the boost widget at (0,2) sits directly under it at 1
        // by 1.
        int[][] widgets = {{Launcher.WEATHER_WIDGET_ID, 0, 0, 4, 2}, {Launcher.BOOST_WIDGET_ID, 0, 2, 1, 1}};
        for (int[] widget : widgets) {
            ContentValues values = new ContentValues();
            // No APPWIDGET_PROVIDER value is put, so that column stays null for these rows.
            values.put(LauncherSettings.Favorites.ITEM_TYPE, LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET);
            values.put(LauncherSettings.Favorites.APPWIDGET_ID, widget[0]);
            values.put(LauncherSettings.Favorites.CONTAINER, LauncherSettings.Favorites.CONTAINER_DESKTOP);
            values.put(LauncherSettings.Favorites.SCREEN, 0);
            values.put(LauncherSettings.Favorites.CELLX, widget[1]);
            values.put(LauncherSettings.Favorites.CELLY, widget[2]);
            values.put(LauncherSettings.Favorites.SPANX, widget[3]);
            values.put(LauncherSettings.Favorites.SPANY, widget[4]);
            // The values carry no _id, so SQLite assigns one; the call passes through insert and
            // notifies the favorites uri.
            context.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
        }
    }

    /**
     * The launchable activities of every profile as app-list entries, their icons taken from
     * iconCache (a preview cache may stand for another theme than the launcher's).
     */
    public static java.util.List<com.midelor.AppInfo> loadAppInfos(Context context,
            com.midelor.IconCache iconCache) {
        java.util.ArrayList<com.midelor.AppInfo> apps = new java.util.ArrayList<>();
        com.midelor.compat.LauncherAppsCompat launcherApps =
                com.midelor.compat.LauncherAppsCompat.getInstance(context);
        for (com.midelor.compat.UserHandleCompat user
                : com.midelor.compat.UserManagerCompat.getInstance(context).getUserProfiles()) {
            for (com.midelor.compat.LauncherActivityInfoCompat info
                    : launcherApps.getActivityList(null, user)) {
                // The given iconCache goes into every entry, so the icons come from that cache and
                // not from one the method picks itself.
                apps.add(new com.midelor.AppInfo(context, info, user, iconCache));
            }
        }
        return apps;
    }
}
