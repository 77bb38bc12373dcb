/*
 * Caches launcher icons and labels per component and user, both in memory (entryCache) and in an
 * SQLite table, and runs them through the active icon theme. Lookups go through cacheLocked, which
 * tries a theme icon file, a drawable in the theme package, a stored themed bitmap and a stored
 * plain bitmap, then the activity, package or default icon, and passes the result to
 * applyThemeToEntry. syncDatabaseUpdates compares stored rows with installed packages and queues a
 * SerializedIconUpdateTask on the worker thread, which rebuilds one stale or new row per run.
 * updateColorAdapter derives primaryColor and secondaryColor for color-adapted icons from overlay
 * settings or wallpaper seed colors. resetIconCache and syncDatabaseUpdates take the instance lock
 * before the iconDb lock.
 */
package com.midelor;

import adaptive.AdaptiveIconDrawableCompat;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;

import com.android.customization.model.color.ColorCustomOption$ColorCustomInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midelor.compat.LauncherActivityInfoCompat;
import com.midelor.compat.LauncherAppsCompat;
import com.midelor.compat.UserHandleCompat;
import com.midelor.compat.UserManagerCompat;
import com.midelor.settings.SettingsProvider;
import com.midelor.theme.ThemeUtil;
import com.midelor.util.CollectionUtils;
import com.midelor.util.ColorExtractor;
import com.midelor.util.ComponentKey;
import com.midelor.util.IconNormalizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.json.JSONObject;

import iconshape.IconEffectProcessor;
import iconshape.IconShapePrefs;
import iconshape.RenderOptions;
import iconshape.ShapeConfig;
import license.LicenseChecker;
import monet.ColorScheme;
import monet.Style;
import overlay.OverlayConstants;
import themeoverlay.OverlayBuilder;

/**
 * getInstance keeps one shared instance in a static field; each instance owns a worker thread, an
 * icon database helper and the in-memory entry map. The suppression covers the raw List and
 * HashMap casts used for theme colors.
 */
@SuppressWarnings("unchecked")
public class IconCache {

    private static final String TAG = "Launcher.IconCache";

    /**
     * Any change of this number makes onUpgrade or onDowngrade drop and recreate the table, so
     * every stored icon is rebuilt afterwards.
     */
    private static final int DB_VERSION = 10;
    private static final String TABLE_NAME = "icons";

    /**
     * SQLite's implicit row id; syncDatabase collects these to delete stale rows with one
     * statement.
     */
    private static final String COLUMN_ROWID = "rowid";
    private static final String COLUMN_COMPONENT = "componentName";
    /**
     * These two hold the package's lastUpdateTime and versionCode at write time; syncDatabase
     * rebuilds a row when either differs from the installed package.
     */
    private static final String COLUMN_LAST_UPDATED = "lastUpdated";
    private static final String COLUMN_VERSION = "version";
    private static final String COLUMN_ICON = "icon";
    /**
     * Themed bitmaps written by buildActivityIconValues; darkIcons picks which of the two columns
     * is read or written.
     */
    private static final String COLUMN_ICON_THEME = "theme_icon";
    private static final String COLUMN_ICON_DARK_THEME = "theme_dark_icon";
    /**
     * A one-fifth size copy built by buildIconRow, returned by loadFromDb in place of the full
     * icon when a low-res entry is asked for.
     */
    private static final String COLUMN_ICON_LOW_RES = "icon_low_res";
    /**
     * The flattened monochrome layer from applyMonoIcon, or null when the icon has none worth
     * keeping.
     */
    private static final String COLUMN_MONO_ICON = "mono_icon";
    private static final String COLUMN_LABEL = "label";
    /**
     * Holds the default locale string from when the row was written; syncDatabase rebuilds rows
     * whose value differs from the current locale.
     */
    private static final String COLUMN_SYSTEM_STATE = "system_state";
    /**
     * Stores the user serial number from UserManagerCompat, not the handle; with the component
     * string it forms the primary key.
     */
    private static final String COLUMN_PROFILE_ID = "profileId";

    /**
     * Tags every SerializedIconUpdateTask post so syncDatabaseUpdates can drop all queued steps
     * with one removeCallbacksAndMessages call.
     */
    static final Object handlerToken = new Object();

    /**
     * One badged default bitmap per user, created lazily by getDefaultIcon; isDefaultIcon compares
     * against these by reference, so the same object must be handed out each time.
     */
    private final HashMap<UserHandleCompat, Bitmap> defaultIcons = new HashMap<>();

    /**
     * Runs database rebuilds and async icon reloads off the main thread; its posts run one after
     * another on workerThread.
     */
    public final Handler workerHandler;
    final HandlerThread workerThread;
    final UserManagerCompat userManager;
    private static IconCache instance;

    private final Context context;
    private final PackageManager packageManager;
    private final LauncherAppsCompat launcherApps;
    /**
     * Replaced wholesale by setThemePackage; theme lookups read whatever instance is current, so a
     * reference taken from getThemeUtil goes stale after a theme change.
     */
    private ThemeUtil mThemeUtil;
    /**
     * Theme folder name read once at construction and used by getAllAppsIcon, while cacheLocked
     * asks ThemeUtil for the folder again on each build.
     */
    private String mThemeFolder;
    /**
     * Null unless Utilities.nanosPerSecond was true at construction; every shaping path checks it
     * for null before use.
     */
    public IconEffectProcessor mThemer;
    IconDB iconDb;
    /**
     * Static so the static loaders, loadDrawableForDensity and through it getDefaultDrawable, can
     * read it; each constructor call overwrites it with the profile's icon density.
     */
    private static int iconDpi;
    /**
     * Scratch bitmap, canvas and paint shared by every colored low-res row; buildIconRow creates
     * them on first use and guards them with the instance lock.
     */
    private Bitmap lowResBitmap;
    private Canvas lowResCanvas;
    private Paint lowResPaint;
    /**
     * Background colors painted behind low-res copies: A for activity rows from
     * buildActivityIconValues, B for package rows from cachePackageEntry.
     */
    private final int placeholderColorA;
    private final int placeholderColorB;

    /**
     * RGB_565 decoding for low-res blobs uses two bytes per pixel instead of four and has no
     * alpha, which is why colored low-res rows are drawn over a solid fill.
     */
    private final BitmapFactory.Options decodeOptions;

    final MainThreadExecutor mainThreadExecutor;
    /**
     * Last component whose theme icon was replaced by a rendered calendar bitmap in cacheLocked.
     */
    public ComponentName lastIconComponent;
    /**
     * When true, cachePackageEntry builds entries without storing rows; setThemePackage turns it
     * on.
     */
    private boolean skipDbWrites;
    /**
     * Package of the active theme; several branches compare it with fixed names to pick special
     * handling, such as the wallpaper-adapter color path.
     */
    public String themePackage = "";
    /**
     * Default locale string, stored in the system_state column and compared there by syncDatabase.
     */
    private String locale;

    /**
     * Once set, every queued SerializedIconUpdateTask returns without work; nothing in this class
     * clears it again.
     */
    private boolean updatesCancelled;
    /**
     * In-memory entries keyed by component and user; package-level entries use the keys built by
     * createPackageKey.
     */
    private final HashMap<ComponentKey, CacheEntry> entryCache;

    /**
     * Chooses between the light and dark themed columns; refreshed from night mode on
     * construction, resetIconCache and reopenDb.
     */
    private boolean darkIcons;

    /**
     * Blocks insertIconRow writes when true; nothing in this class sets it.
     */
    private boolean readOnly;
    /**
     * Index 0 is built with the false flag and index 1 with the true flag, and updateColorAdapter
     * reads index 1 in night mode; null means not yet computed, which also makes applyThemeToEntry
     * wait for it.
     */
    public ColorScheme[] themeColorSets;
    /**
     * Colors passed to Utilities.createColorAdaptedIcon; their start values also tell
     * updateColorAdapter that it is running for the first time.
     */
    private int primaryColor;
    private int secondaryColor;

