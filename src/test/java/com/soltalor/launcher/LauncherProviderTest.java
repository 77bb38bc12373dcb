/*
 * Exercises the favorites content provider through a ContentResolver. Two desktop rows are
 * inserted at cell 0,0, and one is moved by its row URI. Queries then confirm the move and that
 * the other row stayed, and finally the provider's reset empties the table.
 */
package com.soltalor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.soltalor.launcher.LauncherSettings.Favorites;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherProviderTest {

    @Test
    public void itemsAreStoredMovedByRowUriAndReset() {
        // The application must be the launcher's own Application class, with its external files
        // path already set.
        assertTrue(RuntimeEnvironment.getApplication() instanceof LauncherApplication);
        assertTrue(LauncherApplication.externalFilesPath.length() > 0);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(Favorites.INTENT, "#Intent;component=a.b/.C;end");
        values.put(Favorites.CONTAINER, Favorites.CONTAINER_DESKTOP);
        values.put(Favorites.CELLX, 0);
        values.put(Favorites.CELLY, 0);
        // The returned URI addresses the new row alone, so the later update touches only it.
        Uri row = resolver.insert(Favorites.CONTENT_URI, values);
        // The copy keeps container and cell 0,0 and only changes the intent, giving a second row
        // in the same cell.
        ContentValues other = new ContentValues(values);
        other.put(Favorites.INTENT, "#Intent;component=d.e/.F;end");
        resolver.insert(Favorites.CONTENT_URI, other);

        ContentValues move = new ContentValues();
        move.put(Favorites.CELLX, 2);
        move.put(Favorites.CELLY, 1);
        // An update by row URI with no selection must change exactly one row.
        assertEquals(1, resolver.update(row, move, null, null));

        try (Cursor c = resolver.query(Favorites.CONTENT_URI, null, "intent = ?",
                new String[] {"#Intent;component=a.b/.C;end"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(c.getColumnIndexOrThrow(Favorites.CELLX)));
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow(Favorites.CELLY)));
        }
        try (Cursor c = resolver.query(Favorites.CONTENT_URI, null, "cellX = ?",
                new String[] {"0"}, null)) {
            // Only the untouched second row remains at cellX 0.
            assertEquals(1, c.getCount());
        }
        // After reset with true, a query with no selection must return no rows.
        LauncherProvider.resetData(RuntimeEnvironment.getApplication(), true);
        try (Cursor c = resolver.query(Favorites.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }
}
