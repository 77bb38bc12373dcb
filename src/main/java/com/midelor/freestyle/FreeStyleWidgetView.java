package com.midelor.freestyle;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.midelor.compat.ComponentKey;
import com.midelor.compat.UserHandleCompat;
import com.midelor.freestyle.util.AShapeTemplate;
import com.midelor.freestyle.util.BShapeTemplate;
import com.midelor.freestyle.util.BaseShapeTemplate;
import com.midelor.freestyle.util.CShapeTemplate;
import com.midelor.freestyle.util.DShapeTemplate;
import com.midelor.freestyle.util.EShapeTemplate;
import com.midelor.freestyle.util.FShapeTemplate;
import com.midelor.freestyle.util.FreeStyleAppInfo;
import com.midelor.freestyle.util.FreeStyleSettingData;
import com.midelor.freestyle.util.GShapeTemplate;
import com.midelor.freestyle.util.HShapeTemplate;
import com.midelor.freestyle.util.HeartShapeTemplate;
import com.midelor.freestyle.util.IShapeTemplate;
import com.midelor.freestyle.util.ShapeView;

import java.util.ArrayList;

/**
 * The free-style widget: the apps the user placed, in the slots of the chosen shape template
 * (FreeStyleSettingData of this widget id). A tap on an app starts it; a tap on an empty slot opens
 * the app chooser (request 4001), whose result the Launcher hands to onAppsChosen.
 */
public class FreeStyleWidgetView extends FrameLayout {
    public static final int REQUEST_CHOSE_APPS = 4001;
    /** The widget whose template opened the chooser last. */
    private static FreeStyleWidgetView choosingView;

    private final int widgetId;
    private final ShapeView shapeView;
    private ShapeView.ShapeTemplate template;
    private ArrayList<FreeStyleAppInfo> appInfos;

    public FreeStyleWidgetView(Context context, int widgetId) {
        super(context);
        this.widgetId = widgetId;
        shapeView = new ShapeView(context);
        addView(shapeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        reload();
    }

    /** Builds the template again from this widget's settings and shows its slots. */
    public void reload() {
        Context context = getContext();
        template = createTemplate(context, FreeStyleSettingData.getSwitchPattern(context, widgetId));
        appInfos = FreeStyleSettingData.loadAppInfos(context, widgetId, false);
        template.setItems(appInfos);
        template.setItemCount(Math.min(template.getItemCount(),
                FreeStyleSettingData.getFreeStyleAppsCount(context, widgetId)));
        template.setShowLabels(FreeStyleSettingData.isEnableAppTitle(context, widgetId));
        template.setMode(1);
        template.setWidgetView(this);
        ((BaseShapeTemplate) template).setOnEditListener(() -> choosingView = this);
        shapeView.setTemplate(template);
    }

    public ShapeView.ShapeTemplate getTemplate() {
        return template;
    }

    /** The template whose setting value is code; A for the default (100) or an unknown code. */
    private static ShapeView.ShapeTemplate createTemplate(Context context, int code) {
        switch (code) {
            case 102: return new BShapeTemplate(context);
            case 103: return new CShapeTemplate(context);
            case 104: return new DShapeTemplate(context);
            case 105: return new EShapeTemplate(context);
            case 106: return new FShapeTemplate(context);
            case 107: return new GShapeTemplate(context);
            case 108: return new HShapeTemplate(context);
            case 109: return new IShapeTemplate(context);
            case 128: return new HeartShapeTemplate(context);
            default: return new AShapeTemplate(context);
        }
    }

    /**
     * The chooser's answer (its "intent_key_apps" component list): apps still chosen keep their
     * slots, newly chosen ones take the free slots in order, as many as there are slots.
     */
    public static void onAppsChosen(Activity activity, int resultCode, Intent data) {
        FreeStyleWidgetView view = choosingView;
        choosingView = null;
        if (view == null || resultCode != Activity.RESULT_OK || data == null) return;
        ArrayList<ComponentName> chosen = data.getParcelableArrayListExtra("intent_key_apps");
        if (chosen == null) return;
        ArrayList<FreeStyleAppInfo> placed = new ArrayList<>();
        ArrayList<ComponentName> kept = new ArrayList<>();
        for (FreeStyleAppInfo info : view.appInfos) {
            if (chosen.contains(info.componentName)) {
                placed.add(info);
                kept.add(info.componentName);
            }
        }
        int position = 0;
        for (ComponentName component : chosen) {
            if (kept.contains(component)) continue;
            while (isTaken(placed, position)) position++;
            if (position >= view.template.getItemCount()) break;
            placed.add(new FreeStyleAppInfo(position, new ComponentKey(component, UserHandleCompat.myUserHandle())));
        }
        FreeStyleSettingData.saveAppInfos(activity, view.widgetId, placed, false);
        view.reload();
    }

    private static boolean isTaken(ArrayList<FreeStyleAppInfo> placed, int position) {
        for (FreeStyleAppInfo info : placed) {
            if (info.getPosition() == position) return true;
        }
        return false;
    }
}
