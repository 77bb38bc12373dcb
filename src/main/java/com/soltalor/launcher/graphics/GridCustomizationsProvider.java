/*
 * Content provider that serves launcher grid previews and icon-theme and color settings to other
 * apps. For the call method "get_preview" it builds a PreviewSurfaceRenderer and records a
 * lifecycle observer under the renderer's host token. It returns a surface package and a callback
 * message, and the renderer is destroyed when the host binder dies or when a message reaches that
 * callback. update and query pick their action from the URI path: they write or read the
 * themed-icon choice and the overlay package settings, and they reset the icon cache when a
 * setting takes effect. createPreview and releaseObserver are synchronized on the provider, so the
 * observer map changes one call at a time.
 */
package com.soltalor.launcher.graphics;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.settings.SettingsProvider;
import com.soltalor.launcher.util.Executors;
import com.midelor.theme.ThemeUtil;

@TargetApi(21)
public class GridCustomizationsProvider extends ContentProvider {

    /**
     * Maps each host token to its live observer; createPreview releases any existing entry for a
     * token before storing a new one.
     */
    private final ArrayMap observers = new ArrayMap();

    /**
     * Ties a renderer's lifetime to its caller: the preview is released by binder death (R and
     * later) or by a message sent to the callback messenger.
     */
    private class PreviewLifecycleObserver implements
            Handler.Callback, IBinder.DeathRecipient {

        public final PreviewSurfaceRenderer renderer;

        /**
         * Set once by releaseObserver so a second trigger, such as a message after the binder has
         * died, does nothing.
         */
        public boolean released = false;

        PreviewLifecycleObserver(PreviewSurfaceRenderer renderer) {
            this.renderer = renderer;
        }

        @Override
        public void binderDied() {
            releaseObserver(this);
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Any message releases the preview, whatever it contains; returning true marks the
            // message as handled.
            releaseObserver(this);
            return true;
        }
    }

    private synchronized void releaseObserver(PreviewLifecycleObserver observer) {
        if (observer == null || observer.released) {
            // Already released
            return;
        }
        observer.released = true;

        // The death link is created only on R and later in createPreview, so it is removed only
        // there.
        if (Utilities.ATLEAST_R) {
            observer.renderer.getHostToken().unlinkToDeath(observer, 0);
        }
        // The renderer is destroyed on the main thread, not on the calling thread.
        Executors.mainExecutor.execute(observer.renderer::destroy);
        // A newer preview for the same token may already have replaced this entry; removing it
        // without this check would drop the newer observer from the map.
        if (observers.get(observer.renderer.getHostToken()) == observer) {
            observers.remove(observer.renderer.getHostToken());
        }
    }

