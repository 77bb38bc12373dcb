/*
 * Builds the flat row list that an app-drawer RecyclerView adapter shows, starting from apps
 * stored by component key. updateApps turns that map into a sorted, optionally color-filtered list
 * with each section label grouped together, then calls rebuildItems. rebuildItems lays out an
 * optional top section of prioritized and suggested apps, then one header plus app items per
 * label. It merges sections through a supplied MergeAlgorithm, assigns grid rows and columns, and
 * gives fast-scroll entries fractional positions. A non-null filter key list switches to search
 * mode, where headers, the top section and merging are skipped and a trailing empty or footer item
 * is added; sort mode, the enable flag and key lists set without updating take effect only on the
 * next rebuild.
 */
package com.midelor.allapps;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.midelor.AppInfo;
import com.midelor.AppsCustomizePagedView;
import com.midelor.DeviceProfile;
import com.midelor.DeviceProfileManager;
import com.midelor.ItemInfo;
import com.midelor.LauncherCallbacks;
import com.midelor.ad.DrawerAdHelper;
import com.midelor.compat.AlphabeticIndexCompat;
import com.soltalor.launcher.model.AppNameComparator;
import com.midelor.settings.SettingsProvider;
import com.midelor.util.ComponentKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Alphabetical app list
 */

public class AlphabeticalAppsList {
    private final int baseValue = 1;

    private int gridSpanCount;

    /**
     * Decides whether adjacent sections are folded together; when null, mergeSections does
     * nothing.
     */
    private MergeAlgorithm mergeAlgorithm;
    /**
     * Picks an iconColor band in updateApps while the color sort setting is active; 0 or any value
     * outside 1 to 7 excludes nothing.
     */
    private int sortMode;
    /**
     * Gates only the prioritized and suggested top section; rebuilds still run while it is false.
     */
    private boolean isEnabled;

    private Context context;
    private RecyclerView.Adapter adapter;
    private AlphabeticIndexCompat alphabeticIndex;
    /**
     * Caches the section label for each title, so computeSectionName runs once per distinct title;
     * entries are never removed.
     */
    private HashMap labelCache;
    /**
     * Scratch list that updateApps refills on each call with the apps outside the selected color
     * band.
     */
    private ArrayList excludedApps;
    /**
     * Null means no search; any non-null list, even an empty one, puts rebuildItems in filter
     * mode.
     */
    private ArrayList filterKeys;
    /**
     * Built alongside sections but not shrunk by mergeSections, so it can hold more entries than
     * sections.
     */
    private List fastScrollSections;

    private AppNameComparator nameComparator;

    /**
     * Apps from appsByKey after color filtering, name sorting and regrouping with the "#" group
     * first; the unfiltered input to rebuildItems.
     */
    private final List allApps;
    /**
     * Source of truth for all other lists; a repeated component key replaces the earlier AppInfo.
     */
    private final HashMap appsByKey;
    private final List pendingApps;
    private final List suggestionKeys;
    private final List suggestedApps;
    private final List prioritizedApps;
    private final List prioritizedKeys;

    /**
     * Apps in the order they appear in adapterItems, and AdapterItem.appIndex indexes into this
     * list; an app can appear twice if it is both in the top section and in its letter section.
     */
    private List adapterApps;
    /**
     * Every row the adapter shows, headers included; each item's position equals its index here,
     * and mergeSections keeps that true after removing headers.
     */
    private List adapterItems;
    private List sections;

    /**
     * Row count from the last grid pass; it keeps its old value while numColumns is 0.
     */
    private int numRows;
    private int numColumns;
    boolean isActive;

    public AlphabeticalAppsList(Context context) {
        allApps = new ArrayList();
        appsByKey = new HashMap();
        pendingApps = new ArrayList();
        adapterApps = new ArrayList();
        adapterItems = new ArrayList();
        sections = new ArrayList();
        fastScrollSections = new ArrayList();
        suggestionKeys = new ArrayList();
        suggestedApps = new ArrayList();
        prioritizedApps = new ArrayList();
        prioritizedKeys = new ArrayList();
        excludedApps = new ArrayList();
        labelCache = new HashMap();
        isActive = true;
        sortMode = 0;
        isEnabled = false;
        this.context = context;
        alphabeticIndex = new AlphabeticIndexCompat(context);
        nameComparator = new AppNameComparator(context);
    }

