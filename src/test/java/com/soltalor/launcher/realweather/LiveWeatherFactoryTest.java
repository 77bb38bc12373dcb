package com.soltalor.launcher.realweather;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.soltalor.launcher.liveweather.GLSnowFallView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The live weather view follows the weather app's data: snow today gives the snow view, no
 * weather app gives none.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveWeatherFactoryTest {

    /** The weather app's provider: one city (code 101) whose weather today is snow (icon 4). */
    public static class SnowProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().equals("/cityinfo")) {
                cursor.newRow().add("_id", 1).add("code", 101).add("city", "Oslo");
            } else if (uri.getPath().equals("/todayinfo") && "code = 101".equals(selection)) {
                cursor.newRow().add("_id", 1).add("code", 101).add("city", "Oslo").add("icon1", 4).add("icon2", 4);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void snowTodayGivesTheSnowView() {
        Robolectric.setupContentProvider(SnowProvider.class, "com.freeme.provider.weather");
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(LiveWeatherFactory.createView(context) instanceof GLSnowFallView);
    }

    @Test
    public void noWeatherAppGivesNoView() {
        assertNull(LiveWeatherFactory.createView(RuntimeEnvironment.getApplication()));
    }
}
