package com.soltalor.launcher.setting.pref;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.soltalor.launcher.R;
import com.soltalor.launcher.util.AppUtil;

/** The folder settings page shown over the Launcher as a dialog (the open folder's gear). */
public class SettingsDialogActivity extends AppCompatActivity {
    static final String FOLDER_PAGE = "com.soltalor.launcher.setting.pref.fragments.FolderPreferences";

    public static void launch(Context context) {
        AppUtil.startActivity(context, new Intent(context, SettingsDialogActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_title);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, getSupportFragmentManager().getFragmentFactory()
                            .instantiate(getClassLoader(), FOLDER_PAGE), SettingsActivity.FRAGMENT_TAG)
                    .commit();
        }
    }
}
