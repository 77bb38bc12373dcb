/*
 * Favorite-apps card backed by a RecyclerView adapter. setupViews builds the first list from the
 * favorite apps minus hidden packages and gives both lists to the adapter. Each onStart calls
 * refreshApps, which reloads the lists through loadApps and then posts an adapter update to the UI
 * thread. allApps is the lock around each rebuild of both lists and around the adapter update, so
 * the loader and the UI callback cannot interleave. In compact mode the header is shown and
 * styled, and the top margin is zeroed on attach.
 */
package com.welrovan.sidebar.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midelor.compat.LauncherActivityInfoCompat;
import com.midelor.util.AsynHttpRequest;
import com.midelor.util.ObserverCallBack;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import adapter.AppAdapter;

import intents.IntentFactory;

import java.util.ArrayList;
import java.util.Iterator;

public class FavoriteAppContainerView extends BaseContainer {
    /**
     * After loadApps, holds the favorites first and then every other app that is neither favorite
     * nor hidden. It is also the lock for both lists.
     */
    private final ArrayList allApps = new ArrayList();
    /**
     * Favorites only, with hidden ones removed; copied before other apps are appended to allApps.
     */
    private final ArrayList filteredApps = new ArrayList();
    private AppAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Package names are matched against this string with String.contains, so the test is a
     * substring match rather than an exact lookup.
     */
    private String excludeFilter = "";
    private Context context;
    private boolean fromSettings;

    public FavoriteAppContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FavoriteAppContainerView(Context context, boolean fromSettings) {
        this(context, null);
        // Assigned after this(...) has already run initView, so setup cannot see this value.
        this.fromSettings = fromSettings;
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(LayoutIds.favorite_app_container, this);
        setupViews();
    }

    private void loadApps() {
        synchronized (this.allApps) {
            // Re-read on each load so that changes to the favorites since setup are picked up.
            this.excludeFilter = IntentFactory.getFavoritePackages(this.context);
            this.allApps.clear();
            this.allApps.addAll(IntentFactory.getFavoriteApps(this.context, excludeFilter));
            String hiddenPackages = IntentFactory.getHiddenPackages(this.context);
            // Walks backwards so that removals do not shift the indexes still to be visited.
            for (int i = -1 + this.allApps.size(); i >= 0; i--) {
                LauncherActivityInfoCompat app = (LauncherActivityInfoCompat) this.allApps.get(i);
                if (hiddenPackages.contains(app.getComponentName().getPackageName()))
                    this.allApps.remove(app);
            }
            this.filteredApps.clear();
            // Copied before the loop below appends more apps, so filteredApps keeps only the
            // favorites.
            this.filteredApps.addAll(this.allApps);
            Iterator iterator = IntentFactory.getAllApps(this.context).iterator();
            // The loop exits only through the return once the iterator is exhausted, which also
            // releases the lock.
            while (true) {
                if (!iterator.hasNext())
                    return;
                LauncherActivityInfoCompat app = (LauncherActivityInfoCompat) iterator.next();
                // Appends apps that match neither the favorites string nor the hidden string, so
                // favorites are not added twice and hidden apps stay out.
                if ((!this.excludeFilter.contains(app.getComponentName().getPackageName())) && (!hiddenPackages.contains(app.getComponentName().getPackageName())))
                    this.allApps.add(app);
            }
        }
    }

    private void setupViews() {
        // Unlike loadApps, this fills only favorites; non-favorite apps are added on the first
        // refresh.
        this.excludeFilter = IntentFactory.getFavoritePackages(this.context);
        this.recyclerView = findViewById(ViewIds.favorite_app_list);
        synchronized (this.allApps) {
            this.allApps.clear();
            this.allApps.addAll(IntentFactory.getFavoriteApps(this.context, this.excludeFilter));
            this.filteredApps.clear();
            String hiddenPackages = IntentFactory.getHiddenPackages(this.context);
            for (int i = -1 + this.allApps.size(); i >= 0; i--) {
                LauncherActivityInfoCompat app = (LauncherActivityInfoCompat) this.allApps.get(i);
                if (hiddenPackages.contains(app.getComponentName().getPackageName()))
                    this.allApps.remove(app);
            }
            this.filteredApps.addAll(this.allApps);
            // The adapter gets both list objects; after a reload, updateApps passes them to it
            // again.
            this.adapter = new AppAdapter(this.context, this.recyclerView, this.allApps, this.filteredApps);
        }
        if (isCompactLayout()) {
            this.findViewById(ViewIds.favorite_header).setVisibility(View.VISIBLE);
            ((TextView) this.findViewById(ViewIds.favorite_title)).setTextColor(this.getResources().getColor(ColorIds.compact_text_color));
            this.setBackgroundResource(DrawableIds.compact_background);
            ImageView imageView = this.findViewById(ViewIds.favorite_header_icon);
            imageView.setColorFilter(new PorterDuffColorFilter(this.getResources().getColor(ColorIds.compact_text_color), PorterDuff.Mode.SRC_IN));
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    adapter.onIconClick();
                }
            });
        }
    }

    private void setTypeface(TextView textView) {

    }

    public void onStop() {
        super.onStop();
    }

    public void onStart() {
        super.onStart();
        refreshApps();
    }

    public void refreshApps() {
        // loadApps runs inside the Runnable given to runAsync. The callback ignores its result and
        // code and uses post to move the adapter update onto the UI thread.
        AsynHttpRequest.runAsync(new Runnable() {
            public void run() {
                loadApps();
            }
        }, new ObserverCallBack() {
            @Override
            public void onResult(String result, int code) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Holding the lock stops a concurrent loadApps from clearing the lists
                        // while the adapter reads them.
                        synchronized (allApps) {
                            adapter.updateApps(allApps, filteredApps);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isCompactLayout()) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            if (params != null) {
                // In compact mode this card's top margin becomes 0, overriding the compact margin
                // that BaseContainer just set.
                params.topMargin = 0;
            }
        }
    }
}
