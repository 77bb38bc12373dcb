/*
 * Keeps a per-component launch record in a SQLite table and mirrors it in an in-memory list, then
 * serves two filtered, sorted views of that list. Public async methods pass work to
 * AsynHttpRequest.runInBackground. The background methods write through FavoriteSortDBHelper,
 * change or rebuild the favorites list, and then notify the registered DrawerSortListener objects.
 * loadFavorites rebuilds the list from the table, so it brings memory and disk back in line after
 * a write. The installed value splits the rows: a value of 1 feeds getTopFavorites, ordered by
 * latest access, and any other value feeds getSortedCandidates, ordered by launch count.
 */
package com.midelor.sort;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.midelor.util.AsynHttpRequest;
import com.midelor.util.ObserverCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DrawerSortByFavoriteManager {

    /**
     * Created lazily by getInstance; every caller after the first shares this object and its list.
     */
    private static DrawerSortByFavoriteManager instance;
    private final FavoriteSortDBHelper dbHelper;
    /**
     * In-memory copy of the favorite table, replaced as a whole by loadFavorites; the bulk
     * clear/refill and delete loops lock on it.
     */
    private final ArrayList<SortFavorite> favorites = new ArrayList<>();
    private final List<DrawerSortListener> listeners = new ArrayList<>();
    /**
     * Orders by lastAccess descending, with null entries first; getTopFavorites uses it.
     */
    private static final Comparator<SortFavorite> lastAccessComparator = (favorite1, favorite2) -> {
        return compareByLastAccess(favorite1, favorite2);
    };


    private DrawerSortByFavoriteManager(Context context) {
        // Uses the application context so the helper does not hold on to the context the caller
        // passed in.
        dbHelper = new FavoriteSortDBHelper(context.getApplicationContext());
    }

    public void addListener(DrawerSortListener drawerSortListener) {
        listeners.add(drawerSortListener);
    }

    /**
     * Deletion runs in the background with no completion callback; listeners are told from
     * deleteItems once it finishes.
     */
    public void removeItems(ArrayList<String> itemPackages) {

        AsynHttpRequest.runInBackground(() -> DrawerSortByFavoriteManager.this.deleteItems(itemPackages), null);
    }

    /**
     * For each package, removes every database row and every in-memory entry with that package,
     * then notifies each listener once for the whole batch.
     */
    private void deleteItems(ArrayList<String> itemPackages) {
        for (String itemPackage : itemPackages) {
            deleteFromDb(itemPackage);
            synchronized (this.favorites) {
                // Walks backwards so removing an entry does not shift the indexes still to be
                // visited.
                for (int i = this.favorites.size() - 1; i >= 0; i--) {
                    final SortFavorite favorite = this.favorites.get(i);
                    if (TextUtils.equals(itemPackage, favorite.packageName)) {
                        this.favorites.remove(favorite);
                    }
                }
            }
        }
        for (final DrawerSortListener DrawerSortListener : listeners) {
            DrawerSortListener.onChanged(false);
            DrawerSortListener.onDataChanged();
        }
    }


    /**
     * Runs loadFavorites in the background; getInstance calls it once when the singleton is first
     * built.
     */
    public void reloadAsync() {
        AsynHttpRequest.runInBackground(() -> DrawerSortByFavoriteManager.this
                .loadFavorites(), null);
    }


    /**
     * Reads every row of the favorite table into new SortFavorite entries and then notifies the
     * listeners. If the query throws, the list is still cleared, so listeners see an empty set.
     */
    private void loadFavorites() {
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().query("favorite", null, null,
                    null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (this.favorites) {
            this.favorites.clear();
            // An empty table or a failed query leaves the list empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final int id = cursor.getColumnIndex("_id");
                    final int cnamecol = cursor.getColumnIndex("componentname");
                    final int namecol = cursor.getColumnIndex("package");
                    final int installedcol = cursor.getColumnIndex("installed");
                    final int countcol = cursor.getColumnIndex("count");
                    final int accesstimecol = cursor.getColumnIndex("lastAccess");
                    final String cnamestr = cursor.getString(cnamecol);
                    final ComponentName cname = ComponentName
                            .unflattenFromString(cnamestr);
                    // A row whose componentname string cannot be parsed is skipped; in a do-while,
                    // continue still moves on through moveToNext.
                    if (cname == null) {
                        continue;
                    }
                    final SortFavorite favorite = new SortFavorite(cname);
                    favorite.rowId = cursor.getInt(id);
                    favorite.componentName = ComponentName
                            .unflattenFromString(cnamestr);
                    favorite.packageName = cursor.getString(namecol);
                    favorite.launchCount = cursor.getInt(countcol);
                    favorite.installed = cursor.getLong(installedcol);
                    favorite.lastAccess = cursor.getLong(accesstimecol);
                    this.favorites.add(favorite);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                }
            }
        }
        for (final DrawerSortListener DrawerSortListener : listeners) {
            DrawerSortListener.onChanged(false);
            DrawerSortListener.onDataChanged();
        }
    }

    /**
     * Sorts by launchCount ascending; on equal counts, more recent lastAccess comes first, and
     * null entries sort first. Example: counts 3 and 5 give 3 - 5 = -2, so the count-3 entry comes
     * first.
     */
    private static int compareByCount(SortFavorite favorite1, SortFavorite favorite2) {
        if (favorite1 == null && favorite2 == null) {
            return 0;
        }
        if (favorite1 == null) {
            return -1;
        }
        if (favorite2 == null) {
            return 1;
        }
        int launchCount1 = favorite1.launchCount;
        int launchCount2 = favorite2.launchCount;
        if (launchCount1 == launchCount2) {
            // The two timestamps are read from the opposite favorites to reverse the order.
            // Example: favorite1 at 100 and favorite2 at 200 give 200 < 100 false and not equal,
            // so 1 is returned and favorite2 sorts first.
            long lastAccess1 = favorite2.lastAccess;
            long lastAccess2 = favorite1.lastAccess;
            if (lastAccess1 < lastAccess2) {
                return -1;
            }
            return lastAccess1 == lastAccess2 ? 0 : 1;
        }

        // Subtracting counts is fine while both stay well inside int range, as counts that rise by
        // one per launch do.
        return launchCount1 - launchCount2;
    }

    private static int compareByLastAccess(SortFavorite favorite1, SortFavorite favorite2) {
        if (favorite1 == null && favorite2 == null) {
            return 0;
        }
        if (favorite1 == null) {
            return -1;
        }
        if (favorite2 == null) {
            return 1;
        }
        // Swapped like the tie-break in compareByCount, which gives descending order by
        // lastAccess.
        long lastAccess1 = favorite2.lastAccess;
        long lastAccess2 = favorite1.lastAccess;
        if (lastAccess1 < lastAccess2) {
            return -1;
        }

        return lastAccess1 == lastAccess2 ? 0 : 1;
    }

    public void recordLaunchAsync(final ComponentName cname) {
        AsynHttpRequest.runInBackground(() -> DrawerSortByFavoriteManager.this.recordLaunchAndReload(cname), null);
    }

    /**
     * Writes first and reloads afterwards; the reload replaces the in-memory entries with the
     * stored rows, including the new lastAccess.
     */
    private void recordLaunchAndReload(ComponentName cname) {
        recordLaunch(cname);
        reloadAsync();
    }

    /**
     * Inserts a row with count 1 and installed 1 for an unknown component. For a known one it
     * raises the count by one, sets installed back to 1 and stamps the current time. Any exception
     * is printed and dropped.
     */
    private void recordLaunch(ComponentName cname) {
        try {
            SortFavorite retval = findFavorite(cname);
            final ContentValues values = new ContentValues();
            if (retval == null) {
                final long lastAccessTime = System.currentTimeMillis();
                values.put("componentname", cname.flattenToString());
                values.put("package", cname.getPackageName());
                values.put("installed", 1);
                values.put("count", 1);
                values.put("lastAccess", Long.valueOf(lastAccessTime));
                long result = dbHelper.getWritableDatabase().insert("favorite", null, values);
                retval = new SortFavorite(cname);
                // insert returns the new row id, or -1 if the insert failed; that value is kept as
                // rowId either way.
                retval.rowId = (int) result;
                retval.packageName = cname.getPackageName();
                retval.launchCount = 1;
                retval.installed = 1;
                retval.lastAccess = lastAccessTime;
                this.favorites.add(retval);
            } else {
                retval.installed = 1;
                final int launchCount = ++retval.launchCount;
                values.put("installed", 1);
                values.put("count", launchCount);
                values.put("lastAccess", System.currentTimeMillis());
                dbHelper.getWritableDatabase().update("favorite", values, "_id=?", new String[]{retval.rowId + ""});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Calling this the first time also starts the first background load, so the list is empty
     * until that load finishes.
     */
    public static DrawerSortByFavoriteManager getInstance(Context context) {
        if (DrawerSortByFavoriteManager.instance == null) {
            DrawerSortByFavoriteManager.instance = new DrawerSortByFavoriteManager(context);
            DrawerSortByFavoriteManager.instance.reloadAsync();
        }
        return DrawerSortByFavoriteManager.instance;
    }

    /**
     * The two lists are parallel: entry i of omitFrequencys becomes the installed value stored for
     * entry i of cnames. The callback only calls onDataChanged, not onChanged.
     */
    public void insertOrUpdateInstallAsync(final ArrayList<ComponentName> cnames,
                                           final ArrayList<Long> omitFrequencys) {
        AsynHttpRequest.runInBackground(() -> DrawerSortByFavoriteManager.this.insertOrUpdateInstall(cnames, omitFrequencys),
                new ObserverCallBack() {

                    @Override
                    public void onResult(String result, int httpcode) {
                        for (final DrawerSortListener DrawerSortListener : listeners) {
                            DrawerSortListener.onDataChanged();
                        }
                    }
                });
    }

    private void insertOrUpdateInstall(ArrayList<ComponentName> cnames,
                                       ArrayList<Long> omitFrequencys) {
        // If the sizes differ, nothing is written at all.
        if (cnames.size() != omitFrequencys.size()) {
            return;
        }
        for (int i = 0; i < cnames.size(); i++) {
            final ComponentName cname = cnames.get(i);
            final long omitFrequency = omitFrequencys.get(i);
            try {
                SortFavorite retval = findFavorite(cname);
                final ContentValues values = new ContentValues();
                if (retval == null) {
                    final long lastAccessTime = System.currentTimeMillis();
                    values.put("componentname", cname.flattenToString());
                    values.put("package", cname.getPackageName());
                    // The value stored here decides which view the entry joins: 1 puts it in
                    // getTopFavorites, and anything else puts it in getSortedCandidates.
                    values.put("installed", omitFrequency);
                    values.put("count", 1);
                    values.put("lastAccess", Long.valueOf(lastAccessTime));
                    long result = dbHelper.getWritableDatabase().insert("favorite", null, values);
                    retval = new SortFavorite(cname);
                    retval.rowId = (int) result;
                    retval.packageName = cname.getPackageName();
                    retval.launchCount = 1;
                    final long installed = omitFrequency;
                    retval.installed = installed;
                    retval.lastAccess = lastAccessTime;
                    this.favorites.add(retval);
                    continue;
                }
                // An existing entry also has its launch count raised by one. Its in-memory fields
                // are updated here as well, so no reload is needed.
                final int launchCount = ++retval.launchCount;
                StringBuilder sb2 = new StringBuilder();
                sb2.append("insertOrUpdateInstall:update ");
                sb2.append(retval.packageName + " " + retval.launchCount);
                final long accessTime = System.currentTimeMillis();
                retval.installed = omitFrequency;
                retval.lastAccess = accessTime;
                values.put("installed", omitFrequency);
                values.put("count", launchCount);
                values.put("lastAccess", accessTime);
                dbHelper.getWritableDatabase().update("favorite", values, "_id=?", new String[]{retval.rowId + ""});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes by package name, so every component of that package goes at once; errors are
     * ignored.
     */
    private void deleteFromDb(String pname) {
        try {
            dbHelper.getWritableDatabase().delete("favorite", "package=?", new String[]{pname});
        } catch (Exception e) {
        }
    }

    /**
     * Works on a copy, so sorting and removing do not touch the shared list. Entries with
     * installed 1 are dropped, and the rest are sorted with compareByCount, least launched first.
     */
    public ArrayList getSortedCandidates() {
        final ArrayList list = new ArrayList(favorites);
        for (int i = list.size() - 1; i >= 0; i--) {
            final SortFavorite favorite = (SortFavorite) list.get(i);
            if (favorite == null || favorite.installed == 1) {
                list.remove(i);
            }
        }

        Collections.sort(list, (Comparator) (favorite1, favorite2) -> {
            return DrawerSortByFavoriteManager.compareByCount((SortFavorite) favorite1, (SortFavorite) favorite2);
        });

        return list;
    }

    /**
     * Keeps only entries whose installed value is 1 and sorts them latest first. A maxCount of
     * zero or less returns them all; otherwise at most maxCount are returned, as a subList view of
     * the local copy.
     */
    public List getTopFavorites(int maxCount) {
        final List list = new ArrayList(favorites);

        for (int i = list.size() - 1; i >= 0; i--) {
            final SortFavorite favorite = (SortFavorite) list.get(i);
            if (favorite == null || favorite.installed != 1) {
                list.remove(i);
            }
        }

        Collections.sort(list, lastAccessComparator);
        if (maxCount > 0) {
            return list.subList(0, Math.min(maxCount, list.size()));
        }
        return list;
    }

    public void removeListener(DrawerSortListener sortListener) {
        listeners.remove(sortListener);
    }

    public void notifyListeners() {
        for (final DrawerSortListener DrawerSortListener : listeners) {
            DrawerSortListener.onDataChanged();
        }
    }

    /**
     * Linear search from the end; it matches on the full ComponentName, not just the package, and
     * returns null when nothing matches or cname is null.
     */
    private SortFavorite findFavorite(ComponentName cname) {
        for (int i = favorites.size() - 1; i >= 0; i--) {
            final SortFavorite favorite = favorites.get(i);
            if (cname != null && favorite != null && cname.equals(favorite.componentName)) {
                return favorite;
            }
        }
        return null;
    }

    public interface DrawerSortListener {
        /**
         * The methods in this file always pass false here.
         */
        void onChanged(boolean notifyCandidates);

        void onDataChanged();
    }

    /**
     * One row of the favorite table. installed holds whatever value was last written for it, not
     * only 0 or 1.
     */
    public static class SortFavorite {
        public ComponentName componentName;
        public String packageName;
        public int launchCount;
        public int rowId;
        public long installed;
        public long lastAccess;

        SortFavorite(ComponentName cname) {
            this.componentName = cname;
        }

        /**
         * Two entries are equal when their component names are equal, whatever their counts or
         * times.
         */
        public boolean equals(final Object o) {
            if (o instanceof SortFavorite) {
                final SortFavorite favorite = (SortFavorite) o;
                return this.componentName.equals(favorite.componentName);
            }
            return false;
        }
    }

    static class FavoriteSortDBHelper extends SQLiteOpenHelper {
        private static final String NAME = "sort_favorite.db";
        /**
         * Moving to a different version number runs onUpgrade, which drops the table and with it
         * every stored count.
         */
        private static final int VERSION = 2;

        public FavoriteSortDBHelper(Context context) {
            super(context, NAME, null, VERSION);
        }

        /**
         * IF NOT EXISTS makes a repeat call harmless; onUpgrade runs it twice, once inside
         * onCreate and once more after it.
         */
        private void createIndex(SQLiteDatabase db) {
            db.execSQL(String.format("CREATE INDEX IF NOT EXISTS index_component_name on %s (%s);", new Object[]{"favorite", "componentname"}));
        }

        @Override
        public void onCreate(SQLiteDatabase sqliteDatabase) {
            sqliteDatabase.execSQL("create table if not exists favorite (_id integer not null primary key autoincrement, componentname text not null, package text not null, installed long not null, count int not null, lastAccess long not null );");
            createIndex(sqliteDatabase);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldversion, int currentversion) {
            sqliteDatabase.execSQL("DROP TABLE IF EXISTS favorite");
            onCreate(sqliteDatabase);
            createIndex(sqliteDatabase);
        }

    }

}
