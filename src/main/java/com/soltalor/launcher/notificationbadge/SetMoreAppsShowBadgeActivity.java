package com.soltalor.launcher.notificationbadge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midelor.AppInfo;
import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.R;
import com.soltalor.launcher.ToolBarActivity;
import com.soltalor.launcher.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more apps" row of the default badge apps screen: every other app of the drawer, each with
 * its box (BadgeAppListAdapter, all apps), stored in the same badge list.
 */
@Deprecated
public class SetMoreAppsShowBadgeActivity extends ToolBarActivity {
    /** The apps the default screen shows already; they are left out here. */
    private static final ArrayList<String> shownPackages = new ArrayList<>();

    public static void launch(Context context, List appInfos) {
        shownPackages.clear();
        for (Object item : appInfos) {
            AppInfo app = (AppInfo) item;
            if (app.componentName != null) {
                shownPackages.add(app.componentName.getPackageName());
            }
        }
        AppUtil.startActivity(context, new Intent(context, SetMoreAppsShowBadgeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_more_apps_show_badge);
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (AppInfo app : LauncherAppState.getInstance(this).getModel().allAppsList.data) {
            if (app.componentName != null && !shownPackages.contains(app.componentName.getPackageName())) {
                apps.add(app);
            }
        }
        RecyclerView list = findViewById(R.id.set_more_apps_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        BadgeAppListAdapter adapter = new BadgeAppListAdapter(this, true, apps);
        adapter.setActivity(this);
        list.setAdapter(adapter);
    }
}
