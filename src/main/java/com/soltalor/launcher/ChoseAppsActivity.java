/*
 * Lets the user pick apps from the launcher model's app list and returns the choice to the calling
 * activity. Callers start it with startForComponents, which passes a ComponentName list and gets
 * per-component results, or with startForPackage, which passes a ';'-separated package string and
 * gets per-package results. Which extra is present decides the mode that isSelected, ItemClick and
 * the sort comparator all follow. onCreate reads the extras, copies and filters the model's list,
 * sorts selected apps to the top and binds SelectorAdapter, whose rows carry their AppInfo as tag
 * for ItemClick. The OK button then packs selectedPkgs or selectedApps into a result chosen by the
 * request code and finishes.
 */
package com.soltalor.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.soltalor.launcher.util.UIUtil;
import com.midelor.AppInfo;
import com.midelor.IconCache;
import com.midelor.compat.UserHandleCompat;
import com.midelor.freestyle.FreeStyleWidgetView;
import com.umeng.analytics.MobclickAgent;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class ChoseAppsActivity extends ToolBarActivity {

    LauncherModel model;
    ArrayList appList;
	Drawable defaultIcon;
    /**
     * Non-null only in package mode; being set is what switches isSelected and ItemClick to
     * matching by package name.
     */
    private String selectedPkg;
    /**
     * Package names parsed from selectedPkg, edited by ItemClick and returned as-is for request
     * code 33.
     */
    ArrayList selectedPkgs = new ArrayList();
    /**
     * Components picked in component mode, read from the launch intent and edited in place by
     * ItemClick.
     */
    ArrayList selectedApps;
    /**
     * Read from the extras because a started activity is not told the request code it was launched
     * with; it chooses which apps are listed and how OK validates and returns.
     */
    private int requestCode;
    String filterApps;
    private ListView listView;
    private LinearLayout filterContainer;
    String title;
    private Toolbar toolbar2;
    private void onCancel(View v) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Throws on a null list because component mode needs a non-null selectedApps to record picks;
     * an empty list is accepted. The code goes both to startActivityForResult and into the extras.
     */
    public static void startForComponents(Activity act, ArrayList list, String filter, String title, int code) {
        if (list == null) {
            throw new NullPointerException("the param list cannot be null,you can make it a new ArrayList<ComponentName>() ");
        } else {
            Intent i = new Intent(act, ChoseAppsActivity.class);
            i.putParcelableArrayListExtra("bound_selected_apps", list);
            i.putExtra("bound_filter_apps", filter);
            i.putExtra("bound_request_code", code);
            i.putExtra("bound_activity_title", title);
            act.startActivityForResult(i, code);
        }
    }

    /**
     * selectedPkg may hold several packages, e.g. "com.a;com.b", and a non-null value puts the
     * activity in package mode.
     */
    public static void startForPackage(Activity act, String selectedPkg, String title, int code) {
        Intent i = new Intent(act, ChoseAppsActivity.class);
        i.putExtra("bound_selected_pkg", selectedPkg);
        i.putExtra("bound_request_code", code);
        i.putExtra("bound_activity_title", title);
        act.startActivityForResult(i, code);
    }

    static  int getRequestCode(ChoseAppsActivity a) {
        return a.requestCode;
    }

    /**
     * Appends each non-null component's flattened name followed by ';', e.g. two components give
     * "a/a.Main;b/b.Main;", the same form removeFilteredApps matches, so a returned string can be
     * passed back as a filter.
     */
    private String serializeComponents(ArrayList list) {
        StringBuffer buffer = new StringBuffer();
        if (list != null) {
            Iterator iterator = list.iterator();

            while(iterator.hasNext()) {
                ComponentName name = (ComponentName)iterator.next();
                if (name != null) {
                    buffer.append(name.flattenToString());
                    buffer.append(";");
                }
            }
        }

        return buffer.toString();
    }

    private void loadSelectedPackages() {
        // Cleared first so a repeated call does not duplicate entries; String.split drops trailing
        // empty pieces, so "com.a;com.b;" yields two entries.
        selectedPkgs.clear();
        if (selectedPkg != null) {
            String[] pkgs = selectedPkg.split(";");
            for (int i = 0; i < pkgs.length; i++) {
                selectedPkgs.add(pkgs[i]);
            }
        }
    }

	private void prepareAppList() {
        // Codes 33, 68 and 69 skip Launcher.adjustAppList; these are the same codes for which
        // onCreate appends hidden apps, while filtering still applies to every code.
        if(this.requestCode!=33&&this.requestCode!=68&&this.requestCode!=69) {
            Launcher.adjustAppList(this, appList);
        }
        // remove filtered apps
        removeFilteredApps();
    }

    /**
     * A filter entry matches as a flattened component name followed by ';', the same form
     * serializeComponents writes, or as a package name followed by ';', the same form the
     * package mode uses. Matches are collected first and removed afterwards, because
     * removing while iterating would throw ConcurrentModificationException.
     */
    private void removeFilteredApps() {
        if (!TextUtils.isEmpty(filterApps) && appList!=null) {
            ArrayList toBeRemove=new ArrayList();
            for (Object item:appList){
                ComponentName compName=((AppInfo) item).componentName;
                if(filterApps.contains(compName.flattenToString()+";")
                        || filterApps.contains(compName.getPackageName()+";")){
                    toBeRemove.add(item);
                }
            }
            appList.removeAll(toBeRemove);
            toBeRemove.clear();
        }
    }

    private void applyTitle() {
        if (title!=null) {
            getSupportActionBar().setTitle(title);
        }
    }

    private void setupButtons() {

        filterContainer.setVisibility(View.VISIBLE);

        Button ok = findViewById(R.id.ok_button);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each case validates and sets a result; a failed check shows a toast and returns
                // without finishing. Any other code finishes without setting a result, so the
                // caller receives RESULT_CANCELED.
                switch(getRequestCode(ChoseAppsActivity.this)) {
                    case 51:
                        // Code 51 rejects five or more picks; four are accepted.
                        if(selectedApps.size()>4){
                            Toast.makeText(ChoseAppsActivity.this, R.string.select_at_most_four_apps, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        returnSerializedApps();
                        break;
                    case 33:
                        returnSelectedPackages();
                        break;
                    case 35:
                    case 36:
                    case 37:
                        // Codes 35 to 37 need at least two components, so a single pick is
                        // refused.
                        if(selectedApps == null || selectedApps.size() < 2) {
                            Toast.makeText(ChoseAppsActivity.this, R.string.select_at_least_two_apps, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        returnSelectedApps();
                        break;
                    case 68:
                    case 69:
                        returnSerializedApps();
                        break;
                    case FreeStyleWidgetView.REQUEST_CHOSE_APPS:
                        returnSelectedApps();
                        break;
                    default:

                }
                finish();
            }
        });
        final Button cancel = findViewById(R.id.cancel_button);
        // findViewById gives null when the layout has no cancel_button, so the listener is
        // attached only if the button exists.
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancel(v);
                }
            });
        }
    }

    /**
     * All three return methods use the key "intent_key_apps" with different value types
     * (parcelable list, string, string list), so the caller must read it with the type that
     * matches its request code.
     */
    protected void returnSelectedApps() {
        // With no list there is nothing to return, so the result is cancelled even though the OK
        // handler still finishes.
        if(selectedApps==null){
            setResult(Activity.RESULT_CANCELED);
            return;
        }
        final Intent intent = new Intent();
        intent.putParcelableArrayListExtra("intent_key_apps", selectedApps);
        setResult(Activity.RESULT_OK, intent);
    }

    protected void returnSerializedApps() {
        if(selectedApps==null){
            setResult(Activity.RESULT_CANCELED);
            return;
        }
        String apps = serializeComponents(selectedApps);
        final Intent intent = new Intent();
        intent.putExtra("intent_key_apps", apps);
        setResult(Activity.RESULT_OK, intent);
    }

    protected void returnSelectedPackages() {
        final Intent intent = new Intent();
        // Package mode has no minimum, so an empty list is returned as RESULT_OK.
        intent.putStringArrayListExtra("intent_key_apps", selectedPkgs);
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Row click handler: it reads the AppInfo that getView stored as the row's tag, toggles it in
     * whichever mode is active and then syncs the row's checkbox. In package mode the whole
     * package toggles, so other rows of the same package change state when they are next bound.
     */
    public void ItemClick(View view) {
        AppInfo info = (AppInfo)view.getTag();
        CheckBox cb = view.findViewById(R.id.app_checkbox);
        boolean contain = false;
        String pkg = info.componentName.getPackageName();
        if (this.isSelected(info.componentName)) {
            if (selectedPkg != null) {
                selectedPkgs.remove(pkg);
                contain = false;
            } else {
                if (selectedApps != null) {
                    selectedApps.remove(info.componentName);
                }
                contain = false;
            }
        } else {
            if (selectedPkg != null) {
                selectedPkgs.add(pkg);
                contain = true;
            } else {
                if (selectedApps != null) {
                    selectedApps.add(info.componentName);
                }
                contain = true;
            }
        }

        cb.setChecked(contain);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_apps);
        toolbar2 = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar2);
        final LauncherAppState app = LauncherAppState.getInstance(this);
        model = app.getModel();
        defaultIcon = new BitmapDrawable(getResources(), app.getIconCache().getDefaultIcon(UserHandleCompat.myUserHandle()));
        selectedPkg = getIntent().getStringExtra("bound_selected_pkg");
        selectedApps = getIntent().getParcelableArrayListExtra("bound_selected_apps");
        filterApps=getIntent().getStringExtra("bound_filter_apps");
        // 33 is used when the extra is absent.
        requestCode= getIntent().getIntExtra("bound_request_code", 33);
        title = getIntent().getStringExtra("bound_activity_title");
        listView = findViewById(R.id.app_list);
        filterContainer = findViewById(R.id.button_container);
        // Runs after the extras are read, as applyTitle, loadSelectedPackages and setupButtons all
        // depend on them.
        applyTitle();

        // Must precede the sort, because the comparator reads selectedPkgs.
        loadSelectedPackages();

        setupButtons();
        // clone makes a shallow copy, so the filtering and sorting below leave the model's own
        // list untouched while sharing its AppInfo objects.
        appList = (ArrayList)model.allAppsList.data.clone();
        // The hidden-apps and private-folder pickers also list the apps they hid, to unhide them.
        if (requestCode == 33 || requestCode == 68 || requestCode == 69) {
            appList.addAll(model.allAppsList.hidden);
        }

        prepareAppList();
        // selected apps first, then by title, then by component
        Collections.sort(appList, new Comparator<AppInfo>() {
            public int compare(AppInfo object1, AppInfo object2) {
                if (object1 != null && object2 != null) {
                    int ret = 0;
                    Collator localeComparator = Collator.getInstance();
                    boolean sel1 = false;
                    boolean sel2 = false;
                    // Package mode wins when selectedPkgs has entries; otherwise selectedApps is
                    // consulted, and if both are empty no item ranks as selected.
                    if(ChoseAppsActivity.this.selectedPkgs!= null && !ChoseAppsActivity.this.selectedPkgs.isEmpty()) {
                        sel1 = ChoseAppsActivity.this.selectedPkgs.indexOf(object1.componentName.getPackageName())>-1;
                        sel2 = ChoseAppsActivity.this.selectedPkgs.indexOf(object2.componentName.getPackageName())>-1;
                    } else if(ChoseAppsActivity.this.selectedApps!= null && !ChoseAppsActivity.this.selectedApps.isEmpty()) {
                        sel1 = ChoseAppsActivity.this.selectedApps.indexOf(object1.componentName)>-1;
                        sel2 = ChoseAppsActivity.this.selectedApps.indexOf(object2.componentName)>-1;
                    }

                    // Example: with only "Zebra" selected, it sorts before an unselected "Apple";
                    // unselected titles are ordered by Collator for the device locale, and equal
                    // trimmed titles fall back to ComponentName order.
                    if(sel1&&!sel2){
                        return -1;
                    }else if(sel2&&!sel1){
                        return 1;
                    }
                    ret = localeComparator.compare(object1.title.toString().trim(), object2.title.toString().trim());
                    if (ret == 0) {
                        ret = object1.componentName.compareTo(object2.componentName);
                    }
                    return ret;
                } else {
                    // Null items compare as equal.
                    return 0;
                }
            }
        });
        listView.setAdapter(new SelectorAdapter());
        UIUtil.applyTranslucentStatusBar(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // appList is emptied and dropped here, and SelectorAdapter's null checks then report zero
        // rows.
        selectedPkg = null;
        appList.clear();
        appList = null;
        defaultIcon = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home counts as cancel; the result is set before onBackPressed finishes the activity.
            setResult(Activity.RESULT_CANCELED);
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports pause and resume to the Umeng analytics agent for session tracking.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    boolean isSelected(ComponentName name) {
        // Package mode takes precedence when selectedPkg is set and matches any activity of a
        // chosen package; component mode needs an exact ComponentName; with neither, nothing is
        // selected.
        if (this.selectedPkg != null) {
            return selectedPkgs.contains(name.getPackageName());
        }else if(selectedApps !=null){
            return selectedApps.contains(name);
        }
        return false;
    }

    class SelectorAdapter extends BaseAdapter {
        SelectorAdapter() {
        }

        public int getCount() {
            return appList!=null?appList.size():0;
        }

        public Object getItem(int position) {
            return appList!=null?appList.get(position):null;
        }

        public long getItemId(int position) {
            return position;
        }

		public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when ListView offers one and inflates a new one otherwise.
            if(convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.chose_app_item, parent, false);

            if(appList == null) {
                return convertView;
            }
            AppInfo info = (AppInfo)appList.get(position);
            ImageView icon = convertView.findViewById(R.id.app_icon);
            CheckBox cb = convertView.findViewById(R.id.app_checkbox);
            TextView text = convertView.findViewById(R.id.app_title);
            text.setText(info.title);
            // A missing or recycled bitmap falls back to defaultIcon, since drawing a recycled
            // bitmap throws.
            if(null == info.iconBitmap
                    ||info.iconBitmap.isRecycled())
                icon.setImageDrawable(defaultIcon);
            else
                icon.setImageBitmap(info.iconBitmap);

            cb.setChecked(isSelected(info.componentName));
            // ItemClick reads this tag to know which app the clicked row shows.
            convertView.setTag(info);
            return convertView;
        }
    }
}
