/*
 * Binds a list of ThemeItem entries into grid cards showing a title, a preview image, an optional
 * prime tag and a badge for the current theme. bindIcon picks the image from the theme package's
 * own preview drawable, then that package's launcher icon on a rotating background color, then the
 * item's preview URL through Glide. Bitmaps are cached per package name and colors per adapter
 * position until clearCaches. Card width is fixed when a view holder is created, from the current
 * column count and spacing.
 */
package com.welrovan.lib.theme;

import android.content.Context;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.midelor.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import drawable.PlaceholderDrawable;
import app.fragment.ThemeFragment;
import model.ThemeItem;
import app.ui.theme.DrawableIds;
import app.ui.theme.LayoutIds;
import app.ui.theme.ResColors;
import app.ui.theme.ViewIds;
import iconpack.BitmapLoader;
import iconpack.LocaleUtils;

public class ThemeAdapter extends RecyclerView.Adapter {
    /**
     * findPreviewResId tries these drawable names in order after the string resource
     * theme_preview1 fails to name one.
     */
    public static final String[] PREVIEW_NAMES =
            new String[]{"theme_preview1", "theme_preview", "preview1", "themepreview"};
    /**
     * Background colors handed out in turn to icon cards; colorIndex walks this array and wraps
     * after the last entry.
     */
    private final String[] COLORS = new String[]{"#74cdff", "#eaf48d", "#fec44b", "#eaa3ff"};
    private Context context;
    private LayoutInflater inflater;
    private List themes;
    /**
     * Read only in onCreateViewHolder: ONLINE picks the online layout, every other value the
     * installed layout.
     */
    private ThemeSource source = ThemeSource.INSTALLED;
    private OnThemeClickListener clickListener;
    private PackageManager packageManager;
    private String selectedPackage;
    private String selectedColor;
    /**
     * Next COLORS index; it advances only when a position gets its first color, and clearCaches
     * does not reset it.
     */
    private int colorIndex = 0;
    /**
     * Read only in onCreateViewHolder, so setColumns affects cards created after the call; it must
     * be nonzero because it divides the width.
     */
    private int columns = 3;
    /**
     * In dp, like the value setSpacing receives; onCreateViewHolder converts it to pixels.
     */
    private int spacing = 12;
    private Resources resources;
    /**
     * Package name to a one-element Bitmap array holding either a decoded preview or a converted
     * launcher icon; loadedPackages tells which.
     */
    private HashMap bitmapCache;
    /**
     * Adapter position to a COLORS string, so a card keeps its background color across rebinds
     * until clearCaches.
     */
    private HashMap colorCache;
    /**
     * Packages whose bitmapCache entry is a launcher icon rather than a preview, so bindIcon
     * centers them on a colored background.
     */
    private ArrayList<String> loadedPackages;