    /**
     * Clears every derived list and rebuilds it in a fixed order: top section, letter sections,
     * search tail item, mergeSections, then the grid pass, so rows reflect merged sections.
     * position and appIndex run across all parts so they match indexes in adapterItems and
     * adapterApps.
     */
    private void rebuildItems() {
        adapterApps.clear();
        fastScrollSections.clear();
        adapterItems.clear();
        sections.clear();
        prioritizedApps.clear();

        String sectionName = null;
        int position = 0;
        int appIndex = 0;
        SectionInfo prioritizedSection = null;
        FastScrollSectionInfo fastScrollSection = null;

        // Keys with no app in appsByKey are skipped, and the top section is created only if at
        // least one key resolves.
        if (prioritizedKeys != null && !prioritizedKeys.isEmpty() && !hasFilter() && isEnabled) {
            for (ComponentKey key : (List<ComponentKey>) prioritizedKeys) {
                AppInfo info = (AppInfo) appsByKey.get(key);
                if (info != null) {
                    prioritizedApps.add(info);
                }
            }

            if (!prioritizedApps.isEmpty()) {
                // The top section has an empty name, so its fast-scroll entry carries no letter.
                sectionName = "";
                prioritizedSection = new SectionInfo();
                fastScrollSection = new FastScrollSectionInfo(sectionName, prioritizedSection);
                AdapterItem sectionHeaderItem = AdapterItem.createHeaderItem(position, prioritizedSection);
                sections.add(prioritizedSection);
                fastScrollSections.add(fastScrollSection);

                adapterItems.add(sectionHeaderItem);
                position = position + 1;

                for (AppInfo info : (List<AppInfo>) prioritizedApps) {
                    int sectionItem = prioritizedSection.itemCount;
                    prioritizedSection.itemCount = prioritizedSection.itemCount + 1;

                    AdapterItem item = AdapterItem.createPrioritizedAppItem(position, prioritizedSection, sectionName, sectionItem, info, appIndex);
                    if (prioritizedSection.firstItem == null) {
                        prioritizedSection.firstItem = item;
                        fastScrollSection.firstItem = item;
                    }

                    adapterItems.add(item);
                    adapterApps.add(info);

                    appIndex++;
                    position++;
                }
            }
        }
        // Suggestions are recomputed on every pass and share the top section with prioritized
        // apps, capped at two grid rows minus ad slots and prioritized apps.
        suggestedApps.clear();

        // the suggested apps
        if (suggestionKeys != null && !hasFilter() && (prioritizedKeys.size() + suggestionKeys.size()) > 0 && isEnabled) {
            List untyopedAds = null;
            int adSize = 0;
            // Ads are fetched only when the context is a LauncherCallbacks that reports ads as not
            // loaded; each ad removes one suggestion slot.
            if (context instanceof LauncherCallbacks) {
                LauncherCallbacks callbacks = (LauncherCallbacks) context;
                boolean adsLoaded = callbacks.isAdsLoaded();
                if (!adsLoaded) {
                    untyopedAds = DrawerAdHelper.getDrawerAds(context);
                    adSize = untyopedAds.size();
                }
            }

            DeviceProfile grid = DeviceProfileManager.getDeviceProfile(context);
            int rows = grid.isLandscape ?
                    SettingsProvider.getInt(context, "ui_drawer_landscape_grid_columns", 5) : SettingsProvider.getInt(context, "ui_drawer_portrait_grid_columns", 4);
            // Example: portrait with the default 4 columns and no ads gives 8 slots; with 3
            // prioritized apps remaining becomes 5, so at most 5 suggestions are kept.
            int rowSize = rows * 2 - adSize;

            for (ComponentKey key : (List<ComponentKey>) suggestionKeys) {
                AppInfo info = (AppInfo) appsByKey.get(key);
                int remaining = rowSize - prioritizedApps.size();
                if (info != null && suggestedApps.size() < remaining){
                    suggestedApps.add(info);
                }
            }

            // Ads are appended after the capped suggestions, so the remaining check does not count
            // them.
            if (null != untyopedAds) {
                suggestedApps.addAll(untyopedAds);
            }

            if (!suggestedApps.isEmpty()) {
                // When no prioritized app resolved, the top section and its header are created
                // here instead.
                if (prioritizedSection == null) {
                    prioritizedSection = new SectionInfo();
                    fastScrollSection = new FastScrollSectionInfo("", prioritizedSection);
                    AdapterItem sectionHeaderItem = AdapterItem.createHeaderItem(position, prioritizedSection);
                    sections.add(prioritizedSection);
                    fastScrollSections.add(fastScrollSection);

                    adapterItems.add(sectionHeaderItem);
                    position = position + 1;
                }

                for (AppInfo info : (List<AppInfo>) suggestedApps) {
                    int sectionItem = prioritizedSection.itemCount;
                    prioritizedSection.itemCount = prioritizedSection.itemCount + 1;

                    AdapterItem item = AdapterItem.createSuggestedAppItem(position, prioritizedSection, "", sectionItem, info, appIndex);
                    if (prioritizedSection.firstItem == null) {
                        prioritizedSection.firstItem = item;
                        fastScrollSection.firstItem = item;
                    }

                    adapterItems.add(item);
                    adapterApps.add(info);

                    appIndex++;
                    position++;
                }
            }
        }

        String lastSectionName = null;
        SectionInfo section = null;

        // With a filter, apps come in filter-key order, so a label that recurs after a different
        // label starts a second section.
        for (AppInfo info : (List<AppInfo>) getFilteredApps()) {
            sectionName = getSectionLabel(info.title);

            // A new section starts whenever the label differs from the previous app's, which
            // relies on updateApps having grouped equal labels together.
            if (section == null || !sectionName.equals(lastSectionName)) {
                lastSectionName = sectionName;
                section = new SectionInfo();
                fastScrollSection = new FastScrollSectionInfo(sectionName, section);
                sections.add(section);

                fastScrollSections.add(fastScrollSection);

                // In filter mode sections still exist for fast scrolling but get no header row.
                if (!hasFilter()) {
                    AdapterItem sectionHeaderItem = AdapterItem.createHeaderItem(position, section);
                    adapterItems.add(sectionHeaderItem);
                    position = position + 1;

                }
            }

            int sectionItem = section.itemCount;
            section.itemCount = section.itemCount + 1;

            AdapterItem item = AdapterItem.createAppItem(position, section, sectionName, sectionItem, info, appIndex);
            if (section.firstItem == null) {
                section.firstItem = item;
                fastScrollSection.firstItem = item;
            }

            adapterItems.add(item);
            adapterApps.add(info);

            appIndex++;
            position++;
        }

        // The empty item is added when nothing matched, otherwise a footer; isFilterEmpty reads
        // adapterApps, which by now holds only the filtered apps.
        if (hasFilter()) {
            adapterItems.add(isFilterEmpty() ? AdapterItem.createEmptyItem(position) : AdapterItem.createFooterItem(position));
        }

        mergeSections();

        // Skipped until setGridParams supplies a column count; until then rowIndex, columnIndex
        // and fast-scroll positions stay unset.
        if (numColumns != 0) {
            int row = -1;
            int rowAppIndex = 0;
            for (AdapterItem item : (List<AdapterItem>) adapterItems) {
                // Items that take no grid cell keep row 0.
                item.rowIndex = 0;

                // A section header restarts the column count
                if (item.viewType == 0) {
                    rowAppIndex = 0;
                    continue;
                }

                // Only app, suggested (2) and prioritized (8) items take grid cells
                if (item.viewType != 1 && item.viewType != 2 && item.viewType != 8) {
                    continue;
                }

                // Example with 4 columns: six apps fill row 0, columns 0 to 3, and row 1, columns
                // 0 to 1; a header resets the count to 0, so the next app opens row 2.
                if (rowAppIndex % numColumns == 0) {
                    row++;
                    rowAppIndex = 0;
                }

                item.rowIndex = row;
                item.columnIndex = rowAppIndex;
                rowAppIndex++;
            }

            // row stays -1 when there are no grid items, giving 0 rows.
            numRows = row + 1;

            // Each fast-scroll entry whose first item is an app gets an equal slice of the 0 to 1
            // range in list order, for example 0, 0.25, 0.5 and 0.75 for four entries; other
            // entries get 0. With no entries the division yields infinity, but the loop does not
            // run.
            float perIndexHeight = 1.0f / fastScrollSections.size();
            float y = 0;
            for (FastScrollSectionInfo info : (List<FastScrollSectionInfo>) fastScrollSections) {
                if (info.firstItem.viewType == 1 ||
                        info.firstItem.viewType == 2 ||
                        info.firstItem.viewType == 8) {
                    info.position = y;
                    y += perIndexHeight;
                } else {
                    info.position = 0;
                }
            }
        }

        // The adapter may be attached later through setAdapter; until then rebuilds notify no one.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Lookups are keyed by the title CharSequence, so cache hits depend on its equals and
     * hashCode.
     */
    private String getSectionLabel(CharSequence info) {
        String sectionLabel = (String)labelCache.get(info);
        if (sectionLabel == null) {
            sectionLabel = alphabeticIndex.computeSectionName(info);
            labelCache.put(info, sectionLabel);
        }

        return sectionLabel;
    }

    /**
     * Without a filter this returns allApps itself, not a copy; otherwise it resolves keys in
     * their given order and drops keys with no app.
     */
    private List getFilteredApps() {
        if (filterKeys == null) {
            return allApps;
        }

        ArrayList apps = new ArrayList();
        for (ComponentKey key : (ArrayList<ComponentKey>) filterKeys) {
            AppInfo info = (AppInfo) appsByKey.get(key);
            if (info != null) {
                apps.add(info);
            }
        }
        return apps;
    }

    /**
     * Folds following sections into section i while shouldMerge agrees. Merging is off without an
     * algorithm or column count, and in filter mode, where sections have no headers to remove.
     */
    private void mergeSections() {
        if (mergeAlgorithm == null || numColumns == 0 || hasFilter()) {
            return;
        }

        for (int i = 0; i < sections.size() - 1; i++) {
            SectionInfo section = (SectionInfo)sections.get(i);
            int position = section.itemCount;
            int mergeCount = 1;

            while (i < sections.size() - 1 &&
                    mergeAlgorithm.shouldMerge(section, (SectionInfo) sections.get(i + 1), position, numColumns, mergeCount)) {
                SectionInfo mergingSection = (SectionInfo) sections.remove(i + 1);
                // Removing the header first places the merged section's apps directly after this
                // section's apps, which the index computed next relies on.
                adapterItems.remove(mergingSection.headerItem);

                int index = adapterItems.indexOf(section.firstItem) + section.itemCount;
                for (int j = index; j < index + mergingSection.itemCount; j++) {
                    AdapterItem item = (AdapterItem)adapterItems.get(j);
                    item.sectionInfo = section;
                    // Example: merging a 2-app section into a 3-app section gives the moved apps
                    // sectionItemIndex 3 and 4.
                    item.sectionItemIndex += section.itemCount;
                }
                section.itemCount += mergingSection.itemCount;

                index = adapterItems.indexOf(mergingSection.firstItem);
                // One header row is gone, so every item from the merged apps onward moves its
                // position down by one, keeping position equal to list index.
                for (int j = index; j < adapterItems.size(); j++) {
                    AdapterItem item = (AdapterItem)adapterItems.get(j);
                    item.position -= 1;
                }

                // position grows with each merge so shouldMerge sees the combined size; mergeCount
                // starts at 1 and rises by one per merge.
                position += mergingSection.itemCount;
                mergeCount++;
            }
        }
    }

    public void setUpdatesEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    /**
     * Each call re-sorts and rebuilds everything, so a batch in one list costs a single rebuild.
     */
    public void putApps(List infos) {
        for (AppInfo info :(List<AppInfo>) infos) {
            appsByKey.put(info.toComponentKey(), info);
        }
        updateApps();
    }

    public void addApps(List paramList) {
        putApps(paramList);
    }

    /**
     * Duplicates are detected with equals, so each app is queued at most once.
     */
    public void addPendingApp(AppInfo info) {
        if (!pendingApps.contains(info)) {
            pendingApps.add(info);
        }
    }

    public void clearPendingApps() {
        pendingApps.clear();
    }

    public List getAdapterItems() {
        return adapterItems;
    }

    public List getAllApps() {
        return allApps;
    }

    public List getFastScrollSections() {
        return fastScrollSections;
    }

    public List getPrioritizedApps() {
        return prioritizedApps;
    }

    public int getNumRows() {
        return numRows;
    }

    public int getAppCount() {
        return adapterApps.size();
    }

    public List getSuggestedApps() {
        return suggestedApps;
    }

    public List getPendingApps() {
        return pendingApps;
    }

    public boolean hasFilter() {
        return filterKeys != null;
    }

    /**
     * Reflects the last rebuild rather than the current keys; always false without a filter.
     */
    public boolean isFilterEmpty() {
        if (filterKeys != null) {
            return adapterApps.isEmpty();
        }

        return false;
    }

    /**
     * Recomputes allApps from appsByKey, then rebuilds. Color filtering runs only in vertical
     * layout with the color sort setting; for example mode 2 keeps iconColor 36 to 56, mode 7 only
     * 600 and mode 6 only 601.
     */
    public void updateApps() {
        allApps.clear();
        excludedApps.clear();
        allApps.addAll(appsByKey.values());

        if (!AllAppsContainerView.isHorizontal
                && (SettingsProvider.getSortMode(context) == AppsCustomizePagedView.SortMode.Color.getValue())) {
            if (sortMode == 7) {
                // In every band, items that are not AppInfo are excluded as well.
                for (ItemInfo itemInfo : (List<ItemInfo>) allApps) {
                    if (!(itemInfo instanceof AppInfo)
                            || ((AppInfo) itemInfo).iconColor != 600) {
                        excludedApps.add(itemInfo);
                    }
                }
            } else if (sortMode == 1) {
                for (ItemInfo itemInfo : (List<ItemInfo>) allApps) {
                    if (!(itemInfo instanceof AppInfo)
                            || ((AppInfo) itemInfo).iconColor >= 36) {
                        excludedApps.add(itemInfo);
                    }
                }
            } else if (sortMode == 2) {
                for (ItemInfo itemInfo : (List<ItemInfo>) allApps) {
                    if (!(itemInfo instanceof AppInfo)
                            || ((AppInfo) itemInfo).iconColor >= 57
                            || ((AppInfo) itemInfo).iconColor < 36) {
                        excludedApps.add(itemInfo);
                    }
                }
            } else if (sortMode == 3) {
                for (ItemInfo itemInfo : (List<ItemInfo>) allApps) {
                    if (!(itemInfo instanceof AppInfo)
                            || ((AppInfo) itemInfo).iconColor >= 175
                            || ((AppInfo) itemInfo).iconColor < 57) {
                        excludedApps.add(itemInfo);
                    }
                }
            } else if (sortMode == 4) {
                for (ItemInfo itemInfo : (List<ItemInfo>) allApps) {
                    if (!(itemInfo instanceof AppInfo)
                            || ((AppInfo) itemInfo).iconColor >= 230
                            || ((AppInfo) itemInfo).iconColor < 175) {
                        excludedApps.add(itemInfo);
                    }
                }
            } else if (sortMode == 5) {
                for (ItemInfo itemInfo : (List<ItemInfo>) allApps) {
                    if (!(itemInfo instanceof AppInfo)
                            || ((AppInfo) itemInfo).iconColor >= 300
                            || ((AppInfo) itemInfo).iconColor < 230) {
                        excludedApps.add(itemInfo);
                    }
                }
            } else if (sortMode == 6) {
                for (ItemInfo itemInfo : (List<ItemInfo>) allApps) {
                    if (!(itemInfo instanceof AppInfo)
                            || ((AppInfo) itemInfo).iconColor != 601) {
                        excludedApps.add(itemInfo);
                    }
                }
            }
            allApps.removeAll(excludedApps);
        }
        // If the comparator throws, apps keep map order; the grouping below still runs.
        try {
            Collections.sort(allApps, nameComparator.getAppInfoComparator());
        } catch (Exception e) {
        }

        Locale loc = context.getResources().getConfiguration().locale;
        boolean isZH = loc.equals(Locale.SIMPLIFIED_CHINESE);
        // Groups are ordered by the section-name comparator; inside a group the sorted name order
        // is kept.
        TreeMap<String, ArrayList<ItemInfo>> sections = new TreeMap<String, ArrayList<ItemInfo>>(nameComparator.getSectionNameComparator());

        // Group the apps by their section label
        for (AppInfo info : (List<AppInfo>) allApps) {
            String sectionName = getSectionLabel(info.title);
            ArrayList<ItemInfo> sectionApps = sections.get(sectionName);
            if (sectionApps == null) {
                sectionApps = new ArrayList<ItemInfo>();
                sections.put(sectionName, sectionApps);
            }

            sectionApps.add(info);
        }

        List<ItemInfo> allAppsList = new ArrayList<ItemInfo>(allApps.size());
        // The "#" group is placed before all other groups, wherever the comparator would put it.
        ArrayList<ItemInfo> apps = sections.get("#");
        if (apps != null && apps.size() > 0) {
            allAppsList.addAll(apps);
        }

        for (Map.Entry<String, ArrayList<ItemInfo>> entry : sections.entrySet()) {
            if (!entry.getKey().equals("#")) {
                allAppsList.addAll(entry.getValue());
            }
        }
        allApps.clear();
        allApps.addAll(allAppsList);
        rebuildItems();
    }

    public void removeApps(List infos) {
        for (AppInfo info : (List<AppInfo>) infos) {
            appsByKey.remove(info.toComponentKey());
        }
        updateApps();
    }

    public void removePendingApp(AppInfo info) {
        pendingApps.remove(info);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Replaces the whole app set; pending apps and key lists are left as they were.
     */
    public void resetApps(List paramList) {
        appsByKey.clear();
        addApps(paramList);
    }

    public void setSortMode(int mode) {
        sortMode = mode;
    }

    /**
     * Copies the keys; with updateApps false they apply on the next rebuild.
     */
    public void setPrioritizedKeys(List paramList, boolean updateApps) {
        prioritizedKeys.clear();
        prioritizedKeys.addAll(paramList);
        if (updateApps) {
            updateApps();
        }
    }

    public void setGridParams(int columnCount, int spanCount, MergeAlgorithm mergeAlgorithm) {
        numColumns = columnCount;
        gridSpanCount = spanCount;
        this.mergeAlgorithm = mergeAlgorithm;
        rebuildItems();
    }

    /**
     * Compared by reference, so passing the same list again after changing its contents does not
     * rebuild; null leaves search mode.
     */
    public void setFilterKeys(ArrayList keys) {
        if (filterKeys != keys) {
            filterKeys = keys;
            rebuildItems();
        }
    }

    public void setSuggestionKeys(List paramList, boolean updateApps) {
        suggestionKeys.clear();
        suggestionKeys.addAll(paramList);
        if (updateApps) {
            updateApps();
        }
    }

    /**
     * position is the item count of the growing section including earlier merges, columns the grid
     * width, and mergeCount starts at 1 and rises by one per merge.
     */
    public interface MergeAlgorithm {
        boolean shouldMerge(AlphabeticalAppsList.SectionInfo info1, AlphabeticalAppsList.SectionInfo info2, int position, int columns, int mergeCount);
    }

    /**
     * One adapter row; the factories set viewType 0 for a header, 1 for an app, 2 for a
     * suggestion, 3 for the footer, 4 for the empty item and 8 for a prioritized app.
     */
    public static class AdapterItem {
        public AppInfo appInfo;
        /**
         * Index into adapterApps; -1 for items that hold no app.
         */
        public int appIndex;
        public int columnIndex;
        public String sectionName;
        public SectionInfo sectionInfo;
        public int rowIndex;
        /**
         * Index in adapterItems, kept in step by mergeSections.
         */
        public int position;
        /**
         * Index within the section, raised when sections merge; -1 for header, footer and empty
         * items.
         */
        public int sectionItemIndex;
        public int viewType;

        public AdapterItem() {
            sectionName = null;
            sectionItemIndex = -1;
            appInfo = null;
            appIndex = -1;
        }

        public static AdapterItem createAppItem(int position, AlphabeticalAppsList.SectionInfo section, String sectionName, int sectionItemIndex, AppInfo appInfo, int appIndex) {
            AlphabeticalAppsList.AdapterItem item = new AlphabeticalAppsList.AdapterItem();
            item.viewType = 1;
            item.position = position;
            item.sectionInfo = section;
            item.sectionName = sectionName;
            item.sectionItemIndex = sectionItemIndex;
            item.appInfo = appInfo;
            item.appIndex = appIndex;
            return item;
        }

        public static AlphabeticalAppsList.AdapterItem createEmptyItem(int position) {
            AlphabeticalAppsList.AdapterItem item = new AlphabeticalAppsList.AdapterItem();
            item.viewType = 4;
            item.position = position;
            return item;
        }

        public static AlphabeticalAppsList.AdapterItem createFooterItem(int position) {
            AlphabeticalAppsList.AdapterItem item = new AlphabeticalAppsList.AdapterItem();
            item.viewType = 3;
            item.position = position;
            return item;
        }

        public static AlphabeticalAppsList.AdapterItem createPrioritizedAppItem(int position, AlphabeticalAppsList.SectionInfo section, String sectionName, int sectionItemIndex, AppInfo appInfo, int appIndex) {
            AlphabeticalAppsList.AdapterItem item = createAppItem(position, section, sectionName, sectionItemIndex, appInfo, appIndex);
            item.viewType = 8;
            return item;
        }

        public static AlphabeticalAppsList.AdapterItem createSuggestedAppItem(int position, AlphabeticalAppsList.SectionInfo section, String sectionName, int sectionItemIndex, AppInfo appInfo, int appIndex) {
            AlphabeticalAppsList.AdapterItem item = createAppItem(position, section, sectionName, sectionItemIndex, appInfo, appIndex);
            item.viewType = 2;
            return item;
        }

        /**
         * Also stores the item on the section, so mergeSections can find and remove this header.
         */
        public static AlphabeticalAppsList.AdapterItem createHeaderItem(int position, AlphabeticalAppsList.SectionInfo section) {
            AlphabeticalAppsList.AdapterItem item = new AlphabeticalAppsList.AdapterItem();
            item.viewType = 0;
            item.position = position;
            item.sectionInfo = section;
            section.headerItem = item;
            return item;
        }
    }

    /**
     * Fast-scroll entry whose position is set only when the grid pass runs.
     */
    public static class FastScrollSectionInfo {
        public AdapterItem firstItem;
        public float position;
        public String sectionName;
        public SectionInfo sectionInfo;

        public FastScrollSectionInfo(String sectionName, SectionInfo section) {
            this.sectionName = sectionName;
            this.sectionInfo = section;
        }
    }

    /**
     * itemCount counts app items only, not the header; firstItem is the first app item and anchors
     * the index math in mergeSections.
     */
    public static class SectionInfo {
        public AlphabeticalAppsList.AdapterItem firstItem;
        public AlphabeticalAppsList.AdapterItem headerItem;
        public int itemCount;
        public int spanSize;
    }
}
