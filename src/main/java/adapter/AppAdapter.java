/*
 * Shows launcher apps in a five-column grid and starts the one tapped. The constructor copies both
 * lists into its own fields, installs a GridLayoutManager and attaches itself to the RecyclerView.
 * After that, shown() picks the favourites or the full list by the favoritesOnly flag, and both
 * getItemCount and onBindViewHolder read through it. So the flag and the lists must only change
 * together with notifyDataSetChanged, as onIconClick and updateApps do. Each holder keeps the app
 * it was last bound to, and its click handler turns that app into a launch intent.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midelor.compat.LauncherActivityInfoCompat;
import com.midelor.util.Utilities;

import res.LayoutIds;
import res.ViewIds;

import java.util.ArrayList;

/**
 * The sidebar's grid of apps (five a row): all apps (favourites first) or, after onIconClick,
 * the favourites only. A tap starts the app.
 */
public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppHolder> {
    private static final int COLUMNS = 5;

    private final Context context;
    private final ArrayList<LauncherActivityInfoCompat> allApps = new ArrayList<>();
    private final ArrayList<LauncherActivityInfoCompat> favoriteApps = new ArrayList<>();
    /**
     * Starts false, so the full list shows first.
     */
    private boolean favoritesOnly;

    class AppHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView label;
        /**
         * Set in onBindViewHolder whenever the holder is bound or reused, so a click launches the
         * app the row currently shows.
         */
        LauncherActivityInfoCompat app;

        AppHolder(View view) {
            super(view);
            icon = view.findViewById(ViewIds.favorite_app_icon);
            label = view.findViewById(ViewIds.favorite_app_label);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity;
            // RESET_TASK_IF_NEEDED resets the app's task if it is brought forward, as a launcher
            // start does.
            Intent intent = Intent.makeMainActivity(app.getComponentName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Utilities.startActivitySafely(context, intent);
        }
    }

    /** Shows the apps in recyclerView; allApps and favoriteApps are copied. */
    public AppAdapter(Context context, RecyclerView recyclerView, ArrayList allApps, ArrayList favoriteApps) {
        this.context = context;
        this.allApps.addAll(allApps);
        this.favoriteApps.addAll(favoriteApps);
        // The adapter wires itself into the view, so callers only construct it.
        recyclerView.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        recyclerView.setAdapter(this);
    }

    /** Switches between all apps and the favourites only. */
    public void onIconClick() {
        favoritesOnly = !favoritesOnly;
        // The two lists can differ in size and order, so the whole grid is refreshed rather than
        // single items.
        notifyDataSetChanged();
    }

    /** Replaces the lists (copied) and shows them. */
    public void updateApps(ArrayList allApps, ArrayList favoriteApps) {
        this.allApps.clear();
        this.allApps.addAll(allApps);
        this.favoriteApps.clear();
        this.favoriteApps.addAll(favoriteApps);
        notifyDataSetChanged();
    }

    private ArrayList<LauncherActivityInfoCompat> shown() {
        return favoritesOnly ? favoriteApps : allApps;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppHolder(LayoutInflater.from(context).inflate(LayoutIds.favorite_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        // position indexes whichever list shown() returns at bind time.
        LauncherActivityInfoCompat app = shown().get(position);
        holder.app = app;
        // The icon is fetched for the screen's density so it matches the device's pixel size.
        holder.icon.setImageDrawable(app.getIcon(context.getResources().getDisplayMetrics().densityDpi));
        holder.label.setText(app.getLabel());
    }

    @Override
    public int getItemCount() {
        return shown().size();
    }
}
