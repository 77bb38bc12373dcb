package com.soltalor.launcher.hide;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

import com.soltalor.launcher.locker.UnlockPatternActivity;
import com.soltalor.launcher.util.AppUtil;

import java.util.ArrayList;

/**
 * The grid of hidden apps (or of the private folder's apps) HideAppsShowActivity shows: each
 * item's icon and label; a tap starts the app (behind the pattern when hidden apps are locked).
 * items holds the apps' components.
 */
public class SimpleHideAppsView extends GridLayout {
    public ArrayList items = new ArrayList();

    public SimpleHideAppsView(Context context) {
        this(context, null);
    }

    public SimpleHideAppsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getColumnCount() <= 1) {
            setColumnCount(4);
        }
    }

    /** The hidden packages: the items become their launchable activities. */
    public void setHiddenAppNames(ArrayList names) {
        items.clear();
        items.addAll(AppUtil.getComponentNames(getContext(), TextUtils.join(";", names)));
    }

    /** The private folder's components. */
    public void setHideComponents(ArrayList components) {
        items.clear();
        items.addAll(components);
    }

    /** Shows the items; one no longer installed is left out. */
    public void updateView() {
        removeAllViews();
        PackageManager pm = getContext().getPackageManager();
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        int cellWidth = getResources().getDisplayMetrics().widthPixels / getColumnCount();
        for (Object item : items) {
            final ComponentName component = (ComponentName) item;
            ActivityInfo info;
            try {
                info = pm.getActivityInfo(component, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            TextView view = new TextView(getContext());
            Drawable icon = info.loadIcon(pm);
            icon.setBounds(0, 0, iconSize, iconSize);
            view.setCompoundDrawables(null, icon, null, null);
            view.setText(info.loadLabel(pm));
            view.setSingleLine(true);
            view.setEllipsize(TextUtils.TruncateAt.END);
            view.setGravity(Gravity.CENTER_HORIZONTAL);
            view.setPadding(0, iconSize / 4, 0, iconSize / 4);
            view.setTag(component);
            view.setOnClickListener(v -> {
                // "Lock hidden apps" (security page): the pattern comes first, and the unlock
                // screen starts the app (1103).
                if (PreferenceManager.getDefaultSharedPreferences(getContext())
                        .getBoolean("pref_common_lock_hidden_app", false)) {
                    UnlockPatternActivity.startUnlockPattern(getContext(), 1103,
                            component.flattenToString(), null);
                } else {
                    AppUtil.launchApp(getContext(), component.getPackageName(), component.getClassName());
                }
            });
            LayoutParams lp = new LayoutParams();
            lp.width = cellWidth;
            addView(view, lp);
        }
    }
}
