/*
 * Robolectric tests that drop the compose widget's built-in entries onto a fresh launcher through
 * the widget picker and check what each renders: the default clock, free-style grid and battery
 * layout, the gallery and music layers, and the music layer's title and artist. Each test works
 * from the launcher app state rebuilt in newAppState. Views are found by walking the widget's view
 * tree, by type through TemplateWidgets.find or by trailing text through textReading. The
 * music-title test also registers a playing media session before the launcher starts, so the
 * widget has a song to show when it is placed.
 */
package com.soltalor.launcher.widget.custom;

import static org.junit.Assert.assertEquals;
import com.soltalor.launcher.TestApps;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import com.midelor.freestyle.FreeStyleWidgetView;
import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.LauncherAppWidgetInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import app.widget.theme.WidgetThemeConfig;

/** The compose widget's built-in layout, from its asset JSON. */
@RunWith(RobolectricTestRunner.class)
public class ComposeWidgetTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each test places its widget into launcher app state created for
     * that test alone.
     */
    @Before
    public void newAppState() throws ReflectiveOperationException {
        TestApps.newLauncherAppState();
    }

    /**
     * Depth-first search in child-index order that returns the first TextView whose text ends with
     * suffix, or null if none does. TextClock is excluded, so a clock's time is never returned
     * even when it happens to end with suffix. For example, suffix "%" against a battery label
     * reading "80%" returns that label.
     */
    private static TextView textReading(View root, String suffix) {
        if (root instanceof TextView && !(root instanceof TextClock)
                && ((TextView) root).getText().toString().endsWith(suffix)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textReading(((ViewGroup) root).getChildAt(i), suffix);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aPlacedComposeWidgetShowsClockFreeStyleGridAndBattery() throws Exception {
        // The sticky battery broadcast is sent before the launcher starts and the widget is
        // placed, so the widget can read it when it is created. A level of 80 on a scale of 100 is
        // what the "80%" assertion below expects.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Launcher launcher = TestApps.startLauncher();
        // With no index, place takes the first picker entry whose provider is ComposeWidget, which
        // is the default layout.
        ComposeWidgetView compose = TemplateWidgets.place(launcher, ComposeWidget.class, ComposeWidgetView.class);

        // The widget type saved for this appWidgetId names the default layout the entry was
        // created from.
        assertEquals("internal_widget_1_default",
                WidgetThemeConfig.Companion.getWidgetType(context, compose.appWidgetId));
        assertEquals(3, compose.getMClockFreeStyleBean().getLayer().length);
        // The clock's text colour must be white, and the free-style grid view must be present in
        // the tree.
        assertEquals(android.graphics.Color.WHITE, TemplateWidgets.find(compose, TextClock.class).getCurrentTextColor());
        assertNotNull(TemplateWidgets.find(compose, FreeStyleWidgetView.class));
        // The "%" suffix is what singles out the battery label among the widget's text views.
        assertEquals("80%", textReading(compose, "%").getText().toString());
    }

    @Test
    public void theSecondAndThirdComposeEntriesShowTheirGalleryAndMusicLayers() throws Exception {
        Launcher launcher = TestApps.startLauncher();
        // Index 1 skips the first ComposeWidget entry in the picker and takes the second, whose
        // first layer is the gallery.
        ComposeWidgetView gallery = TemplateWidgets.place(launcher, ComposeWidget.class, 1, ComposeWidgetView.class);
        assertEquals("gallery_widget_1", gallery.getMClockFreeStyleBean().getLayer()[0].getType());
        ImageView frame = TemplateWidgets.find(gallery, ImageView.class);
        assertNotNull(frame.getDrawable());
        // place always drops at cell (0, 0) of the first page. The gallery widget is therefore
        // removed, through the LauncherAppWidgetInfo kept as its host view's tag, before the music
        // entry is dropped on the same cell.
        launcher.removeAppWidget((LauncherAppWidgetInfo) ((View) gallery.getParent()).getTag());

        ComposeWidgetView music = TemplateWidgets.place(launcher, ComposeWidget.class, 2, ComposeWidgetView.class);
        assertEquals("music_widget_1", music.getMClockFreeStyleBean().getLayer()[0].getType());
        assertNotNull(music.getMusicButton().getDrawable());
        // The music layer must carry some label whose text ends with "Music".
        assertNotNull(textReading(music, "Music"));
    }

    @Test
    public void theMusicLayerShowsThePlayingSongsTitleAndArtistInTheirOwnViews() throws Exception {
        // The launcher's badge listener service is listed in the secure setting of enabled
        // notification listeners. The platform requires this before an app may read other apps'
        // active media sessions.
        android.provider.Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                new android.content.ComponentName(context, com.soltalor.launcher.notificationbadge.ShowBadgeListenerService.class).flattenToString());
        android.media.session.MediaSession session = new android.media.session.MediaSession(context, "player");
        android.media.session.MediaController player = new android.media.session.MediaController(context, session.getSessionToken());
        // The controller reports the title "Song" by the artist "Singer" and a playing state.
        // textReading below looks up the two values separately.
        org.robolectric.Shadows.shadowOf(player).setMetadata(new android.media.MediaMetadata.Builder()
                .putString(android.media.MediaMetadata.METADATA_KEY_TITLE, "Song")
                .putString(android.media.MediaMetadata.METADATA_KEY_ARTIST, "Singer").build());
        org.robolectric.Shadows.shadowOf(player).setPlaybackState(new android.media.session.PlaybackState.Builder()
                .setState(android.media.session.PlaybackState.STATE_PLAYING, 0, 1).build());
        // Adding the controller to the shadow MediaSessionManager makes it an active session. This
        // happens before the launcher starts, so the session already exists when the widget looks
        // for one.
        org.robolectric.Shadows.shadowOf((android.media.session.MediaSessionManager)
                context.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(player);
        Launcher launcher = TestApps.startLauncher();

        // Index 2 is the music entry. Finding "Singer" and "Song" as two different views with
        // different text sizes shows that the title and artist are not joined in one label.
        ComposeWidgetView music = TemplateWidgets.place(launcher, ComposeWidget.class, 2, ComposeWidgetView.class);
        // The config gives the singer 16 sp and the song title 12 sp.
        assertTrue(textReading(music, "Singer").getTextSize() > textReading(music, "Song").getTextSize());
    }
}
