/*
 * Lets the user pick one launcher app from a sorted radio list and stores that choice in settings.
 * Callers use start or startWithExtra, which put the key and mode into static fields before
 * launching. onCreate reads the earlier selection from the intent under that key, clones the
 * model's app list, adds a none row in mode 68, and sorts the list. Tapping a row replaces the
 * selection, getView records the checked row's title, and confirm saves through saveSelection and
 * finishes.
 */
package com.soltalor.launcher.setting.pref;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.LauncherModel;
import com.soltalor.launcher.R;
import com.soltalor.launcher.ToolBarActivity;
import com.soltalor.launcher.settings.SettingData;
import com.soltalor.launcher.util.UIUtil;
import com.midelor.AppInfo;
import com.midelor.IconCache;
import com.umeng.analytics.MobclickAgent;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChoseNotificationAppActivity extends ToolBarActivity {
    /**
     * The none row is checked when nothing is selected. An app row is checked if its key is in
     * selectedItems.
     */
    boolean isSelected(AppInfo info) {
        if(isNoneItemTitle(info.title)) {
            return selectedItems == null ? true : selectedItems.isEmpty() ? true :
                                    selectedItems.size() == 0 ? true : false;
        }
        // selectedItems holds componentKey strings, so a row is checked only when its
        // "package;class;" string is present.
        return selectedItems.contains(componentKey(info));
    }

    class SelectorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // appInfos is null after onDestroy, and the list then reports no rows.
            return appInfos != null ? appInfos.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return appInfos != null ? appInfos.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            if(view == null) {
                // Inflation happens only when no recycled row view is passed in.
                view = getLayoutInflater().inflate(R.layout.O0, viewgroup, false);
            }

            if(appInfos == null) {
                return view;
            }

            AppInfo appinfo = (AppInfo)appInfos.get(i);
            ImageView icon = view.findViewById(R.id.U1);
            RadioButton radiobutton = view.findViewById(R.id.F2);
            TextView textview = view.findViewById(R.id.r);
            textview.setText(appinfo.title);

            // A recycled bitmap is never drawn. The none row then shows no icon, and an app row
            // shows defaultIcon.
            if(appinfo.iconBitmap != null && !appinfo.iconBitmap.isRecycled()) {
                icon.setImageBitmap(appinfo.iconBitmap);
            } else {
                boolean isnone = isNoneItemTitle(appinfo.title);
                icon.setImageDrawable(isnone ? null : defaultIcon);
            }
            radiobutton.setChecked(isSelected(appinfo));
            // selectedTitle follows whichever row is drawn as checked, so saveSelection depends on
            // that row having been drawn at least once since the last tap.
            if(radiobutton.isChecked())
                selectedTitle = (String)appinfo.title;
            view.setTag(appinfo);
            return view;
        }
    }

    private String componentKey(AppInfo info) {
        // Builds the key "package;class;", so package a.b with class a.b.Main gives
        // "a.b;a.b.Main;".
        return new StringBuffer().append(info.componentName.getPackageName()).append(";").append(info.componentName.getClassName()).append(";").toString();
    }

    private boolean isNoneItemTitle(CharSequence title) {
        return title.equals(getString(R.string.v3));
    }

    private void bindConfirmButton() {
        progressLayout.setVisibility(View.VISIBLE);
        Button confirmBtn = findViewById(R.id.Z0);
        confirmBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelection();
                finish();
            }
        });
    }

    protected void saveSelection() {
        String key = extraKey;
        try {
            String pkgkey = null;
            // pkgkey stays null unless a real app row is both titled and selected.
            if(selectedTitle != null && !selectedTitle.isEmpty() &&
                    !isNoneItemTitle(selectedTitle) && selectedItems != null &&
                    !selectedItems.isEmpty() && selectedItems.size() != 0) {
                String componentKey = (String) selectedItems.get(0);
                // String.split drops the trailing empty entry, so "a.b;a.b.Main;" becomes ["a.b",
                // "a.b.Main"].
                String[] pkg = componentKey.split(";");
                // With the title "Mail", the result is "a.b;a.b.Main;Mail;", which is the
                // three-field form that loadSelected reads back.
                pkgkey = buildSelection(pkg, selectedTitle);
            }
            // Mode 68 stores pkgkey even when it is null, meaning none was chosen. Other modes
            // refuse an empty choice, show toast f2 and save nothing, although the click handler
            // still finishes the activity.
            if(selectMode == 68) {
                SettingData.setStringPref(this, key, pkgkey);
            } else {
                if(pkgkey == null || pkgkey.equals("") || pkgkey.isEmpty()) {
                    toast = Toast.makeText(this, R.string.f2, Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                SettingData.setCountString(this, pkgkey, key);
            }
            toast = Toast.makeText(this, R.string.e2, Toast.LENGTH_SHORT);
            toast.show();
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    private String buildSelection(String[] pkg, String selectedTitle) {
        return new StringBuffer().append(pkg[0]).append(";").append(pkg[1])
                .append(";").append(selectedTitle).append(";").toString();
    }

    private void loadSelected() {
        selectedItems.clear();
        if(initialSelection == null || initialSelection.isEmpty())
            return;
        // The stored selection uses buildSelection's "package;class;title;" layout, which is why
        // step is 3.
        String[] selections = initialSelection.split(";");
        int len = selections.length;
        // For "a.b;a.b.Main;Mail;" the split has three entries, so one pass adds "a.b;a.b.Main;".
        for(int i = 0; i < len; i+= step) {
            String key = new StringBuffer().append(selections[0]).append(";").append(selections[1]).append(";").toString();
            selectedItems.add(key);
        }
    }

    public void ItemClick(View view) {
        AppInfo appinfo = (AppInfo)view.getTag();
        // Clearing first keeps at most one key. Tapping the none row leaves the list empty, and
        // isSelected reads that as none checked.
        selectedItems.clear();
        if(!isNoneItemTitle(appinfo.title))
            selectedItems.add(componentKey(appinfo));
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("cancel", true);
        // The result is RESULT_OK; the cancel extra is what tells the caller nothing was chosen.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m);

        LauncherAppState mAppState= LauncherAppState.getInstance(this);
        launcherModel = mAppState.getModel();

        mAppState.getIconCache();
        defaultIcon = IconCache.getDefaultDrawable();
        Intent intent = getIntent();
        // extraKey is static and set by startWithExtra, so the saved selection is only found when
        // the activity was launched through start or startWithExtra.
        initialSelection = intent.getStringExtra(extraKey);
        listView = findViewById(R.id.p);
        progressLayout = findViewById(R.id.C);
        // The selection is loaded before sorting, so the comparator can move the selected app to
        // the top.
        loadSelected();
        bindConfirmButton();
        // ArrayList.clone makes a shallow copy, so adding the none row and sorting do not change
        // the model's own list.
        appInfos = (ArrayList<AppInfo>) launcherModel.allAppsList.data.clone();
        Launcher.prepareAppList(this, appInfos);
        // The none row has a null componentName. The comparator returns for it before it reaches
        // the componentName comparison.
        if(selectMode == 68) {
            AppInfo appinfo = new AppInfo();
            appinfo.componentName = null;
            appinfo.iconBitmap = null;
            appinfo.title = getString(R.string.v3);
            appInfos.add(appinfo);
        }
        Comparator<AppInfo> cmp = new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo info1, AppInfo info2) {
                int ret = 0;
                if(info1 == null || info2 == null)
                    return ret;
                // Order is the none row first, then selected apps, then titles by collator, with
                // componentName breaking ties. For example, Zed, none, Alpha (selected) and Beta
                // sort to none, Alpha, Beta, Zed.
                if(isNoneItemTitle(info1.title) ) return -1;
                if(isNoneItemTitle(info2.title)) return 1;
                // Uses the default locale's collation, so title order follows the device language.
                Collator collator = Collator.getInstance();
                boolean firstSelected = false;
                boolean secondSelected = false;
                if(selectedItems != null && !selectedItems.isEmpty()) {
                    firstSelected = selectedItems.indexOf(componentKey(info1)) > -1;
                    secondSelected = selectedItems.indexOf(componentKey(info2)) > -1;
                }
                if(firstSelected && !secondSelected) return -1;
                if(secondSelected && !firstSelected) return 1;
                ret = collator.compare(info1.title.toString().trim(), info2.title.toString().trim());
                if(ret == 0) {
                    ret = info1.componentName.compareTo(info2.componentName);
                }
                return ret;
            }
        };
        Collections.sort(appInfos, cmp);
        adapter = new SelectorAdapter();
        listView.setAdapter(adapter);

        toolbar = findViewById(R.id.c5);
        setSupportActionBar(toolbar);
        UIUtil.applyTranslucentStatusBar(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        initialSelection = null;
        // After this, getCount reports zero and getView returns bare rows.
        appInfos.clear();
        appInfos = null;
        defaultIcon = null;
        selectedTitle = null;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        // The analytics session is paused before the activity's own pause and resumed before its
        // own resume.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }
    public static void start(Context context, String selection, String key, int requestCode) {
        // Mode -1 sends saveSelection down the non-68 path, which requires a real app to be
        // chosen.
        startWithExtra(context, selection, key, -1, requestCode);
    }

    public static void startWithExtra(Context context, String selection, String key, int selectmode, int requestCode) {
        Intent intent = new Intent(context, ChoseNotificationAppActivity.class);
        // Key and mode are static and shared by every instance, so the most recent launch sets
        // them for all.
        extraKey = key;
        selectMode = selectmode;
        intent.putExtra(key, selection);
        // A context that is not a SettingsActivity fails the cast and drops into the catch, where
        // plain startActivity delivers no result back.
        try {
            ((SettingsActivity)context).startActivityForResult(intent, requestCode);
        } catch(Exception exception) {
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static String extraKey;
    /**
     * Three fields per saved entry, matching buildSelection's package, class and title.
     */
    private static int step = 3;
    private Toolbar toolbar;
    private static int selectMode = -1;
    ArrayList appInfos;
    private String initialSelection;
    private SelectorAdapter adapter;
    private ListView listView;
    private LinearLayout progressLayout;
    private Toast toast;
    Drawable defaultIcon;
    LauncherModel launcherModel;
    /**
     * After ItemClick this list holds at most one componentKey.
     */
    ArrayList selectedItems = new ArrayList();
    private String selectedTitle = null;
}
