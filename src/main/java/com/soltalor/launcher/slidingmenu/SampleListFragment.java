/*
 * Shows the sidebar as a list whose rows are container views chosen by build flags.
 * refreshContainers starts a one-time load: loadContainersAsync shows a progress bar, runs an
 * empty background task and, on its result, switches to the UI thread. There populateContainers
 * fills the shared containers list, an adapter is set, and 500 ms later every container gets
 * onStart. scrollToTop calls onStop on each container, onDestroy calls onInit on each, and
 * updateBackgroundAlpha dims a view found by id while the content is dragged. context is set in
 * onCreate and listContainer in onCreateView, and both must be set before loading.
 */
package com.soltalor.launcher.slidingmenu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.ListFragment;

import com.soltalor.launcher.R;
import com.welrovan.sidebar.widget.BatteryManagerView;
import com.welrovan.sidebar.widget.CleanupToolView;
import com.welrovan.sidebar.widget.FavoriteAppContainerView;
import com.welrovan.sidebar.widget.SidebarDateClockContainerView;
import com.welrovan.sidebar.widget.StorageManageView;
import com.midelor.util.AsynHttpRequest;
import com.midelor.util.CollectionUtils;
import com.midelor.util.ObserverCallBack;
import com.midelor.util.Utilities;
import com.umeng.analytics.MobclickAgent;

import app.sidebar.PopularAppsView;

import java.util.ArrayList;
import java.util.List;

/**
 * Sample list fragment that handles showing the sidebar content.
 */
public class SampleListFragment extends ListFragment {
    /** Containers of the sidebar. */
    private final List containers = new ArrayList();
    /** Context. */
    private Context context;
    /** Container of the favorite apps, added last to the list. */
    FavoriteAppContainerView favoriteContainer;
    /** Flag for loading. */
    private boolean loading = false;
    /**
     * Looked up once by id from the root view in updateBackgroundAlpha and then cached; it stays
     * null until the fragment has a view tree that contains it.
     */
    private View dimView;
    /** Progress bar shown while the containers are loading. */
    private ProgressBar loadingBar;
    /** Root view holding the list. */
    private ViewGroup listContainer;