    private synchronized Bundle createPreview(Bundle request) {
        PreviewLifecycleObserver observer = null;
        try {
            // If the constructor throws, the observer is still null, so the catch block has
            // nothing to release.
            final PreviewSurfaceRenderer renderer =
                    new PreviewSurfaceRenderer(getContext(), request);
            // Replaces any earlier preview for the same host; get returns null when there is none,
            // and releaseObserver ignores null.
            releaseObserver((PreviewLifecycleObserver) observers.get(renderer.getHostToken()));
            observer = new PreviewLifecycleObserver(renderer);
            observers.put(renderer.getHostToken(), observer);
            renderer.loadAsync();

            Bundle result = new Bundle();
            // Below R the result carries only the callback message, with no surface package.
            if (Utilities.ATLEAST_R) {
                renderer.getHostToken().linkToDeath(observer, 0);
                result.putParcelable("surface_package", renderer.getSurfacePackage());
            }
            // The handler runs on the main looper with the observer as its callback, so a message
            // the client sends to replyTo releases this preview.
            final Messenger messenger = new Messenger(
                    new Handler(Executors.mainExecutor.getLooper(), observer));
            final Message msg = Message.obtain();
            msg.replyTo = messenger;
            result.putParcelable("callback", msg);

            return result;
        } catch (Exception e) {
            Log.e("GridCustom_Provider", "Unable to generate preview", e);
            if (observer != null) {
                releaseObserver(observer);
            }
            return null;
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // This is the only method handled; other method names return null.
        if ("get_preview".equals(method)) {
            return createPreview(extras);
        } else {
            return null;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // A URI with no path makes getPath return null, and a switch on a null String throws
        // NullPointerException.
        switch (uri.getPath()) {
            case "/set_icon_themed":
            case "/icon_themed":
                boolean iconThemed = values.getAsBoolean("boolean_value");
                SettingsProvider.setBoolean(getContext(), "themed_icons", iconThemed);
                // The themed state is stored as a theme package name; turning it off also clears
                // the theme backup.
                if (iconThemed) {
                    ThemeUtil.setLastThemePackage(getContext(), "com.welrovan.theme.wallpaper_adapter");
                } else {
                    ThemeUtil.setLastThemePackage(getContext(), "com.welrovan.color.theme_surface_1");
                    ThemeUtil.setThemePackageBackup(getContext(), "");
                }
                // Resets the icon cache so icons are redrawn with the new setting, and sets the
                // static Launcher.themeChanged flag.
                LauncherAppState.INSTANCE.get(getContext()).getIconCache().resetIconCache();
                Launcher.themeChanged = true;
                // Handled paths report 1 changed row; paths not matched fall through and return 0.
                return 1;
            // Accepted but stores nothing.
            case "/icon_themed_preview":
                return 1;
            // Stores the overlay package string, marks the theme as changed, rebuilds the icon
            // colors using the system and lock color sets, and forces the model to reload.
            case "/color_cfg":
                Context context = getContext();
                String packages = values.getAsString("string_value");
                SettingsProvider.setString(getContext(), "theme_customization_overlay_packages", packages);
                ThemeUtil.setHadChangedTheme(getContext(), true);
                LauncherAppState.INSTANCE.get(context).getIconCache().resetIconCache();
                LauncherAppState.INSTANCE.get(context).getIconCache()
                        .updateColorAdapter(packages, overlay.OverlayConstants.systemColors, overlay.OverlayConstants.lockColors);
                LauncherAppState.INSTANCE.get(context).getModel().forceReload();
                Launcher.themeChanged = true;
                return 1;
            case "/color_cfg_preview":
                String packagesPreview = values.getAsString("string_value");
                // commit writes synchronously, so the value is saved before 1 is returned.
                SettingsProvider.getPreferences(getContext()).edit()
                        .putString("theme_customization_overlay_packages_preview", packagesPreview)
                        .commit();
                return 1;
        }
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        switch (uri.getPath()) {
            case "/get_icon_themed":
            case "/icon_themed":
                MatrixCursor cursor = new MatrixCursor(new String[] {"boolean_value"});
                // Reports themed only when the last theme package equals the wallpaper-adapter
                // package, not by reading the themed_icons boolean that update stores.
                boolean isThemeIcons = TextUtils.equals(ThemeUtil.getLastThemePackage(getContext()), "com.welrovan.theme.wallpaper_adapter");
                cursor.newRow().add("boolean_value", isThemeIcons ? 1 : 0);
                return cursor;
            case "/color_cfg":
                MatrixCursor cursorColor = new MatrixCursor(new String[] {"string_value"});
                cursorColor.newRow().add("string_value",
                        SettingsProvider.readString(getContext(), "theme_customization_overlay_packages", "{}"));
                return cursorColor;
            case "/color_cfg_preview":
                MatrixCursor cursorColorPreview = new MatrixCursor(new String[] {"string_value"});
                cursorColorPreview.newRow().add("string_value",
                        SettingsProvider.readString(getContext(), "theme_customization_overlay_packages_preview", "{}"));
                return cursorColorPreview;
        }
        // Paths not matched get a null cursor.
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
    public String getType(Uri uri) {
        // Returns the same MIME type for every URI.
        return "vnd.android.cursor.dir/launcher_grid";
    }
}