    public ThemeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        packageManager = context.getPackageManager();
        themes = new ArrayList();
        bitmapCache = new HashMap();
        colorCache = new HashMap();
        loadedPackages = new ArrayList();
        if (ThemeFragment.sThemeChanged) {
            resources = context.getResources();
        }
    }

    /**
     * Renders the drawable stretched into a square ARGB bitmap 64 dp per side; a null drawable
     * gives null.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        ScreenUtils screenUtils = ScreenUtils.INSTANCE;
        int drawableWidth = screenUtils.dpToPx(64);
        int drawableHeight = screenUtils.dpToPx(64);

        if (drawable == null) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(drawableWidth, drawableHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A package that cannot be opened falls back to this app's own context, so its preview is
     * looked up in this app's resources. The empty array is cached before decoding, so a decode
     * that yields null leaves a null element and the next call builds a new array and tries again.
     */
    private Bitmap getPreviewBitmap(String packageName) {
        Bitmap[] bitmaps = (Bitmap[]) bitmapCache.get(packageName);
        Context themeContext;
        if (bitmaps != null && bitmaps[0] != null) {
            themeContext = null;
        } else if (themes == null) {
            return null;
        } else {
            try {
                themeContext = context.createPackageContext(packageName, 2);
            } catch (PackageManager.NameNotFoundException e) {
                themeContext = context;
            }
            if (themeContext == null) {
                return null;
            }
            bitmaps = new Bitmap[1];
            bitmapCache.put(packageName, bitmaps);
        }

        if (bitmaps[0] == null) {
            int resId = getPreviewResource(packageName);
            // resId is 0 when findPreviewResId matched no name.
            bitmaps[0] =
                    BitmapLoader.decodeSampledResource(
                            themeContext.getResources(), resId, 360, 640);
        }

        return bitmaps[0];
    }

    /**
     * Returns the drawable named by the string resource theme_preview1, else the first
     * PREVIEW_NAMES entry that resolves, else 0, since getIdentifier returns 0 for unknown names.
     * Example: a package with only a drawable named preview1 fails the string lookup and matches
     * on the third name.
     */
    private int findPreviewResId(Context context) {
        Resources resources = context.getResources();
        int resId = resources.getIdentifier("theme_preview1", "string", context.getPackageName());
        int previewId = 0;
        if (resId > 0) {
            String previewName = resources.getString(resId);
            previewId = resources.getIdentifier(previewName, "drawable", context.getPackageName());
        }
        if (previewId == 0) {
            int i = 0;
            while (true) {
                if (i >= PREVIEW_NAMES.length) {
                    break;
                }
                previewId =
                        resources.getIdentifier(PREVIEW_NAMES[i], "drawable", context.getPackageName());
                if (previewId > 0) {
                    break;
                }
                i++;
            }
        }
        return previewId;
    }

    private void onItemClick(int position, ThemeItem item, View view) {
        if (clickListener != null) {
            clickListener.onThemeClick(position, item);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindThemeItem((ThemeViewHolder) holder, position);
    }

    /**
     * The icon branch caches its bitmap and marks the package, so later binds of the same package
     * take the preview-bitmap branch with centered layout. Glide is used only when no bitmap was
     * found and the package is not installed.
     */
    private void bindIcon(ImageView imageView, ThemeItem item, int position) {
        // Resets the background and scale type a recycled view may carry from an icon card.
        imageView.setBackgroundDrawable(null);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Bitmap previewBitmap = getPreviewBitmap(item.packageName);
        Bitmap bitmap = previewBitmap;

        if (previewBitmap != null) {
            // icons cached from installed packages are drawn centered on a colored background
            if (loadedPackages.contains(item.packageName)) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Example: positions bound in order 0 to 4 get COLORS entries 0, 1, 2, 3, then 0
                // again.
                if (colorCache.get(position) == null) {
                    selectedColor = COLORS[colorIndex];
                    colorCache.put(position, selectedColor);
                    colorIndex = (colorIndex + 1) % COLORS.length;
                } else {
                    selectedColor = (String) colorCache.get(position);
                }

                PlaceholderDrawable placeholderDrawable = new PlaceholderDrawable(context);
                placeholderDrawable.setColor(null, Color.parseColor(selectedColor));
                imageView.setBackgroundDrawable(placeholderDrawable);
            }
            imageView.setImageBitmap(previewBitmap);
        } else {
            PackageManager packageManager = this.packageManager;
            if (packageManager == null) {
                return;
            }

            try {
                // A package that is not installed throws NameNotFoundException, which leads to the
                // URL branch below.
                PackageItemInfo packageInfo = packageManager.getPackageInfo(item.packageName, 0).applicationInfo;
                if (packageInfo != null) {
                    Drawable drawable = packageInfo.loadIcon(this.packageManager);
                    if (drawable != null) {
                        bitmap = drawableToBitmap(drawable);
                        drawable = new BitmapDrawable(context.getResources(), LocaleUtils.createIconBitmap(context, bitmap));
                        if (colorCache.get(position) == null) {
                            selectedColor = COLORS[colorIndex];
                            colorCache.put(position, selectedColor);
                            colorIndex = (colorIndex + 1) % COLORS.length;
                        } else {
                            selectedColor = (String) colorCache.get(position);
                        }

                        PlaceholderDrawable placeholderDrawable = new PlaceholderDrawable(context);
                        placeholderDrawable.setColor(null, Color.parseColor(selectedColor));
                        imageView.setBackgroundDrawable(placeholderDrawable);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        imageView.setImageDrawable(drawable);
                        // Caching the shown bitmap and marking the package lets the next bind skip
                        // the package lookup.
                        bitmapCache.put(item.packageName, new Bitmap[]{((BitmapDrawable) drawable).getBitmap()});
                        loadedPackages.add(item.packageName);
                    } else {
                        imageView.setImageDrawable(new PlaceholderDrawable(context));
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // With an empty previewUrl the card keeps the placeholder set in bindThemeItem.
                if (!TextUtils.isEmpty(item.previewUrl)) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    ((RequestBuilder) Glide.with(context)
                            .load(item.previewUrl)
                            .placeholder(new PlaceholderDrawable(context)))
                            .into(imageView);
                }
            }
        }
    }

    protected int getPreviewResource(String packageName) {
        try {
            return findPreviewResId(context.createPackageContext(packageName, 2));
        } catch (PackageManager.NameNotFoundException e) {
            return findPreviewResId(context);
        }
    }

    /** Every card takes one column. */
    public int getItemSpanSize(int position, int spanCount) {
        return 1;
    }

    public int getItemViewType(int position, int something) {
        return 1;
    }

    @Override
    public int getItemCount() {
        return themes != null ? themes.size() : 0;
    }

    public void bindThemeItem(ThemeViewHolder holder, int position) {
        if (position >= themes.size()) {
            return;
        }

        ThemeItem item = (ThemeItem) themes.get(position);
        holder.title.setText(item.name);
        // The placeholder goes in first so a recycled card does not show the previous theme's
        // image while bindIcon resolves this one.
        holder.preview.setImageDrawable(new PlaceholderDrawable(context));

        bindIcon(holder.preview, item, position);

        if (holder.primeTag != null) {
            // 0 and 8 are View.VISIBLE and View.GONE.
            holder.primeTag.setVisibility(item.prime ? 0 : 8);
        }

        if (item.current) {
            holder.badge.setImageResource(DrawableIds.selectedBadge);
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            holder.badge.setVisibility(View.GONE);
        }

        holder.itemView.setTag(item.packageName);
        // The lambda captures this bind's position and item; each rebind installs a fresh
        // listener.
        holder.itemView.setOnClickListener(v -> onItemClick(position, item, v));
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (source == ThemeSource.ONLINE) {
            view = inflater.inflate(LayoutIds.onlineItem, parent, false);
        } else {
            view = inflater.inflate(LayoutIds.installedItem, parent, false);
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Example: if scaleWidth(100) gives 1080 and dpToPx(12) gives 36 with 3 columns, the width
        // is (1080 - 4 * 36) / 3 = 312, leaving four gaps around three cards.
        int adapterWidth =
                (ScreenUtils.INSTANCE.scaleWidth(100) - (columns + 1) * ScreenUtils.INSTANCE.dpToPx(spacing))
                        / columns;
        layoutParams.width = adapterWidth;
        new StringBuilder("onCreateViewHolder: ")
                .append(adapterWidth)
                .append(" ")
                .append(columns)
                .append(" ")
                .append(spacing);
        return new ThemeViewHolder(view);
    }

    /**
     * After this the next binds decode previews again and assign new colors, continuing from the
     * current colorIndex.
     */
    public void clearCaches() {
        if (bitmapCache != null) {
            bitmapCache.clear();
        }

        if (colorCache != null) {
            colorCache.clear();
        }

        if (loadedPackages != null) {
            loadedPackages.clear();
        }
    }

    /**
     * The layout is chosen only in onCreateViewHolder, so holders already created keep their
     * layout.
     */
    public void setSource(ThemeSource themeSource) {
        source = themeSource;
        notifyDataSetChanged();
    }

    /**
     * Marks as current every item whose package equals s, with TextUtils.equals accepting nulls,
     * then rebinds so the badges update.
     */
    public void setSelectedTheme(String s) {
        selectedPackage = s;

        if (themes != null) {
            Iterator iterator = themes.iterator();

            while (iterator.hasNext()) {
                ThemeItem themeItem = (ThemeItem) iterator.next();
                themeItem.current = TextUtils.equals(themeItem.packageName, s);
            }

            notifyDataSetChanged();
        }
    }

    public void setOnThemeClickListener(OnThemeClickListener onThemeClickListener) {
        clickListener = onThemeClickListener;
    }

    public void setSpacing(int i) {
        spacing = i;
    }

    public void setColumns(int i) {
        columns = i;
    }

    /**
     * A null list becomes an empty one, so getItemCount and bindThemeItem can call size on it.
     */
    public void setThemes(List list) {
        if (list == null) {
            list = new ArrayList();
        }

        themes = (List) list;
        new StringBuilder("setThemeDataList: ").append(themes.size());
        notifyDataSetChanged();
    }

    public interface OnThemeClickListener {
        void onThemeClick(int position, ThemeItem theme);
    }

    /**
     * findViewById returns null for views absent from a layout; bindThemeItem checks primeTag for
     * that before use.
     */
    public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView preview;
        public ImageView badge;
        public ImageView primeTag;

        public ThemeViewHolder(View view) {
            super(view);
            title = view.findViewById(ViewIds.title);
            preview = view.findViewById(ViewIds.preview);
            badge = view.findViewById(ViewIds.badge);
            primeTag = view.findViewById(ViewIds.primeTag);
        }
    }

    public enum ThemeSource {
        ONLINE,
        INSTALLED,
        ICONPACK
    }
}
