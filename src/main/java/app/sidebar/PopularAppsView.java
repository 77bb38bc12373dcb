/*
 * Inflates the popular-apps sidebar layout into this container and finds five tiles: calendar,
 * flashlight, clock, calculator and camera. Each tile launches its app through IntentFactory and
 * logs an analytics event. The constructor stores the context and then calls initViews, which
 * inflates the layout before binding this object as the click listener of every tile. Clicks do
 * nothing while BaseContainer's compactMode flag is set.
 */
package app.sidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welrovan.sidebar.widget.BaseContainer;
import com.midelor.util.MobclickAgentEvent;

import res.LayoutIds;
import res.ViewIds;

import intents.IntentFactory;

public class PopularAppsView extends BaseContainer implements View.OnClickListener {

    private Context context;
    private View rootView;
    private LinearLayout calendarTile;
    private LinearLayout flashlightTile;
    private LinearLayout clockTile;
    private LinearLayout cameraTile;
    private LinearLayout calculatorTile;

    /**
     * The context is stored before initViews runs because inflation uses it, and so do the
     * launchers and analytics calls in onClick.
     */
    public PopularAppsView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initExtras() {
    }

    /**
     * All five tiles share this single listener, so onClick tells them apart by comparing view
     * references.
     */
    private void bindClickListeners() {
        calendarTile.setOnClickListener(this);
        flashlightTile.setOnClickListener(this);
        clockTile.setOnClickListener(this);
        calculatorTile.setOnClickListener(this);
        cameraTile.setOnClickListener(this);
    }

    @Override
    public void onInit() {
        super.onInit();
    }

    public void initViews() {
        // Because a non-null root is passed, the layout's children are attached to this container
        // and inflate returns the container itself, so rootView is this view.
        rootView = LayoutInflater.from(context).inflate(LayoutIds.sidebarPopularApps, this);

        calendarTile = rootView.findViewById(ViewIds.popularCalendar);
        flashlightTile = rootView.findViewById(ViewIds.popularFlashlight);
        clockTile = rootView.findViewById(ViewIds.popularClock);
        calculatorTile = rootView.findViewById(ViewIds.popularCalculator);
        cameraTile = rootView.findViewById(ViewIds.popularCamera);

        initExtras();
        bindClickListeners();

    }



    @Override
    public void onClick(View v) {
        // In compact mode every tile is inert: nothing is launched and no event is logged.
        if (compactMode) {
            return;
        }

        // Each matching branch first launches the target and then records an event in the
        // "Sidebar" category, with a name that identifies the tile.
        if (v == calendarTile) {
            IntentFactory.openCalendar(context);
            MobclickAgentEvent.onEventWithType(context, "Sidebar", "popular_calendar");
        }

        if (v == cameraTile) {
            IntentFactory.openCamera(context);
            MobclickAgentEvent.onEventWithType(context, "Sidebar", "popular_camera");
        }

        if (v == clockTile) {
            IntentFactory.openClock(context);
            MobclickAgentEvent.onEventWithType(context, "Sidebar", "popular_clock");
        }

        if (v == calculatorTile) {
            IntentFactory.openCalculator(context);
            MobclickAgentEvent.onEventWithType(context, "Sidebar", "popular_calculator");
        }

        if (v == flashlightTile) {
            IntentFactory.openFlashlight(context);
            MobclickAgentEvent.onEventWithType(context, "Sidebar", "popular_flash_light");
        }
    }
}
