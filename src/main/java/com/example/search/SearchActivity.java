/*
 * Filters the launcher model's app list by a case-insensitive substring of the typed text, shows
 * the matches, and launches the one chosen. The results list is the shared state. Only search
 * rebuilds it, and it notifies the adapter right after. The adapter, the row click and the Go
 * action all index into it, so a position always refers to the list as last shown.
 */
package com.example.search;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.midelor.AppInfo;
import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The search screen the "Search" gesture action opens: the drawer's apps whose name contains the
 * typed text (all of them while nothing is typed). A tap, or Go on the keyboard with one match,
 * starts the app and closes the screen.
 */
public class SearchActivity extends AppCompatActivity {
    private final ArrayList<AppInfo> results = new ArrayList<>();
    private final ResultsAdapter adapter = new ResultsAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        EditText query = findViewById(R.id.search_query);
        ListView list = findViewById(R.id.search_results);
        list.setEmptyView(findViewById(R.id.search_empty));
        list.setAdapter(adapter);
        // The position indexes results directly, because getView shows results in the same order.
        list.setOnItemClickListener((parent, view, position, id) -> launch(results.get(position)));
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs on every edit, so the list follows each keystroke.
                search(s.toString());
            }
        });
        query.setOnEditorActionListener((v, actionId, event) -> {
            // Go starts an app only when exactly one app matches. Otherwise, returning false
            // leaves the action to the keyboard's usual handling.
            if (actionId == EditorInfo.IME_ACTION_GO && results.size() == 1) {
                launch(results.get(0));
                return true;
            }
            return false;
        });
        // An empty needle is contained in every title, so the screen opens listing all apps.
        search("");
    }

    /** Lists the apps of the model whose title contains text, ignoring case. */
    void search(String text) {
        // The text is trimmed, so " mail " matches as "mail", and text made only of spaces matches
        // every app.
        String needle = text.trim().toLowerCase(Locale.getDefault());
        results.clear();
        for (AppInfo app : LauncherAppState.getInstance(this).getModel().allAppsList.data) {
            // String.valueOf turns a null title into "null" instead of throwing.
            if (String.valueOf(app.title).toLowerCase(Locale.getDefault()).contains(needle)) {
                results.add(app);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void launch(AppInfo app) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(app.componentName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // finish runs only after the start succeeds. A failing start, such as an
        // ActivityNotFoundException for a removed component, leaves the screen open and shows a
        // toast.
        try {
            startActivity(intent);
            finish();
        } catch (RuntimeException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    private class ResultsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids are not stable across searches.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row arrives as convertView and is refilled instead of being inflated
            // again.
            if (convertView == null) {
                convertView = LayoutInflater.from(SearchActivity.this)
                        .inflate(R.layout.app_chooser_item, parent, false);
            }
            AppInfo app = results.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(app.title);
            ((ImageView) convertView.findViewById(android.R.id.icon)).setImageDrawable(
                    app.iconBitmap == null ? null : new BitmapDrawable(getResources(), app.iconBitmap));
            return convertView;
        }
    }
}