    /**
     * The profile supplies iconDpi and iconBitmapSize; the worker thread is started here, so each
     * instance owns a live HandlerThread.
     */
    public IconCache(Context context, InvariantDeviceProfile inv) {
        primaryColor = 0xFF3DDB84;
        secondaryColor = 0xFF073042;

        updatesCancelled = false;
        entryCache = new HashMap<>(50);
        mainThreadExecutor = new MainThreadExecutor();

        darkIcons = false;
        readOnly = false;
        themeColorSets = null;

        // Theme setup uses the parameter because this.context is not assigned yet; an exception
        // here is only printed and construction goes on.
        try {
            mThemeUtil = new ThemeUtil(true);
            themePackage = ThemeUtil.getThemePackageName(context);
            mThemeFolder = ThemeUtil.getThemeFileName(context);
            mThemeUtil.applyTheme(context, themePackage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.context = context;
        packageManager = context.getPackageManager();
        userManager = UserManagerCompat.getInstance(context);
        launcherApps = LauncherAppsCompat.getInstance(context);

        // Stored before any loader runs, since loadDrawableForDensity reads the static value.
        iconDpi = inv.iconDpi;

        iconDb = new IconDB(context);
        workerThread = new HandlerThread("IconCache");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        placeholderColorA = context.getResources().getColor(R.color.k);
        placeholderColorB = context.getResources().getColor(R.color.l);

        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        // Captures the locale now so rows written before the first sync carry it.
        updateLocale();

        // The shaping processor exists only under this flag; without it mThemer stays null and
        // shape effects are skipped everywhere.
        if (Utilities.nanosPerSecond) {
            IconEffectProcessor mThemer = new IconEffectProcessor(context, iconDpi, inv.iconBitmapSize);
            this.mThemer = mThemer;
            mThemeUtil.setIconProcessor(this.mThemer);
        }
        // Persisted flag; while true, cacheLocked ignores stored themed bitmaps and syncDatabase
        // treats every row as stale. SerializedIconUpdateTask clears it when its stacks run empty.
        themeChanged = ThemeUtil.hadChangedTheme(context);
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("run: init getPrefHadChangeTheme ").append(themeChanged);
        IconShapePrefs.getIconShape(context);
        // Picks the dark themed column when the device is in night mode at startup.
        darkIcons = com.midelor.util.Utilities.isNightMode(context);
    }

    /**
     * Lazily builds the shared instance with the application context, so the long-lived cache
     * holds no activity context.
     */
    public static IconCache getInstance(Context context) {
        if (instance == null) {
            final InvariantDeviceProfile inv =
                    DeviceProfileManager.getInvariantProfile(context);
            instance = new IconCache(context.getApplicationContext(), inv);
        }
        return instance;
    }

    /**
     * Falls back to the per-user default bitmap when an entry has no icon.
     */
    private Bitmap getEntryIcon(CacheEntry entry, UserHandleCompat user) {
        return entry.icon == null ? getDefaultIcon(user) : entry.icon;
    }

    /**
     * Builds a key for package-level entries whose class part is the package name plus a dot, e.g.
     * "com.example" gives "com.example/com.example."; removePackage's "package/%" pattern also
     * matches these rows.
     */
    private static ComponentKey createPackageKey(String packageName, UserHandleCompat user) {
        final ComponentName cn = new ComponentName(packageName,
                packageName + "." /* .class name seperator */);
        return new ComponentKey(cn, user);
    }

    private static boolean checkLicense(Context context) {
        LicenseChecker.getInstance().check(context);
        throw null;
    }

    /**
     * Decodes a blob column; a null blob makes data.length throw, and that or a decode error
     * yields null instead of propagating.
     */
    private static Bitmap readBitmap(Cursor c, int index, BitmapFactory.Options options) {
        final byte[] data = c.getBlob(index);
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Draws the badged system default icon into a new ARGB_8888 bitmap at its intrinsic size.
     */
    private Bitmap createDefaultIcon(UserHandleCompat user) {
        final Drawable def = getDefaultDrawable();
        final Drawable icon = userManager.getBadgedDrawableForUser(def, user);
        // Drawables without an intrinsic size report -1, so each side is clamped to at least 1
        // pixel.
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(icon.getIntrinsicWidth(), 1),
                Math.max(icon.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(canvas);
        // Detaches the bitmap from the canvas so only the returned bitmap reference remains.
        canvas.setBitmap(null);
        return bitmap;
    }

    /**
     * Builds the icon, label, locale and mono columns plus a low-res copy one fifth the size in
     * each dimension, e.g. 192x192 gives 38x38 by integer division. The component, profile, update
     * time and version columns are added later by insertIconRow or the caller.
     */
    private ContentValues buildIconRow(Bitmap icon, Bitmap monoIcon, String label, int color) {
        final ContentValues values = new ContentValues();
        values.put(COLUMN_ICON, Utilities.flattenBitmap(icon));
        values.put(COLUMN_LABEL, label);
        values.put(COLUMN_SYSTEM_STATE, locale);
        values.put(COLUMN_MONO_ICON, monoIcon != null ? Utilities.flattenBitmap(monoIcon) : null);

        // With no background color the copy is scaled directly and keeps transparency; otherwise
        // it is drawn over the color into the shared RGB_565 bitmap.
        if (color == 0) {
            Bitmap lowResIcon = Bitmap.createScaledBitmap(icon, icon.getWidth() / 5,
                    icon.getHeight() / 5, true);
            values.put(COLUMN_ICON_LOW_RES, Utilities.flattenBitmap(lowResIcon));
        } else {
            // The scratch bitmap is sized from the first icon seen and reused afterwards, so later
            // icons of another size are scaled into that same size; the lock stops two threads
            // drawing into it at once.
            synchronized (this) {
                if (lowResBitmap == null) {
                    lowResBitmap = Bitmap.createBitmap(icon.getWidth() / 5,
                            icon.getHeight() / 5, Bitmap.Config.RGB_565);
                    lowResCanvas = new Canvas(lowResBitmap);
                    lowResPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                }
                // Fills first because RGB_565 has no alpha; transparent icon areas show this color
                // instead of whatever the previous icon left in the shared bitmap.
                lowResCanvas.drawColor(color);
                lowResCanvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()),
                        new Rect(0, 0, lowResBitmap.getWidth(), lowResBitmap.getHeight())
                        , lowResPaint);
                // Flattened while still holding the lock, before the next caller overwrites the
                // shared bitmap.
                values.put(COLUMN_ICON_LOW_RES, Utilities.flattenBitmap(lowResBitmap));
            }
        }
        return values;
    }

    /**
     * Drops every in-memory entry of the package for that user, package-level key included. Keys
     * are collected first because removing during the keySet loop would throw
     * ConcurrentModificationException.
     */
    private void removePackageEntries(String packageName, UserHandleCompat user) {
        final HashSet<ComponentKey> forDeletion = new HashSet<ComponentKey>();
        for (ComponentKey key : entryCache.keySet()) {
            if (key.componentName.getPackageName().equals(packageName)
                    && key.user.equals(user)) {
                forDeletion.add(key);
            }
        }
        for (ComponentKey condemned : forDeletion) {
            entryCache.remove(condemned);
        }
    }

    /**
     * Fills the key and package-state columns and upserts the row; readOnly skips the write
     * entirely. The primary key (component, profile) makes CONFLICT_REPLACE overwrite any older
     * row for the same component.
     */
    private void insertIconRow(ContentValues values, ComponentName cn, PackageInfo info,
                               long userSerial) {
        if (readOnly) {
            return;
        }
        values.put(COLUMN_COMPONENT, cn.flattenToString());
        values.put(COLUMN_PROFILE_ID, userSerial);
        values.put(COLUMN_LAST_UPDATED, info.lastUpdateTime);
        values.put(COLUMN_VERSION, info.versionCode);
        // Database writes serialize on iconDb, the same lock resetIconCache and
        // syncDatabaseUpdates hold while changing the table.
        synchronized (iconDb) {
            try {
                iconDb.getWritableDatabase().insertWithOnConflict(
                        TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                // Write failures are logged and swallowed, so the in-memory entry stays usable
                // even when no row is stored.
                Slog.error(TAG, "Can't add icon to read only db", e);
            }
        }
    }

    /**
     * Owns the app_icons.db file; every schema change is handled by dropping and recreating the
     * one table.
     */
    private static final class IconDB extends SQLiteOpenHelper {
        public IconDB(Context context) {
            super(context, "app_icons.db", null /* cursor factory */, DB_VERSION);
        }

        /**
         * Drops and recreates the table; all cached rows are lost.
         */
        private void recreateTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }

        /**
         * Used by resetIconCache to wipe stored icons.
         */
        public void resetTable() {
            recreateTable(getWritableDatabase());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Also called directly by loadThemedFromDb to recreate a missing table, which is why
            // it uses IF NOT EXISTS.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_COMPONENT + " TEXT NOT NULL, " +
                    COLUMN_PROFILE_ID + " INTEGER NOT NULL, " +
                    COLUMN_LAST_UPDATED + " INTEGER NOT NULL DEFAULT 0, " +
                    COLUMN_VERSION + " INTEGER NOT NULL DEFAULT 0, " +
                    COLUMN_ICON + " BLOB, " +
                    COLUMN_ICON_THEME + " BLOB, " +
                    COLUMN_ICON_DARK_THEME + " BLOB, " +
                    COLUMN_ICON_LOW_RES + " BLOB, " +
                    COLUMN_MONO_ICON + " BLOB, " +
                    COLUMN_LABEL + " TEXT, " +
                    COLUMN_SYSTEM_STATE + " TEXT, " +
                    "PRIMARY KEY (" + COLUMN_COMPONENT + ", " + COLUMN_PROFILE_ID + ") " +
                    ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version difference discards the stored icons instead of migrating them; they are
            // regenerated from packages.
            if (oldVersion != newVersion) {
                recreateTable(db);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A downgrade is treated like an upgrade; SQLiteOpenHelper's own onDowngrade would
            // otherwise throw on a lower version.
            if (oldVersion != newVersion) {
                recreateTable(db);
            }
        }
    }

    /**
     * Decides whether entry.monoBitmap counts as a true monochrome icon. Returns true when the
     * palette has at most one swatch, when the dominant color is nearly white, or when the target
     * swatches differ almost nothing in luminance; otherwise false, and it may clear monoBitmap
     * when its color is only moderately light.
     */
    private boolean analyzeMonoIcon(CacheEntry entry, String label) {
        Bitmap bitmap = entry.monoBitmap;
        Palette p = Palette.from(bitmap).generate();
        StringBuilder logMessage;
        // One swatch or none means a single flat color, which the else branch accepts as
        // monochrome straight away.
        if (p.getSwatches().size() > 1) {
            List<Palette.Swatch> swatches = new ArrayList<>();
            // Collects up to six target swatches; only the ones Palette finds are added, so the
            // list size varies.
            Palette.Swatch temp = p.getSwatchForTarget(Target.LIGHT_VIBRANT);
            if (temp != null) {
                swatches.add(temp);
            }

            temp = p.getSwatchForTarget(Target.VIBRANT);
            if (temp != null) {
                swatches.add(temp);
            }

            temp = p.getSwatchForTarget(Target.DARK_VIBRANT);
            if (temp != null) {
                swatches.add(temp);
            }

            temp = p.getSwatchForTarget(Target.LIGHT_MUTED);
            if (temp != null) {
                swatches.add(temp);
            }

            temp = p.getSwatchForTarget(Target.MUTED);
            if (temp != null) {
                swatches.add(temp);
            }

            temp = p.getSwatchForTarget(Target.DARK_MUTED);
            if (temp != null) {
                swatches.add(temp);
            }
            logMessage = new StringBuilder();
            logMessage.append("getEntryFromDB: 非real").append(label);
            boolean isIntColor = false;
            temp = p.getDominantSwatch();
            // ColorUtils computes contrast as (L1 + 0.05) / (L2 + 0.05); e.g. a color of luminance
            // 0.85 against white gives 1.05 / 0.90 ≈ 1.17, not below 1.16 but below 1.6, so it
            // only sets isIntColor.
            int vibColor = ColorExtractor.findDominantColor(bitmap);
            if (vibColor != 0) {
                double vibContrast = ColorUtils.calculateContrast(vibColor, Color.WHITE);
                logMessage = new StringBuilder();
                logMessage.append("analyzeMonoIcon: 主色调对比白色=").append(vibContrast).append(" ").append(label).append(" ").append(Integer.toHexString(vibColor));
                // Below 1.16 the color is almost white, so the mono layer is accepted without
                // further checks.
                if (vibContrast < 1.16) {
                    logMessage = new StringBuilder();
                    logMessage.append("analyzeMonoIcon: 主色调对比白色=").append("true").append(label);
                    return true;
                }

                // Between 1.16 and 1.6 the layer is light but colored; isIntColor marks it for
                // dropping if no later test accepts it.
                if (vibContrast < 1.6) {
                    isIntColor = true;
                }
            }

            // The same test on Palette's dominant swatch, with a tighter acceptance limit of 1.11.
            if (temp != null) {
                double dominantContrast = ColorUtils.calculateContrast(temp.getRgb(), Color.WHITE);
                logMessage = new StringBuilder();
                logMessage.append("analyzeMonoIcon: 对比白色=").append(dominantContrast).append(" ").append(label).append(" ").append(Integer.toHexString(temp.getRgb()));
                if (dominantContrast < 1.11) {
                    logMessage = new StringBuilder();
                    logMessage.append("analyzeMonoIcon: 对比白色=").append("true").append(label);
                    return true;
                }

                if (dominantContrast < 1.6) {
                    isIntColor = true;
                }
            }

            // Only 2 to 5 target swatches are compared; with 0, 1 or 6 this test is skipped.
            if (swatches.size() <= 5 && swatches.size() > 1) {
                double maxLum = 0.0D;
                double minLum = 100.0D;

                for (int i = 0; i < swatches.size(); ++i) {
                    double luminance = ColorUtils.calculateLuminance(swatches.get(i).getRgb());
                    logMessage = new StringBuilder();
                    logMessage.append("analyzeMonoIcon: 非real Luminance ").append(i).append("=").append(luminance).append(" ").append(Integer.toHexString(swatches.get(i).getRgb()));
                    if (luminance < minLum) {
                        minLum = luminance;
                    }

                    if (luminance > maxLum) {
                        maxLum = luminance;
                    }
                }

                logMessage = new StringBuilder();
                logMessage.append("analyzeMonoIcon: 颜色差别=");
                // Ratio of the brightest to the darkest swatch, each offset by 0.5 to avoid
                // dividing by near zero; e.g. luminances 0.700 and 0.701 give 1.201 / 1.200 ≈
                // 1.0008, below the 1.002 limit, so the swatches count as one tone.
                double lum = (maxLum + 0.5D) / (minLum + 0.5D);
                logMessage.append(lum).append(" ").append(label);
                if (lum <= 1.0019999742507935) {
                    return true;
                }
            }

            // A light, colored layer that failed every test is discarded, leaving the entry
            // without a mono bitmap.
            if (isIntColor) {
                entry.monoBitmap = null;
            }

            return false;
        } else {
            logMessage = new StringBuilder();
            logMessage.append("analyzeMonoIcon: realmono ").append(label);
            return true;
        }
    }

    /**
     * Returns the entry for a component, building it on a miss or when a full-res icon is needed
     * but only a low-res one is cached. The new entry is put into entryCache before it is filled,
     * and the dominant color is recomputed on every call, hits included. Every caller here holds
     * the instance lock.
     */
    private CacheEntry cacheLocked(ComponentName component, LauncherActivityInfoCompat info,
                                   UserHandleCompat user, boolean usePackageIcon, boolean useLowResIcon) {
        ComponentKey cacheKey = new ComponentKey(component, user);

        CacheEntry entry = entryCache.get(cacheKey);
        // A cached low-res entry is reused only when low-res is requested; asking for full-res
        // rebuilds it.
        if (entry == null || (entry.isLowRes && !useLowResIcon)) {
            entry = new CacheEntry();
            entryCache.put(cacheKey, entry);

            Drawable drawable = null;
            String packageName = component.getPackageName();

            // drawableName holds the theme package from ThemeUtil and className the theme's
            // drawable name for this component; an empty className means the theme has no icon for
            // it.
            String drawableName = mThemeUtil.getPackageName();
            String className = mThemeUtil.getDrawableName(component.toString());
            String themefileName = ThemeUtil.getThemeFileName(context);

            if (!TextUtils.isEmpty(className)) {

                Slog.d(TAG, "drawableName:" + className);
                // Theme icon files are tried unless the theme package is installed, not internal,
                // and one of the fixed built-in names; for those themes only the drawable lookup
                // below runs.
                if (!ThemeUtil.isPackageInstalled(context, drawableName) || mThemeUtil.internalTheme ||
                        (!TextUtils.equals(drawableName, "com.soltalor.launcher") && !TextUtils.equals(drawableName, "com.soltalor.launcher_unity")
                                && !TextUtils.equals(drawableName, "com.soltalor.launcher.s8") && !TextUtils.equals(drawableName, "com.soltalor.launcher.s8_unity")
                                && !TextUtils.equals(drawableName, "com.soltalor.launcher.s20")
                                && !TextUtils.equals(drawableName, "com.welrovan.color.theme_surface_1")
                                && !TextUtils.equals(drawableName, "com.welrovan.color.theme_surface_2")
                                && !TextUtils.equals(drawableName, "com.welrovan.color.theme_surface_3")
                                && !TextUtils.equals(drawableName, "com.welrovan.color.theme_surface_4")
                                && !TextUtils.equals(drawableName, "com.welrovan.color.theme_material_1")
                                && !TextUtils.equals(drawableName, "com.welrovan.flower_theme_1")
                                && !TextUtils.equals(drawableName, "com.welrovan.flower_theme_2")
                                && !TextUtils.equals(drawableName, "com.welrovan.flower_theme_3")
                                && !TextUtils.equals(drawableName, "com.welrovan.flower_theme_4")
                                && !TextUtils.equals(drawableName, "com.welrovan.flower_theme_5")
                                && !TextUtils.equals(drawableName, "com.welrovan.theme.internal_13")
                                && !TextUtils.equals(drawableName, "com.welrovan.theme.wallpaper_adapter")
                                && !TextUtils.equals(drawableName, "native")
                                && !TextUtils.equals(drawableName, context.getPackageName() + "androidL"))) {
                    drawable = loadThemeIcon(className, themefileName);
                    if (drawable != null) {
                        try {
                            entry.icon = Utilities.createIconBitmap(drawable, context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Falls back to a drawable with that name in the theme package's resources; a
                // missing package leaves resources null, and loadDrawableByName then returns null.
                if (drawable == null) {
                    Resources resources = null;
                    try {
                        resources = packageManager.getResourcesForApplication(drawableName);
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                    drawable = loadDrawableByName(resources, drawableName, className);
                    if (drawable != null) {
                        try {
                            // Calendar drawable names are replaced by a bitmap showing today's
                            // date; createCalendarBitmap returns null for other names.
                            Bitmap calendarIcon = createCalendarBitmap(context, className);
                            if (calendarIcon != null) {
                                lastIconComponent = component;
                                drawable = new BitmapDrawable(calendarIcon);
                            }
                            entry.icon = Utilities.createIconBitmap(drawable, context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // The label comes from the stored row because a theme drawable carries
                            // none; a missing row leaves the empty default.
                            loadLabelFromDb(cacheKey, entry);
                            // For the wallpaper-adapter theme the theme icon itself serves as the
                            // mono layer to be recolored.
                            if (TextUtils.equals(themePackage, "com.welrovan.theme.wallpaper_adapter")) {
                                entry.monoBitmap = entry.icon; // 自适应专用
                                entry.isMonoIcon = true; // 自适应专用
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                if (entry.icon != null) {
                    boolean iconHandle = true;
                    // Shaping is switched off when this app's package is one fixed name and its
                    // own "androidL" theme is active.
                    if (context.getPackageName().equals("com.pi.launcher") && TextUtils.equals(themePackage, context.getPackageName() + "androidL")) {
                        iconHandle = false;
                    }
                    // Theme-sourced icons are shaped with needShadow false; the plain-icon path
                    // below passes true.
                    if (TextUtils.equals("com.welrovan.theme.wallpaper_adapter", themePackage)
                            || mThemer != null && IconShapePrefs.isShapeEnabled(context) && iconHandle) {
                        applyThemeToEntry(entry, false, component);
                    }
                }
            }

            StringBuilder logMessage = new StringBuilder();
            logMessage.append("cacheLocked: mHadChangeTheme 1 ").append(themeChanged).append(entry.icon);
            // Stored themed bitmaps are used only while the theme is unchanged, since after a
            // change they may come from the old theme.
            if (entry.icon == null && !themeChanged) {
                if (loadThemedFromDb(cacheKey, entry)) {
                    StringBuilder requestDbSb = new StringBuilder();
                    requestDbSb.append("cacheLocked: has cache").append(entry.label);
                    // The first full icon seen sets the process-wide normalization scale; later
                    // icons leave it alone.
                    if (IconNormalizer.sDefaultScale < 0 && (entry.icon != null)) {
                        setNormalizationScale(context, entry.icon);
                    }
                }
            }

            logMessage = new StringBuilder();
            logMessage.append("cacheLocked: mHadChangeTheme 2 ").append(themeChanged).append(" ").append(entry.icon);
            if (entry.icon == null) {
                // Next comes the plain stored icon; only when no row exists is the icon rebuilt
                // from the activity, the package or the default.
                if (!loadFromDb(cacheKey, entry, useLowResIcon)) {
                    if (info != null) {
                        try {
                            // Activity icons go through loadActivityDrawable so adaptive icons can
                            // keep their layers, letting applyMonoIcon extract a monochrome
                            // bitmap.
                            drawable = loadActivityDrawable(info, context);
                            entry.icon = Utilities.createIconBitmap(drawable, context);
                            try {
                                entry.monoBitmap = null; // 自适应专用
                                applyMonoIcon(drawable, entry); // 自适应专用
                            } catch (Exception e) {
                                StringBuilder requestDbSb = new StringBuilder();
                                requestDbSb.append("cacheLocked: 有mono ").append(component.getPackageName());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without activity info, callers that allow it borrow the package-level
                        // icon and label; otherwise, or when that gives no icon, the badged
                        // default icon is used.
                        if (usePackageIcon) {
                            CacheEntry packageEntry = cachePackageEntry(packageName, user, false);
                            entry.icon = packageEntry.icon;
                            entry.label = packageEntry.label;
                            entry.contentDescription = packageEntry.contentDescription;
                        }
                        if (entry.icon == null) {
                            entry.icon = getDefaultIcon(user);
                        }
                    }
                }
                // Theming runs on every icon reached here, including ones just read from the plain
                // db column.
                if (entry.icon != null) {
                    StringBuilder requestDbSb = new StringBuilder();
                    requestDbSb.append("cacheLocked: iconHandle ").append(component.getPackageName());
                    applyThemeToEntry(entry, true, component);
                }
            }

            // Covers entries built through the fallback path when no themed row set the scale
            // above.
            if (IconNormalizer.sDefaultScale < 0 && (entry.icon != null)) {
                setNormalizationScale(context, entry.icon);
            }

            // Activity info fills an empty label, and its badged form becomes the content
            // description.
            if (TextUtils.isEmpty(entry.label) && info != null) {
                CharSequence label = info.getLabel();
                entry.label = label;
                entry.contentDescription = userManager.getBadgedLabelForUser(label, user);
            }
        }

        // Extraction errors are ignored, leaving the previous value; ColorExtractor.INVALID_COLOR
        // falls back to the plain dominant-color scan.
        try {
            entry.dominantColor = ColorExtractor.extractColor(entry.icon);
        } catch (Exception e) {
        }
        if (entry.dominantColor == ColorExtractor.INVALID_COLOR) {
            entry.dominantColor = ColorExtractor.findDominantColor(entry.icon);
        }
        return entry;
    }

    /**
     * Handle returned by the async reapply methods; cancel removes the runnable from the worker
     * queue.
     */
    public static class IconLoadRequest {
        private final Runnable task;
        private final Handler handler;

        public IconLoadRequest(Runnable task, Handler handler) {
            this.task = task;
            this.handler = handler;
        }

        /**
         * Only has an effect while the runnable is still queued; once started it runs to the end,
         * including its main-thread callback.
         */
        public void cancel() {
            handler.removeCallbacks(task);
        }
    }

    /**
     * One cached result: icon, optional mono layer, label and content description; isLowRes marks
     * an icon decoded from the low-res column.
     */
    public static class CacheEntry {
        public Bitmap icon;
        /**
         * True when monoBitmap should be recolored as a monochrome glyph; set by applyMonoIcon,
         * analyzeMonoIcon or the wallpaper-adapter theme paths.
         */
        public boolean isMonoIcon; // 自适应专用
        public Bitmap monoBitmap;
        public boolean isLowRes;
        public CharSequence contentDescription = "";
        public CharSequence label = "";
        /**
         * Recomputed by cacheLocked; copied to AppInfo.iconColor and passed to the unity icon
         * builder.
         */
        public int dominantColor;
    }

    /**
     * Draws a monochrome layer clipped to the adaptive icon mask, so the glyph gets the same
     * outline as a full adaptive icon.
     */
    private static class ClippedMonoDrawable extends InsetDrawable {
        private final AdaptiveIconDrawableCompat clipDrawable;

        public ClippedMonoDrawable(Drawable d) {
            super(d, 0);
            // A ScaleDrawable draws nothing at level 0, so the level is set to the maximum 10000
            // to show it at full size.
            if (d instanceof ScaleDrawable) {
                d.setLevel(10000);
            }
            // The black adaptive drawable is used only for its mask path; it is never drawn.
            clipDrawable = new AdaptiveIconDrawableCompat(new ColorDrawable(Color.BLACK), null);
        }

        @Override
        public void draw(Canvas canvas) {
            // The mask is taken for the current bounds on each draw, so resizing the drawable
            // keeps the clip in step.
            clipDrawable.setBounds(getBounds());

            final int saveCount = canvas.save();
            canvas.clipPath(clipDrawable.getIconMask());
            super.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * Reads the stored plain icon or its low-res copy, the label and the mono bitmap for one key;
     * returns true when a row exists, false when none does or SQLite fails.
     */
    private boolean loadFromDb(ComponentKey cacheKey, CacheEntry entry, boolean lowRes) {
        Cursor c = null;
        try {
            c = iconDb.getReadableDatabase().query(
                    TABLE_NAME,
                    new String[]{lowRes ? COLUMN_ICON_LOW_RES : COLUMN_ICON, COLUMN_LABEL, COLUMN_MONO_ICON},
                    COLUMN_COMPONENT + " = ? AND " + COLUMN_PROFILE_ID + " = ?",
                    new String[]{
                            cacheKey.componentName.flattenToString(),
                            Long.toString(userManager.getSerialNumberForUser(cacheKey.user))
                    }, null, null, null);
            if (c.moveToNext()) {
                // Low-res blobs are decoded with the RGB_565 options; full-size ones use default
                // options and keep alpha.
                entry.icon = readBitmap(c, 0, lowRes ? decodeOptions : null);
                entry.isLowRes = lowRes;
                entry.label = c.getString(1);
                entry.monoBitmap = readBitmap(c, 2, null);
                // The stored mono layer is re-checked on every load, which can also clear it.
                if (entry.monoBitmap != null) {
                    entry.isMonoIcon = analyzeMonoIcon(entry, entry.label + "");
                }
                // A null label becomes empty text so later label.toString() calls have a value.
                if (entry.label == null) {
                    entry.label = "";
                    entry.contentDescription = "";
                } else {
                    entry.contentDescription = userManager.getBadgedLabelForUser(entry.label, cacheKey.user);
                }
                return true;
            }
        } catch (SQLiteException e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Reads the themed bitmap for the current light or dark mode. A row whose themed column is
     * null still returns true with a null icon, so cacheLocked then goes on to loadFromDb.
     */
    private boolean loadThemedFromDb(ComponentKey cacheKey, CacheEntry entry) {

        Cursor c;

        try {
            c = iconDb.getReadableDatabase().query(
                    TABLE_NAME,
                    new String[]{darkIcons ? COLUMN_ICON_DARK_THEME : COLUMN_ICON_THEME, COLUMN_LABEL},
                    COLUMN_COMPONENT + " = ? AND " + COLUMN_PROFILE_ID + " = ?",
                    new String[]{
                            cacheKey.componentName.flattenToString(),
                            Long.toString(userManager.getSerialNumberForUser(cacheKey.user))
                    }, null, null, null);
        } catch (SQLiteException e) {
            String msg = e.getMessage();
            // Recreates a missing table so later writes succeed; the lookup itself still reports
            // no entry.
            if (msg != null && msg.startsWith("no such table")) {
                try {
                    iconDb.onCreate(iconDb.getWritableDatabase());
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            c = null;
        } catch (Exception e) {
            c = null;
        }
        if (c == null) {
            return false;
        }

        try {
            if (c.moveToNext()) {
                entry.icon = readBitmap(c, 0, null);
                entry.isLowRes = false;
                // Keeps a label already set elsewhere and only fills an empty one.
                if (TextUtils.isEmpty(entry.label)) {
                    entry.label = c.getString(1);
                }
                if (entry.label == null) {
                    entry.label = "";
                    entry.contentDescription = "";
                } else {
                    entry.contentDescription = userManager.getBadgedLabelForUser(entry.label, cacheKey.user);
                }

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return false;
    }

    /**
     * Fills only the label and content description from a stored row; used when the icon came from
     * the theme.
     */
    private void loadLabelFromDb(ComponentKey cacheKey, CacheEntry entry) {
        Cursor cursor = null;
        try {
            cursor = iconDb.getReadableDatabase().query(
                    TABLE_NAME,
                    new String[]{COLUMN_LABEL},
                    COLUMN_COMPONENT + " = ? AND " + COLUMN_PROFILE_ID + " = ?",
                    new String[]{
                            cacheKey.componentName.flattenToString(),
                            Long.toString(userManager.getSerialNumberForUser(cacheKey.user))
                    }, null, null, null);
            if (cursor.moveToNext()) {
                entry.label = cursor.getString(0);
                if (entry.label == null) {
                    entry.label = "";
                    entry.contentDescription = "";
                } else {
                    entry.contentDescription = userManager.getBadgedLabelForUser(entry.label, cacheKey.user);
                }
            }
        } catch (SQLiteException e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the package-level entry, with the application icon and label, from memory, the db or
     * the package manager. Entries loaded from the package manager are written back as rows unless
     * skipDbWrites is set.
     */
    private CacheEntry cachePackageEntry(String packageName, UserHandleCompat user, boolean useLowResIcon) {
        ComponentKey cacheKey = createPackageKey(packageName, user);
        CacheEntry entry = entryCache.get(cacheKey);
        if (entry == null || (entry.isLowRes && !useLowResIcon)) {
            entry = new CacheEntry();

            if (!loadFromDb(cacheKey, entry, useLowResIcon)) {
                try {
                    // Other profiles add GET_UNINSTALLED_PACKAGES so packages not installed for
                    // the calling user are still returned.
                    int flags = UserHandleCompat.myUserHandle().equals(user) ? 0 : PackageManager.GET_UNINSTALLED_PACKAGES;
                    PackageInfo info = packageManager.getPackageInfo(packageName, flags);
                    ApplicationInfo appInfo = info.applicationInfo;
                    if (appInfo == null) {
                        throw new PackageManager.NameNotFoundException("ApplicationInfo is null");
                    }
                    Drawable drawable = appInfo.loadIcon(packageManager);
                    drawable = userManager.getBadgedDrawableForUser(drawable, user);
                    entry.icon = Utilities.createIconBitmap(drawable, context);
                    entry.label = appInfo.loadLabel(packageManager);
                    entry.contentDescription = userManager.getBadgedLabelForUser(entry.label, user);
                    entry.isLowRes = false;
                    applyMonoIcon(drawable, entry); // 自适应专用
                    String monoLabel = entry.label.toString();
                    // Package rows get their low-res copy drawn over placeholder color B.
                    ContentValues values = buildIconRow(entry.icon, entry.monoBitmap, monoLabel, placeholderColorB);
                    if (!skipDbWrites) {
                        insertIconRow(values, cacheKey.componentName, info, userManager.getSerialNumberForUser(user));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    return entry;
                }
            }

            entryCache.put(cacheKey, entry);
        }
        return entry;
    }

    /**
     * The system's generic app icon at the profile density.
     */
    public static Drawable getDefaultDrawable() {
        Resources res = Resources.getSystem();
        return loadDrawableForDensity(res, android.R.mipmap.sym_def_app_icon);
    }

    /**
     * Missing resources fall back to the system default drawable.
     */
    public static Drawable loadDrawableForDensity(Resources res, int resourceId) {
        Drawable drawable = null;
        try {
            drawable = res.getDrawableForDensity(resourceId, iconDpi);
        } catch (Resources.NotFoundException ignored) {
        }
        return drawable == null ? getDefaultDrawable() : drawable;
    }

    /**
     * An icon id of 0 or an unknown package gives the system default drawable.
     */
    public Drawable getIconFromPackage(String packageName, int iconId) {
        Resources resources = null;
        try {
            resources = packageManager.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (resources != null && iconId != 0) {
            return loadDrawableForDensity(resources, iconId);
        }
        return getDefaultDrawable();
    }

    /**
     * Intents without an explicit component get the default icon; others resolve the activity and
     * may fall back to the package icon.
     */
    public synchronized Bitmap getIconForIntent(Intent intent, UserHandleCompat userHandle) {
        final ComponentName component = intent.getComponent();
        if (component == null) {
            return getDefaultIcon(userHandle);
        }

        LauncherActivityInfoCompat activityInfo =
                launcherApps.resolveActivity(intent, userHandle);
        CacheEntry entry = cacheLocked(component, activityInfo, userHandle, true, false);
        return entry.icon;
    }

    /**
     * Reads only what is already cached for the current user; returns null on a miss and never
     * loads.
     */
    public synchronized CharSequence getLabel(ComponentName componentName) {
        CacheEntry entry = entryCache.get(new ComponentKey(componentName, UserHandleCompat.myUserHandle()));
        return entry != null ? entry.label : null;
    }

    /**
     * getIdentifier returns 0 for an unknown name, which leaves the result null instead of the
     * default drawable.
     */
    public Drawable loadDrawableByName(Resources res, String pkgName, String name) {
        Drawable d = null;
        if (res != null && !TextUtils.isEmpty(name)) {
            final int id = res.getIdentifier(name, "drawable", pkgName);
            if (id != 0) {
                d = loadDrawableForDensity(res, id);
            }
        }
        return d;
    }


    /**
     * The theme's app-drawer icon, or an "allapps" file from the theme folder; bitmap results are
     * shaped when shaping is enabled.
     */
    public Drawable getAllAppsIcon() {
        Drawable d = mThemeUtil.getAppDrawerIcon(context);
        final String drawableName = "allapps";

        // The file is tried under the same package test as in cacheLocked, without its
        // internal-theme check: the theme is not installed, or not one of the fixed built-in
        // names.
        if (d == null && (!ThemeUtil.isPackageInstalled(context, themePackage) || (!TextUtils.equals(themePackage, "com.soltalor.launcher") && !TextUtils.equals(themePackage, "com.soltalor.launcher_unity")
                && !TextUtils.equals(themePackage, "com.soltalor.launcher.s8") && !TextUtils.equals(themePackage, "com.soltalor.launcher.s8_unity")
                && !TextUtils.equals(themePackage, "com.soltalor.launcher.s20")
                && !TextUtils.equals(themePackage, "com.welrovan.color.theme_surface_1")
                && !TextUtils.equals(themePackage, "com.welrovan.color.theme_surface_2")
                && !TextUtils.equals(themePackage, "com.welrovan.color.theme_surface_3")
                && !TextUtils.equals(themePackage, "com.welrovan.color.theme_surface_4")
                && !TextUtils.equals(themePackage, "com.welrovan.color.theme_material_1")
                && !TextUtils.equals(themePackage, "com.welrovan.flower_theme_1")
                && !TextUtils.equals(themePackage, "com.welrovan.flower_theme_2")
                && !TextUtils.equals(themePackage, "com.welrovan.flower_theme_3")
                && !TextUtils.equals(themePackage, "com.welrovan.flower_theme_4")
                && !TextUtils.equals(themePackage, "com.welrovan.flower_theme_5")
                && !TextUtils.equals(themePackage, "com.welrovan.theme.internal_13")
                && !TextUtils.equals(themePackage, "com.welrovan.theme.wallpaper_adapter")
                && !TextUtils.equals(themePackage, "native")
                && !TextUtils.equals(themePackage, context.getPackageName() + "androidL")))) {
            d = loadThemeIcon(drawableName, mThemeFolder);
        }

        // applyThemeToBitmap returns null when shaping is off or gives nothing, which keeps the
        // unshaped drawable.
        if (d instanceof BitmapDrawable && IconShapePrefs.isShapeEnabled(context)) {
            Bitmap result = applyThemeToBitmap(((BitmapDrawable) d).getBitmap(), null);
            if (result != null) {
                d = new BitmapDrawable(result);
            }
        }
        return d;
    }

    /**
     * Looks up the current theme's drawable for the component, preferring a calendar icon name,
     * and returns it as an icon bitmap; with no theme drawable it returns the cached icon, or
     * null.
     */
    public Bitmap getThemedIcon(ComponentName component) {
        ComponentKey cacheKey = new ComponentKey(component, UserHandleCompat.myUserHandle());
        String themePackage = mThemeUtil.getPackageName();
        String mThemedName = mThemeUtil.getCalendarIconName(component.toString());
        if (mThemedName == null) {
            mThemedName = mThemeUtil.getDrawableName(component.toString());
        }

        CacheEntry entry = entryCache.get(cacheKey);

        if (entry == null) {
            entry = new CacheEntry();
        }

        Drawable drawable = null;
        try {
            Resources resources = packageManager.getResourcesForApplication(themePackage);
            drawable = loadDrawableByName(resources, themePackage, mThemedName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (drawable != null) {
            // For the wallpaper-adapter theme the bitmap is recolored through applyThemeToEntry;
            // when the entry came from entryCache, its cached icon is replaced too.
            if (TextUtils.equals(this.themePackage, "com.welrovan.theme.wallpaper_adapter")) {
                if (drawable instanceof BitmapDrawable) {
                    entry.icon = ((BitmapDrawable) drawable).getBitmap();
                    entry.monoBitmap = entry.icon; // 自适应专用
                    entry.isMonoIcon = true; // 自适应专用
                }
                applyThemeToEntry(entry, false, component);
                return entry.icon;
            }
            return Utilities.createIconBitmap(drawable, context);
        }

        return entry.icon;
    }

    /**
     * Returns the activity's icon, or, when this app's own package is one fixed name, an adaptive
     * drawable inflated from the app's icon XML so its layers stay separate.
     */
    public Drawable loadActivityDrawable(LauncherActivityInfoCompat app, Context context) {

        if (context.getPackageName().equals("com.t13.launcher")) {
            // When Utilities.isSdkAtLeast22 holds, the inflated drawable is used only if it has a
            // background or foreground; otherwise the code falls through to app.getIcon.
            if (Utilities.isSdkAtLeast22) {
                try {
                    int iconResId = app.getApplicationInfo().icon;
                    Resources res = context.getPackageManager().getResourcesForApplication(app.getApplicationInfo().packageName);
                    AdaptiveIconDrawableCompat adaptiveIcon = new AdaptiveIconDrawableCompat();
                    XmlResourceParser parser = res.getXml(iconResId);
                    try {
                        AttributeSet attrs = Xml.asAttributeSet(parser);
                        adaptiveIcon.inflate(res, parser, attrs, null);
                    } finally {
                        parser.close();
                    }
                    if (adaptiveIcon.getBackground() != null || adaptiveIcon.getForeground() != null) {
                        return adaptiveIcon;
                    }
                } catch (Exception ignored) {
                }
            } else if (Utilities.isSdkAtLeast18) {
                try {
                    int iconResId = app.getApplicationInfo().icon;
                    Resources res = context.getPackageManager().getResourcesForApplication(app.getApplicationInfo().packageName);
                    AdaptiveIconDrawableCompat adaptiveIcon = new AdaptiveIconDrawableCompat();
                    XmlResourceParser parser = res.getXml(iconResId);
                    try {
                        AttributeSet attrs = Xml.asAttributeSet(parser);
                        adaptiveIcon.inflate(res, parser, attrs, null);
                    } finally {
                        parser.close();
                    }
                    // On this branch the inflated drawable is returned even if both layers are
                    // empty.
                    return adaptiveIcon;
                } catch (Exception ignored) {
                }
            }
        }
        // Non-XML icon resources make getXml throw; that exception is ignored and this fallback is
        // reached.
        return app.getIcon(context, iconDpi);
    }

    /**
     * Finds "<name>.png" in a theme folder, trying ThemeUtil.themeRootPath before external storage
     * and, in each, ".Theme" before ".ThemePlay"; e.g. name "allapps" and folder "blue" first
     * tries <root>/.Theme/blue/allapps.png. Returns null if no file exists or decoding fails.
     */
    public static Drawable loadThemeIcon(String drawable, String themefileName) {
        Slog.info(TAG, themefileName);
        if (drawable == null || themefileName == null) {
            return null;
        }
        String rootPath = ThemeUtil.themeRootPath;
        String iconDir = rootPath + "/.Theme/" + themefileName + "/" + drawable + ".png";
        Drawable d = null;
        try {
            File f = new File(iconDir);
            if (!f.exists()) {
                iconDir = rootPath + "/.ThemePlay/" + themefileName + "/" + drawable + ".png";
                f = new File(iconDir);
            }
            if (f.exists()) {
                d = Drawable.createFromPath(iconDir);
            }
        } catch (Exception ignored) {
        }
        if (d == null) {
            String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
            iconDir = sdcard + "/.Theme/" + themefileName + "/" + drawable + ".png";
            try {
                File f = new File(iconDir);
                if (!f.exists()) {
                    iconDir = sdcard + "/.ThemePlay/" + themefileName + "/" + drawable + ".png";
                    f = new File(iconDir);
                }
                if (f.exists()) {
                    d = Drawable.createFromPath(iconDir);
                }
            } catch (Exception ignored) {
            }
        }
        return d;
    }

    public ThemeUtil getThemeUtil() {
        return mThemeUtil;
    }

    /**
     * Copies title, icon, content description, low-res flag and icon color from the entry; without
     * activity info the user comes from the AppInfo itself.
     */
    public synchronized void updateAppInfo(AppInfo info, LauncherActivityInfoCompat app, boolean useLowResIcon) {
        UserHandleCompat user = (app == null) ? info.user : app.getUser();
        CacheEntry entry = cacheLocked(info.componentName, app, user, false, useLowResIcon);

        String label = Utilities.trim(entry.label);
        info.title = label;
        info.iconBitmap = getEntryIcon(entry, user);
        info.contentDescription = entry.contentDescription;

        info.usingLowResIcon = entry.isLowRes;

        info.iconColor = entry.dominantColor;
    }

    /**
     * Package icons are allowed as fallback here; isDefaultIcon tells the shortcut whether it got
     * the placeholder.
     */
    public synchronized void updateShortcutInfo(IgetShortcutInfo info, ComponentName component,
                                                LauncherActivityInfoCompat app, UserHandleCompat user, boolean usePkgIcon, boolean useLowResIcon) {
        final CacheEntry entry = cacheLocked(component, app, user, usePkgIcon, useLowResIcon);
        info.updateShortcutInfo(getEntryIcon(entry, user), Utilities.trim(entry.label),
                isDefaultIcon(entry.icon, user), entry.isLowRes, "");
    }

    /**
     * A component-less intent yields the default icon and an empty title, marked as default.
     */
    public synchronized void updateShortcutInfoFromIntent(IgetShortcutInfo info, Intent intent,
                                                          UserHandleCompat user, boolean useLowResIcon) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            info.updateShortcutInfo(getDefaultIcon(user), "", true, false, "");
        } else {
            LauncherActivityInfoCompat appInfo =
                    launcherApps.resolveActivity(intent, user);
            updateShortcutInfo(info, component, appInfo, user, true, useLowResIcon);
        }
    }

    /**
     * Uses only the package-level entry, never an activity icon.
     */
    public synchronized void updateItemForPackage(String packageName, UserHandleCompat user,
                                                  boolean useLowResIcon, ItemInfo info) {
        final CacheEntry entry = cachePackageEntry(packageName, user, useLowResIcon);
        info.updateItemIcon(getEntryIcon(entry, user), Utilities.trim(entry.label), false,
                entry.isLowRes, entry.contentDescription.toString());
    }

    /**
     * Shapes or recolors entry.icon in place for the active theme. Three ways are tried in order:
     * wallpaper colors, the shape processor, then theme-specific builders; a successful color or
     * shape step returns at once and skips the rest.
     */
    public void applyThemeToEntry(final CacheEntry entry, boolean needShadow, ComponentName component) {
        if (TextUtils.equals("com.welrovan.theme.wallpaper_adapter", themePackage)) {
            // Wait up to eight seconds for the wallpaper colors to become available.
            int tryCount = 8;
            do {
                if (themeColorSets != null) {
                    break;
                }
                try {
                    tryCount--;
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            } while (tryCount > 0);
        }

        // Nothing to theme, though the wait above has already run.
        if (entry.icon == null) {
            return;
        }

        if (TextUtils.equals("com.welrovan.theme.wallpaper_adapter", themePackage)) {
            ShapeConfig shape =
                    IconShapePrefs.getIconShape(context);
            // The default shape is swapped for the fallback shape for color-adapted icons.
            if (shape == ShapeConfig.DEFAULT) {
                shape = ShapeConfig.FALLBACK;
            }
            Path localPath = shape.getPath();
            Bitmap adapted =
                    Utilities.createColorAdaptedIcon(entry.icon, entry.monoBitmap, entry.isMonoIcon, context, mThemer, primaryColor, secondaryColor, localPath);
            // A null result falls through to the theme-specific builders below.
            if (adapted != null) {
                entry.icon = adapted;
                return;
            }
        } else if (mThemer != null && IconShapePrefs.isShapeEnabled(context)) {
            String pkg = "";
            String cls = "";
            if (component != null) {
                pkg = component.getPackageName();
                cls = component.getClassName();
            }
            RenderOptions options = new RenderOptions();
            options.shapePath = IconShapePrefs.getShapePath(context);

            Bitmap bm = mThemer.applyEffect(context, pkg, cls, entry.icon, options);
            if (bm != null) {
                entry.icon = bm;
                return;
            }
        }

        // The three listed themes rebuild the icon with entry.dominantColor; the "androidL" theme
        // also re-runs createIconBitmap; other themes only change the icon when they scale or mask
        // it.
        String drawableName = ThemeUtil.getThemePackageName(context);
        if (TextUtils.equals(drawableName, "com.soltalor.launcher.s8_unity")
                || TextUtils.equals(drawableName, "com.soltalor.launcher_unity")
                || TextUtils.equals(drawableName, "com.soltalor.launcher.s20")) {
            entry.icon = Utilities.createUnityIcon(context, entry.icon, entry.dominantColor);
        } else if (TextUtils.equals(ThemeUtil.getThemePackageName(context),
                context.getPackageName() + "androidL")) {
            entry.icon = Utilities.createAndroidLIcon(context, entry.icon, entry.dominantColor,
                    mThemer);
            entry.icon = Utilities.createIconBitmap(new BitmapDrawable(entry.icon), context);
        } else {
            // Scale 1 with no mask would leave the icon as it is, so applyThemeDrawable is
            // skipped; any failure keeps the current icon.
            if (mThemeUtil.getIconScale() != 1.0f
                    || mThemeUtil.hasIconMask()) {
                try {
                    Drawable drawable = new BitmapDrawable(context.getResources(), entry.icon);
                    drawable = applyThemeDrawable(drawable, entry.label != null ? entry.label.toString() : null);
                    entry.icon = ((BitmapDrawable) drawable).getBitmap();
                    entry.icon = Utilities.createIconBitmap(new BitmapDrawable(entry.icon), context);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Shape effect for a bare bitmap; returns null when shaping is off so callers keep their
     * original.
     */
    public Bitmap applyThemeToBitmap(Bitmap bitmap, ComponentName component) {
        if (mThemer != null && IconShapePrefs.isShapeEnabled(context)) {
            String pkg = "";
            String cls = "";
            if (component != null) {
                pkg = component.getPackageName();
                cls = component.getClassName();
            }
            RenderOptions options = new RenderOptions();
            options.shapePath = IconShapePrefs.getShapePath(context);

            return mThemer.applyEffect(context, pkg, cls, bitmap, options);
        }
        return null;
    }

    /**
     * Reference comparison with the per-user default bitmap; an equal-looking copy counts as not
     * default.
     */
    public boolean isDefaultIcon(Bitmap icon, UserHandleCompat user) {
        return defaultIcons.get(user) == icon;
    }

    public boolean isDarkIcons() {
        return darkIcons;
    }

    /**
     * Stores a row for a component the package manager does not know, so the given bitmap can
     * still be shown; components it does know are skipped. The row has no version or update time,
     * which default to 0.
     */
    public void addMissingIcon(ComponentName componentName, Bitmap icon, int dpi, String name,
                               long userSerial, InvariantDeviceProfile idp) {
        try {
            context.getPackageManager().getActivityIcon(componentName);
        } catch (PackageManager.NameNotFoundException e) {
            int size = idp.iconBitmapSize;
            ContentValues values = buildIconRow(Bitmap.createScaledBitmap(icon, size, size, true),
                    null,
                    name, 0);
            values.put(COLUMN_COMPONENT, componentName.flattenToString());
            values.put(COLUMN_PROFILE_ID, userSerial);
            iconDb.getWritableDatabase().insertWithOnConflict(
                    TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Drops only the memory entry; the stored row stays.
     */
    public synchronized void removeEntry(ComponentName component, UserHandleCompat user) {
        entryCache.remove(new ComponentKey(component, user));
    }

    /**
     * Removes the package's memory entries and every row whose component string starts with
     * "package/", package-level row included; e.g. "com.example" matches
     * "com.example/com.example.Main" and "com.example/com.example.".
     */
    public synchronized void removePackage(String packageName, UserHandleCompat user) {
        removePackageEntries(packageName, user);

        final long userSerial = userManager.getSerialNumberForUser(user);
        try {
            iconDb.getWritableDatabase().delete(TABLE_NAME,
                    COLUMN_COMPONENT + " LIKE ? AND " + COLUMN_PROFILE_ID + " = ?",
                    new String[]{packageName + "/%", Long.toString(userSerial)});
        } catch (Exception e) {
        }
    }

    public void setSkipDbWrites(boolean skip) {
        skipDbWrites = skip;
    }

    /**
     * Switches the theme, rebuilds ThemeUtil from scratch, and from here on cachePackageEntry
     * stops storing rows until setSkipDbWrites(false).
     */
    public void setThemePackage(String name) {
        themePackage = name;
        skipDbWrites = true;
        try {
            mThemeUtil = new ThemeUtil(true);
            mThemeUtil.applyTheme(context, themePackage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds values, reusing a cached full-res entry if any, and upserts them with the package
     * state.
     */
    void writeIcon(LauncherActivityInfoCompat app, PackageInfo info, long userSerial) {
        ContentValues values = buildActivityIconValues(app, false);
        insertIconRow(values, app.getComponentName(), info, userSerial);
    }

    public void cancelUpdates() {
        updatesCancelled = true;
    }

    /**
     * Builds a full row for an activity: the app's own icon in the icon and low-res columns, the
     * themed entry.icon in the light or dark themed column. With reloadIconfonts false a cached
     * full-res entry is reused; true always rebuilds. The entry is stored back in entryCache.
     */
    ContentValues buildActivityIconValues(LauncherActivityInfoCompat app, boolean reloadIconfonts) {
        ComponentKey key = new ComponentKey(app.getComponentName(), app.getUser());

        CacheEntry entry = null;
        if (!reloadIconfonts) {
            entry = entryCache.get(key);
            if (entry != null && (entry.isLowRes || entry.icon == null)) {
                entry = null;
            }
        }
        Bitmap bmp = null;
        if (entry == null) {
            entry = new CacheEntry();

            ComponentName component = app.getComponentName();
            String packageName = mThemeUtil.getPackageName();
            String drawableName = mThemeUtil.getDrawableName(component.toString());
            String themefileName = ThemeUtil.getThemeFileName(context);
            if (!TextUtils.isEmpty(drawableName)) {
                Slog.d(TAG, "drawableName:" + drawableName);
                Drawable drawable = null;

                // When the theme package is installed and one of the fixed built-in names, the
                // file lookup is skipped; otherwise a theme file is tried first.
                if (ThemeUtil.isPackageInstalled(context, packageName) && (TextUtils.equals(packageName, "com.soltalor.launcher") || TextUtils.equals(packageName, "com.soltalor.launcher_unity")
                        || TextUtils.equals(packageName, "com.soltalor.launcher.s8") || TextUtils.equals(packageName, "com.soltalor.launcher.s8_unity")
                        || TextUtils.equals(packageName, "com.soltalor.launcher.s20")
                        || TextUtils.equals(packageName, "com.welrovan.color.theme_surface_1")
                        || TextUtils.equals(packageName, "com.welrovan.color.theme_surface_2")
                        || TextUtils.equals(packageName, "com.welrovan.color.theme_surface_3")
                        || TextUtils.equals(packageName, "com.welrovan.color.theme_surface_4")
                        || TextUtils.equals(packageName, "com.welrovan.color.theme_material_1")
                        || TextUtils.equals(packageName, "com.welrovan.flower_theme_1")
                        || TextUtils.equals(packageName, "com.welrovan.flower_theme_2")
                        || TextUtils.equals(packageName, "com.welrovan.flower_theme_3")
                        || TextUtils.equals(packageName, "com.welrovan.flower_theme_4")
                        || TextUtils.equals(packageName, "com.welrovan.flower_theme_5")
                        || TextUtils.equals(packageName, "com.welrovan.theme.internal_13")
                        || TextUtils.equals(packageName, "com.welrovan.theme.wallpaper_adapter")
                        || TextUtils.equals(packageName, "native")
                        || TextUtils.equals(packageName, context.getPackageName() + "androidL"))) {
                } else {
                    drawable = loadThemeIcon(drawableName, themefileName);
                    if (drawable != null) {
                        entry.icon = Utilities.createIconBitmap(drawable, context);
                    }
                }

                // Next a named drawable in the theme package, then the app's own icon.
                if (drawable == null) {
                    Resources resources = null;
                    try {
                        resources = packageManager.getResourcesForApplication(packageName);
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                    drawable = loadDrawableByName(resources, packageName, drawableName);
                    if (drawable == null) {
                        drawable = app.getIcon(context, iconDpi);
                    }
                    entry.icon = Utilities.createIconBitmap(drawable, context);
                }
            }
            // Components without a theme drawable use the app icon, themed; bmp keeps the unthemed
            // bitmap because applyThemeToEntry replaces entry.icon, not bmp.
            if (entry.icon == null) {
                Drawable drawable = app.getIcon(context, iconDpi);
                bmp = Utilities.createIconBitmap(drawable, context);
                entry.icon = bmp;
                applyThemeToEntry(entry, false, component);
            }
        }

        // For the other paths bmp becomes the unthemed app icon here; if that fails the themed
        // icon fills the plain columns.
        if (bmp == null) {
            try {
                bmp = Utilities.createIconBitmap(app.getIcon(context, iconDpi), context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        entry.label = app.getLabel();
        entry.contentDescription = userManager.getBadgedLabelForUser(entry.label, app.getUser());
        entryCache.put(new ComponentKey(app.getComponentName(), app.getUser()), entry);

        String monoLabel = entry.label.toString();
        // Activity rows get their low-res copy drawn over placeholder color A.
        ContentValues cv = buildIconRow((bmp == null) ? entry.icon : bmp,
                entry.monoBitmap, monoLabel, placeholderColorA);
        // Only the themed column matching darkIcons is filled.
        cv.put((darkIcons ? COLUMN_ICON_DARK_THEME : COLUMN_ICON_THEME),
                Utilities.flattenBitmap(entry.icon));
        return cv;
    }

    /**
     * Composes a theme icon from back, upon and mask layers. With a back image
     * ThemeUtil.renderThemedIcon renders the icon with all layers at the theme's icon scale; with
     * only a mask the icon is transformed and composed; with neither it is only normalized.
     * Non-bitmap input makes the cast fail, which returns the input unchanged.
     */
    public Drawable applyThemeDrawable(final Drawable drawable, String activityName) {

        BitmapDrawable back = (BitmapDrawable) mThemeUtil.getBackDrawable(activityName);
        BitmapDrawable upon = (BitmapDrawable) mThemeUtil.getUponDrawable(activityName);
        BitmapDrawable mask = (BitmapDrawable) mThemeUtil.getMaskDrawable();
        HashMap colorUponMap = mThemeUtil.getColorUponMap();

        if (back != null) {
            Bitmap backImage = back.getBitmap();
            Bitmap maskImage = mask == null ? null : mask.getBitmap();
            Bitmap originImage;
            try {
                originImage = ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
            } catch (Exception e) {
                return drawable;
            }
            Bitmap uponImage = null;
            // A color-to-overlay map, when present, lets pickDrawableByColor choose the upon layer
            // from the icon's colors instead of the fixed one.
            if (CollectionUtils.isMapNotEmpty(colorUponMap)) {
                uponImage = ((BitmapDrawable) mThemeUtil.pickDrawableByColor(originImage)).getBitmap();
            } else if (upon != null) {
                uponImage = upon.getBitmap();
            }
            Bitmap b = ThemeUtil.renderThemedIcon(context, mThemer, backImage,
                    originImage, uponImage, maskImage, mThemeUtil.getIconScale());
            // A null render falls back to the system default icon.
            return b != null ? new BitmapDrawable(context.getResources(), b) : getDefaultDrawable();
        } else if (mask != null) {
            Bitmap maskImage = mask.getBitmap();
            Bitmap originImage;
            try {
                originImage = ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
            } catch (Exception e) {
                return drawable;
            }
            Bitmap uponImage = null;
            if (colorUponMap != null && colorUponMap.size() > 0) {
                uponImage = ((BitmapDrawable) mThemeUtil.pickDrawableByColor(originImage)).getBitmap();
            } else if (upon != null) {
                uponImage = upon.getBitmap();
            }

            // The shape processor, when present, transforms the icon first; a null result keeps
            // the original.
            if (mThemer != null) {
                Bitmap transformed = mThemer.transformBitmap(originImage);
                if (transformed != null) {
                    originImage = transformed;
                }
            }
            Bitmap b = ThemeUtil.composeThemedIcon(context, originImage, maskImage, uponImage);
            if (b == null) {
                b = ((BitmapDrawable) getDefaultDrawable()).getBitmap();
            }
            return new BitmapDrawable(b);
        } else {
            // Without back or mask the drawable is only passed through createIconBitmap.
            Bitmap bitmap = Utilities.createIconBitmap(drawable, context);
            return new BitmapDrawable(bitmap);
        }
    }

    /**
     * Reads the saved overlay JSON, "{}" when unset, and recomputes colors with the system and
     * lock-screen wallpaper colors.
     */
    public boolean updateThemeOverlay() {
        return updateColorAdapter(SettingsProvider.getInstance(context).getString("theme_customization_overlay_packages", "{}"), OverlayConstants.systemColors, OverlayConstants.lockColors);
    }

    /**
     * Sets primaryColor and secondaryColor and caches the schemes in themeColorSets; returns true
     * only when a later update changes either color. Once themeColorSets is set the JSON is not
     * parsed again until resetIconCache clears it.
     */
    public boolean updateColorAdapter(String overlayPackageJson, OverlayConstants mSystemColors, OverlayConstants mSystemColorsLock) {
        ColorScheme[] colorSets = themeColorSets;
        // Empty or "{}" JSON skips parsing; for the wallpaper-adapter theme, missing schemes then
        // come from seed colors or, failing that, a resource color.
        if (colorSets == null) {
            if (!TextUtils.isEmpty(overlayPackageJson)
                    && !overlayPackageJson.equals("{}")) {
                colorSets = parseThemeConfig(context, overlayPackageJson, mSystemColors, mSystemColorsLock);
            }
            boolean isAdaptiveInit = TextUtils.equals(themePackage, "com.welrovan.theme.wallpaper_adapter");
            if (isAdaptiveInit) {
                if (colorSets == null && mSystemColors != null) {
                    List colors = ColorScheme.getSeedColors(mSystemColors);
                    if (CollectionUtils.isNotEmpty(colors)) {
                        colorSets = new ColorScheme[2];
                        colorSets[0] = new ColorScheme((Integer) colors.get(0), false, Style.TONAL_SPOT);
                        colorSets[1] = new ColorScheme((Integer) colors.get(0), true, Style.TONAL_SPOT);
                    }
                }
                // Last resort, so the adapter theme always ends with light and dark schemes.
                if (colorSets == null) {
                    colorSets = new ColorScheme[2];
                    colorSets[0] = new ColorScheme(context.getResources().getColor(R.color.b), false, Style.TONAL_SPOT);
                    colorSets[1] = new ColorScheme(context.getResources().getColor(R.color.b), true, Style.TONAL_SPOT);
                }
            }
        }
        // Defaults from the system palette: in night mode a dark neutral background with a light
        // accent foreground, otherwise a light accent background with a dark neutral foreground.
        int[] mColors = new int[2];
        Resources res = context.getResources();
        if ((res.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            mColors[0] = res.getColor(android.R.color.system_neutral1_800);
            mColors[1] = res.getColor(android.R.color.system_accent1_100);
        } else {
            mColors[0] = res.getColor(android.R.color.system_accent1_100);
            mColors[1] = res.getColor(android.R.color.system_neutral2_700);
        }
        if (colorSets != null) {
            StringBuilder logMessage = new StringBuilder();
            logMessage.append("updateColorAdapter: ").append(context).append(" night_mode ").append(res.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
            // Custom schemes with foreground entries use the first custom colors; otherwise the
            // scheme at index 1 is used in night mode and the one at index 0 by day.
            if (!colorSets[0].getForegroundColors().isEmpty()) {
                mColors[0] = colorSets[0].getBackgroundColors().get(0).getColors()[0];
                mColors[1] = colorSets[0].getForegroundColors().get(0).getColors()[0];
            } else if ((res.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                mColors[0] = colorSets[1].getBackgroundColor();
                mColors[1] = colorSets[1].getForegroundColor();
            } else {
                mColors[0] = colorSets[0].getBackgroundColor();
                mColors[1] = colorSets[0].getForegroundColor();
                logMessage = new StringBuilder();
                logMessage.append("thirdColor22: iconCache ").append(Integer.toHexString(mColors[0])).append(" ").append(Integer.toHexString(mColors[1]));
            }
        }
        // The old values are kept to detect a change; e.g. switching from day to night moves to
        // index 1's colors, so the method returns true if those differ from index 0's.
        int tempSecondaryColor = secondaryColor;
        int tempPrimaryColor = primaryColor;
        primaryColor = mColors[0];
        secondaryColor = mColors[1];
        themeColorSets = colorSets;
        // The first update from the initial colors is not reported as a change.
        if (tempPrimaryColor == 0xFF3DDB84 && tempSecondaryColor == 0xFF073042) {
            return false;
        }
        return (primaryColor != tempPrimaryColor
                || secondaryColor != tempSecondaryColor);
    }

    /**
     * Builds the two schemes, index 0 with the false flag and index 1 with the true flag, from the
     * overlay JSON keys; any exception while parsing or building returns null, which
     * updateColorAdapter treats as no overlay configuration.
     */
    private static ColorScheme[] parseThemeConfig(Context context, String jsonStr, OverlayConstants mSystemColors, OverlayConstants mSystemColorsLock) {
        ColorScheme[] themeColorSets = new ColorScheme[2];
        try {
            JSONObject json = new JSONObject(jsonStr);
            final StringBuilder logMessage = new StringBuilder();
            logMessage.append("parseCfg: ").append(json.toString(2));
            String source = json.optString("android.theme.customization.color_source");

            String systemPaletteStr = json.optString("android.theme.customization.system_palette");
            String accentColorStr = json.optString("android.theme.customization.accent_color");
            String mThemeStyleStr = json.optString("android.theme.customization.theme_style");
            json.optInt("android.theme.customization.color_index");

            checkLicense(context);

            if ("preset".equals(source)) {
                long mSystemPaletteId = Long.parseLong(systemPaletteStr, 16);
                OverlayBuilder builder = new OverlayBuilder();
                themeColorSets[1] = new ColorScheme((int) mSystemPaletteId, true, Style.valueOf(mThemeStyleStr));
                themeColorSets[0] = new ColorScheme((int) mSystemPaletteId, false, Style.valueOf(mThemeStyleStr));

                int mSystemColor = themeColorSets[0].getForegroundColor();
                int mSystemColorDark = themeColorSets[1].getForegroundColor();
                builder.addOverlayPackage("android.theme.customization.system_palette", systemPaletteStr)
                        .setColorLight(mSystemColor).setColorDark(mSystemColorDark);
                builder.addOverlayPackage("android.theme.customization.accent_color", accentColorStr)
                        .setColorLight(mSystemColor).setColorDark(mSystemColorDark);
                builder.setStyle(Style.valueOf(mThemeStyleStr));
                return themeColorSets;
            } else {
                if ("custom".equals(source)) {
                    themeColorSets[0] = new ColorScheme(-1, false, Style.valueOf(mThemeStyleStr));
                    String backgroundJson = json.optString("bg");
                    themeColorSets[0].getBackgroundColors().addAll((Collection) (new Gson()).fromJson(backgroundJson, (new TypeToken<ArrayList<ColorCustomOption$ColorCustomInfo>>() {
                    }).getType()));
                    String foregroundJson = json.optString("fg");
                    themeColorSets[0].getForegroundColors().addAll((Collection) (new Gson()).fromJson(foregroundJson, (new TypeToken<ArrayList<ColorCustomOption$ColorCustomInfo>>() {
                    }).getType()));
                    return themeColorSets;
                } else {
                    List colors = ColorScheme.getSeedColors(mSystemColors);
                    if (mSystemColorsLock != null && "lock_wallpaper".equals(source)) {
                        colors = ColorScheme.getSeedColors(mSystemColorsLock);
                    }
                    if (TextUtils.isEmpty(systemPaletteStr)
                            && TextUtils.isEmpty(accentColorStr)) {
                        themeColorSets[0] = new ColorScheme((Integer) colors.get(0), false, Style.valueOf(mThemeStyleStr));
                        themeColorSets[1] = new ColorScheme((Integer) colors.get(0), true, Style.valueOf(mThemeStyleStr));
                        return themeColorSets;
                    } else {
                        long mSystemPaletteId = Long.parseLong(systemPaletteStr, 16);
                        StringBuilder seeds = new StringBuilder();

                        for (int i = 0; i < colors.size(); ++i) {
                            seeds.append(Integer.toHexString((Integer) colors.get(i)));
                            seeds.append(";");
                        }

                        StringBuilder seedsMessage = new StringBuilder();
                        seedsMessage.append("parseCfg: ").append(systemPaletteStr).append(" accentColor=").append(accentColorStr).append(" seeds=").append(seeds);
                        themeColorSets[0] = new ColorScheme((int) mSystemPaletteId, false, Style.valueOf(mThemeStyleStr));
                        themeColorSets[1] = new ColorScheme((int) mSystemPaletteId, true, Style.valueOf(mThemeStyleStr));
                        return themeColorSets;
                    }
                }
            }
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Replaces all cached entries of the package with one package-level entry carrying the given
     * label and bitmap; an empty label or null bitmap leaves that field at its default.
     */
    public synchronized void addPackageIcon(String packageName, UserHandleCompat user, Bitmap bitmap, CharSequence label) {
        removePackageEntries(packageName, user);

        ComponentKey cacheKey = createPackageKey(packageName, user);
        CacheEntry entry = entryCache.get(cacheKey);
        if (entry == null) {
            entry = new CacheEntry();
            entryCache.put(cacheKey, entry);
        }
        if (!TextUtils.isEmpty(label)) {
            entry.label = label;
        }
        if (bitmap != null) {
            entry.icon = Utilities.createIconBitmapFromBitmap(bitmap, context);
        }
    }

    /**
     * Same as updateThemeOverlay but from the preview JSON and preview colors when present, with
     * no lock-screen colors.
     */
    public synchronized boolean updateThemeOverlayPreview() {
        return updateColorAdapter(SettingsProvider.getInstance(context).getString("theme_customization_overlay_packages_preview", "{}"), OverlayConstants.previewColors != null ? OverlayConstants.previewColors : OverlayConstants.systemColors, null);
    }

    /**
     * Mirrors the persisted changed-theme flag; set in the constructor and cleared by
     * SerializedIconUpdateTask when its work runs out.
     */
    public boolean themeChanged;

    /**
     * Rebuilds one db row per run on the worker thread, changed activities before new ones, then
     * clears the changed-theme flag. Each run re-posts itself, so other worker posts can
     * interleave and syncDatabaseUpdates can remove the remaining steps by token.
     */
    class SerializedIconUpdateTask implements Runnable {
        private final HashSet<String> updatedPackages = new HashSet<>();
        private final long profileId;

        private final HashMap<String, PackageInfo> packageInfos;
        private final Stack<LauncherActivityInfoCompat> changedActivities;
        private final Stack<LauncherActivityInfoCompat> newActivities;

        SerializedIconUpdateTask(long userSerial, HashMap<String, PackageInfo> packages,
                                 Stack<LauncherActivityInfoCompat> newApps,
                                 Stack<LauncherActivityInfoCompat> modifiedApps) {
            profileId = userSerial;
            packageInfos = packages;
            newActivities = newApps;
            changedActivities = modifiedApps;
        }

        /**
         * Posts one millisecond ahead under handlerToken.
         */
        public void schedule() {
            workerHandler.postAtTime(this, handlerToken,
                    SystemClock.uptimeMillis() + 1);
        }

        @Override
        public void run() {
            // Set by cancelUpdates; stops the chain without clearing the theme flag.
            if (updatesCancelled) {
                return;
            }
            if (!changedActivities.isEmpty()) {
                LauncherActivityInfoCompat app = changedActivities.pop();
                String cn = app.getComponentName().flattenToString();

                ContentValues cv;
                // Values are built under the instance lock because building reads and writes
                // entryCache; the db update runs outside it.
                synchronized (IconCache.this) {
                    cv = buildActivityIconValues(app, true);
                }
                iconDb.getWritableDatabase().update(TABLE_NAME, cv,
                        COLUMN_COMPONENT + " = ? AND " + COLUMN_PROFILE_ID + " = ?",
                        new String[]{cn, Long.toString(profileId)});

                updatedPackages.add(app.getComponentName().getPackageName());
            } else if (!newActivities.isEmpty()) {
                LauncherActivityInfoCompat app = newActivities.pop();
                PackageInfo info = packageInfos.get(app.getComponentName().getPackageName());
                // Activities whose package is missing from the snapshot are skipped.
                if (info != null) {
                    synchronized (IconCache.this) {
                        writeIcon(app, info, profileId);
                    }
                }
                // After the last new activity one more run is scheduled, which reaches the final
                // branch and clears the flag.
                if (newActivities.isEmpty()) {
                    schedule();
                    return;
                }
            } else {
                // Both stacks are empty: the persisted and in-memory theme flags are cleared so
                // stored themed bitmaps are used again.
                ThemeUtil.setHadChangedTheme(context, false);
                themeChanged = false;
                return;
            }
            schedule();
        }
    }

    /**
     * Wipes the table, the processor cache and all memory entries, re-reads night mode and forgets
     * the color schemes so the next updateColorAdapter recomputes them.
     */
    public synchronized void resetIconCache() {
        if (iconDb != null) {
            synchronized (iconDb) {
                iconDb.resetTable();
                if (mThemer != null) {
                    mThemer.clearCache();
                }
                entryCache.clear();
                darkIcons = com.midelor.util.Utilities.isNightMode(context);
                themeColorSets = null;
            }
        }
    }

    /**
     * Cancels pending rebuilds and syncs each profile's rows; the three listed themes skip syncing
     * entirely.
     */
    public void syncDatabaseUpdates(final Set<String> packagesToIgnore) {
        // Any chain left from an earlier sync is dropped before new stacks are built.
        workerHandler.removeCallbacksAndMessages(handlerToken);
        if (TextUtils.equals("com.soltalor.launcher_unity", themePackage)
                || TextUtils.equals("com.soltalor.launcher.s8_unity", themePackage)
                || TextUtils.equals("com.soltalor.launcher.s20", themePackage)) {
            return;
        }
        // Picks up a locale change so rows written under the old locale are seen as stale.
        updateLocale();

        List<UserHandleCompat> users = userManager.getUserProfiles();

        for (final UserHandleCompat user : users) {
            List<LauncherActivityInfoCompat> allActivities =
                    launcherApps.getActivityList(null, user);
            if (allActivities == null || allActivities.isEmpty()) {
                return;
            }
            // Locks the instance then iconDb, the same order as resetIconCache. Failures are
            // swallowed, so one profile's error does not end the loop.
            synchronized (this) {
                synchronized (iconDb) {
                    try {
                        syncDatabase(user, allActivities,
                                UserHandleCompat.myUserHandle().equals(user) ? packagesToIgnore : Collections.<String>emptySet());
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Diffs one profile's stored rows against installed packages and launchable activities: rows
     * of removed packages are deleted unless ignored, stale rows are rebuilt or deleted, and
     * activities with no row are queued as new.
     */
    private void syncDatabase(UserHandleCompat user, List<LauncherActivityInfoCompat> apps,
                              Set<String> packagesToIgnore) {
        long userSerial = userManager.getSerialNumberForUser(user);
        final PackageManager packageManager = context.getPackageManager();

        HashMap<String, PackageInfo> pmPackages = new HashMap<>();
        // GET_UNINSTALLED_PACKAGES keeps packages uninstalled with data retained in the map, so
        // their rows are not treated as removed.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(
                PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo info : packageInfos) {
            pmPackages.put(info.packageName, info);
        }

        HashMap<ComponentName, LauncherActivityInfoCompat> appMap =
                new HashMap<>();
        // Only activities without a theme drawable are tracked; themed ones are neither queued as
        // new nor refreshed here.
        for (LauncherActivityInfoCompat app : apps) {

            String drawableName = null;
            try {
                drawableName = mThemeUtil.getDrawableName(app.getComponentName().toString());
            } catch (Exception e) {
            }
            if (TextUtils.isEmpty(drawableName)) {
                appMap.put(app.getComponentName(), app);
            }
        }

        SQLiteDatabase db = iconDb.getReadableDatabase();
        Cursor c = db.query(
                TABLE_NAME,
                new String[]{COLUMN_ROWID, COLUMN_COMPONENT, COLUMN_LAST_UPDATED, COLUMN_VERSION, COLUMN_SYSTEM_STATE},
                COLUMN_PROFILE_ID + " = ? ",
                new String[]{Long.toString(userSerial)},
                null, null, null);

        final int indexComponent = c.getColumnIndex(COLUMN_COMPONENT);
        final int indexLastUpdate = c.getColumnIndex(COLUMN_LAST_UPDATED);
        final int indexVersion = c.getColumnIndex(COLUMN_VERSION);
        final int rowIndex = c.getColumnIndex(COLUMN_ROWID);
        final int systemStateIndex = c.getColumnIndex(COLUMN_SYSTEM_STATE);

        HashSet<Integer> itemsToRemove = new HashSet<>();
        Stack<LauncherActivityInfoCompat> appsToUpdate = new Stack<>();

        while (c.moveToNext()) {
            String cn = c.getString(indexComponent);
            ComponentName component = ComponentName.unflattenFromString(cn);
            PackageInfo info = pmPackages.get(component.getPackageName());

            // Packages the package manager does not report lose their memory entry and row, except
            // ones in packagesToIgnore.
            if (info == null) {
                if (!packagesToIgnore.contains(component.getPackageName())) {
                    removeEntry(component, user);
                    itemsToRemove.add(c.getInt(rowIndex));
                }
                continue;
            }
            if ((info.applicationInfo.flags & 0x1000000) != 0) {
                continue;
            }

            long updateTime = c.getLong(indexLastUpdate);
            int version = c.getInt(indexVersion);

            // Removing the component from appMap marks it as having a row; whatever stays in
            // appMap afterwards has none and counts as new.
            LauncherActivityInfoCompat app = appMap.remove(component);
            // A row is stale when the version, update time or locale changed, or after a theme
            // change; e.g. an app updated from versionCode 5 to 6 is rebuilt if its activity is
            // still in appMap. Package-level rows never match appMap, so stale ones are deleted.
            if ((version != info.versionCode) || themeChanged || (updateTime != info.lastUpdateTime) ||
                    !TextUtils.equals(locale, c.getString(systemStateIndex))) {
                if (app == null) {
                    removeEntry(component, user);
                    itemsToRemove.add(c.getInt(rowIndex));
                } else {
                    appsToUpdate.add(app);
                }
            }
        }
        c.close();

        // All stale rows are deleted in one statement built from their row ids.
        if (!itemsToRemove.isEmpty()) {
            iconDb.getWritableDatabase().delete(TABLE_NAME,
                    Utilities.createDbSelectionQuery(COLUMN_ROWID, itemsToRemove), null);
        }

        // New and changed activities go to one serialized task, so rebuilding happens on the
        // worker thread one row at a time.
        if (!appMap.isEmpty() || !appsToUpdate.isEmpty()) {
            Stack<LauncherActivityInfoCompat> appsToAdd = new Stack<>();
            appsToAdd.addAll(appMap.values());
            new SerializedIconUpdateTask(userSerial, pmPackages,
                    appsToAdd, appsToUpdate).schedule();
        }
    }

    /**
     * Renders a calendar icon with today's day of month, plus a weekday name for some layouts, by
     * inflating a layout, measuring it at its natural size and returning its drawing cache. Names
     * without "calendar" return null.
     */
    private static Bitmap createCalendarBitmap(Context context, String drawableName) {
        boolean showWeekday = true;
        Xfermode xfermode = null;
        if (!drawableName.contains("calendar")) {
            return null;
        }
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("createCalendarBitmap: ").append(drawableName);
        int layoutId;
        // Each known theme name picks its own layout; any other calendar name gets the default
        // layout without weekday.
        switch (drawableName) {
            case "wp_theme_calendar":
                layoutId = R.layout.calendar_icon_wp;
                break;
            case "f2_theme_calendar":
                layoutId = R.layout.r;
                break;
            case "f1_theme_calendar":
                layoutId = R.layout.calendar_icon_f1;
                showWeekday = false;
                break;
            case "s20_theme_calendar":
            case "s8_theme_calendar":
                layoutId = R.layout.v;
                showWeekday = false;
                break;
            case "sf_4_theme_calendar":
                layoutId = R.layout.calendar_icon_sf_4;
                break;
            case "sf_3_theme_calendar":
                layoutId = R.layout.calendar_icon_sf_3;
                break;
            case "sf_2_theme_calendar":
                layoutId = R.layout.calendar_icon_sf_2;
                break;
            case "mt_1_theme_calendar":
                layoutId = R.layout.u;
                break;
            case "sf_1_theme_calendar":
                layoutId = R.layout.calendar_icon_sf_1;
                break;
            case "f4_theme_calendar":
                layoutId = R.layout.t;
                break;
            case "f3_theme_calendar":
                layoutId = R.layout.s;
                break;
            default:
                layoutId = R.layout.calendar_icon_default;
                showWeekday = false;
                break;
        }
        if (layoutId == 0) {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        TextView dayView = view.findViewById(R.id.r);
        TextView weekdayView = view.findViewById(R.id.s);
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance uses the device's current date in the default time zone.
        dayView.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        if (showWeekday && weekdayView != null) {
            String weekday = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; e.g. a Wednesday gives "4",
            // shown as "Wed".
            if ("1".equals(weekday)) {
                weekday = "Sun";
            } else if ("2".equals(weekday)) {
                weekday = "Mon";
            } else if ("3".equals(weekday)) {
                weekday = "Tues";
            } else if ("4".equals(weekday)) {
                weekday = "Wed";
            } else if ("5".equals(weekday)) {
                weekday = "Thur";
            } else if ("6".equals(weekday)) {
                weekday = "Fri";
            } else if ("7".equals(weekday)) {
                weekday = "Sat";
            }
            weekdayView.setText(weekday);
        }
        // Render the background image without its transfer mode, then restore it.
        ImageView imageView = view.findViewById(R.id.q);
        if (imageView != null && imageView.getDrawable() instanceof BitmapDrawable) {
            xfermode = ((BitmapDrawable) imageView.getDrawable()).getPaint().getXfermode();
            ((BitmapDrawable) imageView.getDrawable()).getPaint().setXfermode(null);
        }
        // UNSPECIFIED in both directions lets the view take its natural size.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(measureSpec, measureSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        if (xfermode != null) {
            ((BitmapDrawable) imageView.getDrawable()).getPaint().setXfermode(xfermode);
        }
        return view.getDrawingCache();
    }

    /**
     * Locale.toString, e.g. "en_US", is the value written to and compared in the system_state
     * column.
     */
    private void updateLocale() {
        locale = Locale.getDefault().toString();
    }

    /**
     * Closes and reopens the helper and clears memory entries, so the next lookups reload from the
     * file.
     */
    public synchronized void reopenDb() {
        entryCache.clear();
        if (iconDb != null) {
            iconDb.close();
        }
        darkIcons = com.midelor.util.Utilities.isNightMode(context);
        iconDb = new IconDB(context);
    }

    /**
     * Reloads an AppInfo's icon on the worker thread, then calls reApplyItemInfo on the main
     * thread; non-AppInfo items are only re-applied. The returned request can cancel it while
     * queued.
     */
    public IconLoadRequest reapplyIconAsync(final ReApplyItemInfo info, final ItemInfo app) {
        final Runnable loadRunnable = new Runnable() {
            @Override
            public void run() {
                if (app instanceof AppInfo) {
                    updateAppInfo((AppInfo) app, null, false);
                }
                mainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        info.reApplyItemInfo(context, app);
                    }
                });
            }
        };
        workerHandler.post(loadRunnable);
        return new IconLoadRequest(loadRunnable, workerHandler);
    }

    /**
     * Evicts cached icons narrower or shorter than the profile's icon size so they are rebuilt at
     * that size; e.g. with a size of 144 a 96x96 icon is removed. Iterator removal avoids
     * ConcurrentModificationException.
     */
    public synchronized void removeSmallIcons(DeviceProfile trialProfile) {
        Bitmap bmp;
        Set<Map.Entry<ComponentKey, CacheEntry>> cacheKeySet = entryCache.entrySet();
        Iterator<Map.Entry<ComponentKey, CacheEntry>> iterator = cacheKeySet.iterator();

        while (iterator.hasNext()) {
            Map.Entry<ComponentKey, CacheEntry> entry = iterator.next();
            bmp = entry.getValue().icon;
            if (bmp != null && (bmp.getWidth() < trialProfile.iconDrawableSize
                    || bmp.getHeight() < trialProfile.iconDrawableSize)) {
                iterator.remove();
            }
        }
    }

    /**
     * Deletes the package's entries and rows, then writes a row for each launchable activity; a
     * package no longer installed stops after the delete.
     */
    public synchronized void updatePackageIcons(String packageName, UserHandleCompat user) {
        removePackage(packageName, user);

        PackageInfo info = null;
        try {
            info = packageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }

        long userSerial = userManager.getSerialNumberForUser(user);
        List<LauncherActivityInfoCompat> apps = launcherApps.getActivityList(packageName, user);

        for (LauncherActivityInfoCompat app : apps) {
            writeIcon(app, info, userSerial);
        }
    }

    /**
     * Same as reapplyIconAsync for a package-level icon, refreshed through updateItemForPackage.
     */
    public IconLoadRequest reapplyPackageIconAsync(final ReApplyItemInfo shortcutInfo, final String pkg, final UserHandleCompat user,
                                                   final ItemInfo item) {
        final Runnable loadRunnable = new Runnable() {
            @Override
            public void run() {
                updateItemForPackage(pkg, user, false, item);
                mainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        shortcutInfo.reApplyItemInfo(context, item);
                    }
                });
            }
        };
        workerHandler.post(loadRunnable);
        return new IconLoadRequest(loadRunnable, workerHandler);
    }

    /**
     * Refreshes an AppInfo only when a real icon was found; the default placeholder leaves it
     * untouched, and an empty label keeps the old title.
     */
    public synchronized void updateTitleAndIcon(AppInfo info) {
        CacheEntry entry = cacheLocked(info.componentName, null, info.user, false, info.usingLowResIcon);
        if (entry.icon != null && !isDefaultIcon(entry.icon, info.user)) {
            String title = Utilities.trim(entry.label);
            if (!TextUtils.isEmpty(title)) {
                info.title = title;
            }
            info.iconBitmap = entry.icon;
            info.contentDescription = entry.contentDescription;
            info.usingLowResIcon = entry.isLowRes;
        }
    }

    /**
     * Loads an ActivityInfo's icon resource at the profile density, or the default drawable when
     * the app or resource is missing.
     */
    public Drawable loadActivityInfoIcon(ActivityInfo info) {
        Resources res = null;
        try {
            res = packageManager.getResourcesForApplication(info.applicationInfo);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (res != null) {
            final int iconId = info.getIconResource();
            if (iconId != 0) {
                return loadDrawableForDensity(res, iconId);
            }
        }
        return getDefaultDrawable();
    }

    /**
     * Returns primaryColor as last set by updateColorAdapter; getSecondaryColor below does the
     * same for secondaryColor.
     */
    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    /**
     * Stores the ratio of the first normalizer bounds' width to the bitmap width as the global
     * default scale; e.g. bounds 160 wide in a 192 px bitmap give about 0.833.
     */
    public static void setNormalizationScale(Context context, Bitmap bitmap) {
        IconNormalizer normalizer = IconNormalizer.getInstance(context);
        float scaleForMode =
                normalizer.getBounds(bitmap)[0].width() * 1.0f / bitmap.getWidth();
        IconNormalizer.sDefaultScale = scaleForMode;
    }

    /**
     * Creates and remembers one default bitmap per user, so isDefaultIcon's reference check holds.
     */
    public synchronized Bitmap getDefaultIcon(UserHandleCompat user) {
        if (!defaultIcons.containsKey(user)) {
            defaultIcons.put(user, createDefaultIcon(user));
        }
        return defaultIcons.get(user);
    }

    /**
     * For adaptive icons, renders the monochrome layer, or the foreground when there is none,
     * clipped to the icon mask into entry.monoBitmap. isMonoIcon is set true only for a real
     * monochrome layer, and analyzeMonoIcon may then overwrite it. Other drawables leave the entry
     * unchanged.
     */
    private void applyMonoIcon(Drawable icon, CacheEntry entry) {
        if (icon instanceof AdaptiveIconDrawableCompat) { // 自适应专用
            AdaptiveIconDrawableCompat adaptiveDrawable = (AdaptiveIconDrawableCompat) icon;
            Drawable monochrome = adaptiveDrawable.getMonochrome();
            if (monochrome == null) {
                monochrome = adaptiveDrawable.getForeground();
            } else {
                StringBuilder logMessage = new StringBuilder();
                logMessage.append("cacheLocked: 有mono ").append(monochrome).append(" ").append(entry.label);
                entry.isMonoIcon = true;
            }
            entry.monoBitmap = Utilities.createIconBitmap(new ClippedMonoDrawable(monochrome), context);
            int dominantColor = ColorExtractor.findDominantColor(entry.monoBitmap);
            // A mono bitmap whose dominant color is 0 or opaque black is dropped, and isMonoIcon
            // keeps its earlier value.
            if (dominantColor != 0 && Color.BLACK != dominantColor) {
                entry.isMonoIcon = analyzeMonoIcon(entry, entry.label + "");
            } else {
                entry.monoBitmap = null;
            }
        }
    }
}