    /**
     * Shows one container per row in list order, with the position as the row id. The rows reuse
     * the containers built by populateContainers rather than creating new views.
     */
    public class SampleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return containers.size();
        }

        @Override
        public Object getItem(int position) {
            return containers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // A fresh row is inflated only when there is no recycled view; a recycled row
                // still holds an earlier container, which is cleared below.
                view = inflater.inflate(R.layout.h1, parent, false);
            }
            try {
                com.welrovan.sidebar.widget.BaseContainer container =
                        (com.welrovan.sidebar.widget.BaseContainer) containers.get(position);
                // A view can have only one parent and addView throws if it already has one, so the
                // container's current parent is first emptied of all its children. Any exception
                // here returns the row without the container.
                if (container.getParent() != null) {
                    ((ViewGroup) container.getParent()).removeAllViews();
                }
                ((ViewGroup) view).removeAllViews();
                ((ViewGroup) view).addView(container);
            } catch (Exception e) {
            }
            return view;
        }
    }

    /**
     * Each of the five click handlers only opens the battery screen; populateContainers attaches a
     * different one in each build branch.
     */
    private void onBatteryClickCleanup(View view) {
        openBatteryManager();
    }

    private void onBatteryClickDateClock(View view) {
        openBatteryManager();
    }

    private void onBatteryClickFirst(View view) {
        openBatteryManager();
    }

    private void onBatteryClickSecond(View view) {
        openBatteryManager();
    }

    private void onBatteryClickStorage(View view) {
        openBatteryManager();
    }

    /**
     * Loads the containers asynchronously.
     */
    private void loadContainersAsync() {
        // loading is set once and never cleared, so the containers are built at most once per
        // fragment instance and later calls return here.
        if (loading) {
            return;
        }
        loading = true;
        // A progress bar will be shown while loading the containers, which will be removed when the
        // loading finished.
        loadingBar =
                (ProgressBar) LayoutInflater.from(getContext()).inflate(R.layout.f1,
                        listContainer, false);
        // The bar is added to listContainer, which onCreateView sets, so this must run after the
        // fragment's view exists.
        listContainer.addView(loadingBar);

        // The callback switches to the UI thread, where the containers are built before any view
        // is touched.
        AsynHttpRequest.execute(() -> {
        }, new ObserverCallBack() {
            @Override
            public void onResult(String string, int errorCode) {
                // getActivity is null once the fragment is detached, and then nothing is built or
                // shown.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        showContainers();
                    });
                }
            }

            private void showContainers() {
                // The containers are built before the adapter is set, so the adapter's first
                // getCount already sees the full list.
                populateContainers();
                SampleAdapter adapter = new SampleAdapter();
                setListAdapter(adapter);
                if (loadingBar != null) {
                    // Remove the progress bar view.
                    listContainer.removeView(loadingBar);
                    loadingBar = null;
                }
                if (listContainer != null) {
                    // Containers are started 500 ms after the adapter is set, posted on
                    // listContainer so the call runs on the UI thread; nothing starts if
                    // listContainer is null.
                    listContainer.postDelayed(() -> startAllContainers(), 500L);
                }
            }

            private void startAllContainers() {
                // Starts each container in list order, matching the onStop loop in scrollToTop.
                if (CollectionUtils.isNotEmpty(containers)) {
                    for (int i = 0; i < containers.size(); i++) {
                        com.welrovan.sidebar.widget.BaseContainer container =
                                (com.welrovan.sidebar.widget.BaseContainer) containers.get(i);
                        container.onStart();
                    }
                }
            }
        });
    }

    private void openBatteryManager() {
        try {
            // Opens the battery usage screen; this Huawei model uses its own power manager.
            Intent batteryIntent = null;
            // For this one brand and model pair the launch targets a fixed component, and a failed
            // start is dropped silently. Every other device uses the standard power-usage action
            // through startActivitySafely and logs a "battery_home_ranking" analytics event, which
            // the first branch does not log.
            if ("HONOR".equals(android.os.Build.BRAND)
                    && "BLN-AL10".equals(android.os.Build.MODEL)) {
                batteryIntent = new Intent();
                ComponentName comp = new ComponentName("com.huawei.systemmanager",
                        "com.huawei.systemmanager.power.ui.HwPowerManagerActivity");
                batteryIntent.setComponent(comp);
                batteryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(batteryIntent);
                } catch (Exception ignored) { }
            } else {
                batteryIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                batteryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Utilities.startActivitySafely(context, batteryIntent);
                MobclickAgent.onEvent(context, "battery_home_ranking");
            }
        } catch (Exception e) {
            // Ignore.
            e.printStackTrace();
        }
    }

    /**
     * Populates the list of containers.
     */
    private void populateContainers() {
        // Clearing first keeps a repeat call from appending a second set. The first matching flag
        // group wins. Clock builds give date clock, storage and battery. Cleanup-first builds give
        // cleanup, storage and battery. Popular-apps builds give popular apps, storage, battery
        // and cleanup. Cleanup builds give storage, cleanup and battery. Popular-only builds give
        // popular apps, storage and battery. Favourites are appended last in every branch.
        containers.clear();
        if (com.soltalor.launcher.Utilities.IS_CLOCK_SIDEBAR_BUILD
                || com.soltalor.launcher.Utilities.IS_CLOCK_SIDEBAR_VARIANT) {
            containers.add(new SidebarDateClockContainerView(context));
            favoriteContainer = new FavoriteAppContainerView(context, true);
            StorageManageView storageManageView = new StorageManageView(context);
            BatteryManagerView batteryManagerView = new BatteryManagerView(context);
            Resources resources = context.getResources();
            // The storage, battery and cleanup views share the same four dimension paddings in
            // left, top, right, bottom order; the date clock and popular apps views get none.
            storageManageView.setPadding(resources.getDimensionPixelOffset(R.dimen.h0),
                    resources.getDimensionPixelOffset(R.dimen.j0),
                    resources.getDimensionPixelOffset(R.dimen.i0),
                    resources.getDimensionPixelOffset(R.dimen.g0));
            batteryManagerView.setPadding(resources.getDimensionPixelOffset(R.dimen.h0),
                    resources.getDimensionPixelOffset(R.dimen.j0),
                    resources.getDimensionPixelOffset(R.dimen.i0),
                    resources.getDimensionPixelOffset(R.dimen.g0));
            containers.add(storageManageView);
            batteryManagerView.setOnClickListener(this::onBatteryClickDateClock);
            containers.add(batteryManagerView);
        } else if (com.soltalor.launcher.Utilities.IS_CLEANUP_FIRST_SIDEBAR_BUILD) {
            Resources resources = context.getResources();
            favoriteContainer = new FavoriteAppContainerView(context, true);
            CleanupToolView cleanupToolView = new CleanupToolView(context);
            cleanupToolView.setPadding(resources.getDimensionPixelOffset(R.dimen.h0),
                    resources.getDimensionPixelOffset(R.dimen.j0),
                    resources.getDimensionPixelOffset(R.dimen.i0),
                    resources.getDimensionPixelOffset(R.dimen.g0));
            containers.add(cleanupToolView);
            StorageManageView storageManageView = new StorageManageView(context);
            BatteryManagerView batteryManagerView = new BatteryManagerView(context);
            storageManageView.setPadding(resources.getDimensionPixelOffset(R.dimen.h0),
                    resources.getDimensionPixelOffset(R.dimen.j0),
                    resources.getDimensionPixelOffset(R.dimen.i0),
                    resources.getDimensionPixelOffset(R.dimen.g0));
            batteryManagerView.setPadding(resources.getDimensionPixelOffset(R.dimen.h0),
                    resources.getDimensionPixelOffset(R.dimen.j0),
                    resources.getDimensionPixelOffset(R.dimen.i0),
                    resources.getDimensionPixelOffset(R.dimen.g0));
            containers.add(storageManageView);
            batteryManagerView.setOnClickListener(this::onBatteryClickFirst);
            containers.add(batteryManagerView);
        } else if (com.soltalor.launcher.Utilities.IS_POPULAR_APPS_SIDEBAR_BUILD
                || com.soltalor.launcher.Utilities.IS_POPULAR_APPS_SIDEBAR_VARIANT
                || com.soltalor.launcher.Utilities.IS_POPULAR_APPS_SIDEBAR_EDITION) {
            favoriteContainer = new FavoriteAppContainerView(context, true);
            PopularAppsView popularAppsView = new PopularAppsView(context);
            containers.add(popularAppsView);
            StorageManageView storageManageView = new StorageManageView(context);
            BatteryManagerView batteryManagerView = new BatteryManagerView(context);
            Resources resources = context.getResources();
            storageManageView.setPadding(resources.getDimensionPixelOffset(R.dimen.h0),
                    resources.getDimensionPixelOffset(R.dimen.j0),
                    resources.getDimensionPixelOffset(R.dimen.i0),
                    resources.getDimensionPixelOffset(R.dimen.g0));
            batteryManagerView.setPadding(resources.getDimensionPixelOffset(R.dimen.h0),
                    resources.getDimensionPixelOffset(R.dimen.j0),
                    resources.getDimensionPixelOffset(R.dimen.i0),
                    resources.getDimensionPixelOffset(R.dimen.g0));
            containers.add(storageManageView);
            batteryManagerView.setOnClickListener(this::onBatteryClickSecond);
            containers.add(batteryManagerView);
            CleanupToolView cleanupToolView = new CleanupToolView(context);
            cleanupToolView.setPadding(resources.getDimensionPixelOffset(R.dimen.h0),
                    resources.getDimensionPixelOffset(R.dimen.j0),
                    resources.getDimensionPixelOffset(R.dimen.i0),
                    resources.getDimensionPixelOffset(R.dimen.g0));
            containers.add(cleanupToolView);
        } else if (com.soltalor.launcher.Utilities.IS_CLEANUP_SIDEBAR_BUILD
                || com.soltalor.launcher.Utilities.IS_CLEANUP_SIDEBAR_VARIANT) {
            favoriteContainer = new FavoriteAppContainerView(context, true);
            StorageManageView storageManageView = new StorageManageView(context);
            BatteryManagerView batteryManagerView = new BatteryManagerView(context);
            Resources resources = context.getResources();
            storageManageView.setPadding(resources.getDimensionPixelOffset(R.dimen.h0),
                    resources.getDimensionPixelOffset(R.dimen.j0),
                    resources.getDimensionPixelOffset(R.dimen.i0),
                    resources.getDimensionPixelOffset(R.dimen.g0));
            batteryManagerView.setPadding(resources.getDimensionPixelOffset(R.dimen.h0),
                    resources.getDimensionPixelOffset(R.dimen.j0),
                    resources.getDimensionPixelOffset(R.dimen.i0),
                    resources.getDimensionPixelOffset(R.dimen.g0));
            containers.add(storageManageView);
            CleanupToolView cleanupToolView = new CleanupToolView(context);
            cleanupToolView.setPadding(resources.getDimensionPixelOffset(R.dimen.h0),
                    resources.getDimensionPixelOffset(R.dimen.j0),
                    resources.getDimensionPixelOffset(R.dimen.i0),
                    resources.getDimensionPixelOffset(R.dimen.g0));
            containers.add(cleanupToolView);
            batteryManagerView.setOnClickListener(this::onBatteryClickCleanup);
            containers.add(batteryManagerView);
        } else if (com.soltalor.launcher.Utilities.IS_POPULAR_APPS_ONLY_SIDEBAR_BUILD) {
            favoriteContainer = new FavoriteAppContainerView(context, true);
            PopularAppsView popularAppsView = new PopularAppsView(context);
            containers.add(popularAppsView);
            StorageManageView storageManageView = new StorageManageView(context);
            BatteryManagerView batteryManagerView = new BatteryManagerView(context);
            Resources resources = context.getResources();
            storageManageView.setPadding(resources.getDimensionPixelOffset(R.dimen.h0),
                    resources.getDimensionPixelOffset(R.dimen.j0),
                    resources.getDimensionPixelOffset(R.dimen.i0),
                    resources.getDimensionPixelOffset(R.dimen.g0));
            batteryManagerView.setPadding(resources.getDimensionPixelOffset(R.dimen.h0),
                    resources.getDimensionPixelOffset(R.dimen.j0),
                    resources.getDimensionPixelOffset(R.dimen.i0),
                    resources.getDimensionPixelOffset(R.dimen.g0));
            containers.add(storageManageView);
            batteryManagerView.setOnClickListener(this::onBatteryClickStorage);
            containers.add(batteryManagerView);
        } else {
            // With no flag set the list stays empty and favoriteContainer keeps any earlier value,
            // so the sidebar shows no rows.
            return;
        }
        containers.add(favoriteContainer);
    }

    /**
     * Changes the background alpha during dragging the content.
     *
     * @param alpha
     *            Current alpha used to draw the background.
     */
    public void updateBackgroundAlpha(int alpha) {
        if (dimView == null && getView() != null && getView().getRootView() != null) {
            dimView = getView().getRootView().findViewById(R.id.G2);
        }
        if (dimView != null) {
            // The width must be above zero because the integer division by it would otherwise
            // throw, so this only works once dimView has been laid out.
            int bgWidth = dimView.getWidth();
            // Maps the drag distance to an alpha that stays 0 up to half the width and reaches 255
            // at the full width. With a width of 1080: 540 gives 540*255/1080 = 127, minus 127 is
            // 0, so the alpha is 0; 810 gives 191, minus 127 is 64, times 2 is 128; 1080 gives
            // 255, minus 127 is 128, times 2 is 256, clamped to 255. abs drops the sign of the
            // input.
            alpha = Math.max(0, Math.min(0xff, ((Math.abs(alpha) * 255 / bgWidth) - 127) * 2));
            Drawable drawable = dimView.getBackground();
            if (drawable != null) {
                drawable.setAlpha(alpha);
            }
        }
    }

    /**
     * Stops the containers and scrolls the list to the top.
     */
    public void scrollToTop() {
        // The containers are stopped even when the fragment has no view. The scroll runs only when
        // getView is non-null, since getListView needs the content view.
        if (CollectionUtils.isNotEmpty(containers)) {
            for (int i = 0; i < containers.size(); i++) {
                com.welrovan.sidebar.widget.BaseContainer container =
                        (com.welrovan.sidebar.widget.BaseContainer) containers.get(i);
                container.onStop();
            }
        }
        View view = getView();
        if (view == null) {
            return;
        }
        getListView().smoothScrollToPosition(0);
    }

    /**
     * Loads the containers if not yet loading and starts them.
     */
    public void refreshContainers() {
        try {
            loadContainersAsync();
        } catch (Exception ignored) {
        }
        // On the first call the list is still empty at this point, because it is filled later on
        // the UI thread, so the containers are first started by the delayed startAllContainers. On
        // later calls the existing containers are started at once. Any exception from starting the
        // load is swallowed above.
        if (CollectionUtils.isNotEmpty(containers)) {
            for (int i = 0; i < containers.size(); i++) {
                com.welrovan.sidebar.widget.BaseContainer container =
                        (com.welrovan.sidebar.widget.BaseContainer) containers.get(i);
                container.onStart();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is the hosting activity and stays set after the fragment detaches. It is null
        // before onCreate, so the adapter, populateContainers and openBatteryManager rely on this
        // having run.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listContainer = (ViewGroup) inflater.inflate(R.layout.F0, container, false);
        // The list must use android.R.id.list so that ListFragment's setListAdapter and
        // getListView find it.
        ListView listView = listContainer.findViewById(android.R.id.list);
        // The divider is drawn from a colour resource and is one pixel high.
        listView.setDivider(ResourcesCompat.getDrawable(context.getResources(), R.color.C, null));
        listView.setDividerHeight(1);

        return listContainer;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (CollectionUtils.isNotEmpty(containers)) {
            for (int i = 0; i < containers.size(); i++) {
                com.welrovan.sidebar.widget.BaseContainer container =
                        (com.welrovan.sidebar.widget.BaseContainer) containers.get(i);
                // On destroy each container gets onInit rather than onStop, and the list itself is
                // not cleared.
                container.onInit();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the default state is saved; the containers are rebuilt by a later load rather than
        // restored.
        super.onSaveInstanceState(outState);
    }


}
