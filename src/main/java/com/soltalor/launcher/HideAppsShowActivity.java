/*
 * Shows and edits one of two stored app lists, picked by the request code in the launch intent:
 * 1001 for hidden apps, 1002 for private-folder apps. onCreate loads the stored ';'-joined string
 * into hiddenPackages and fills the SimpleHideAppsView through refreshView. The add button opens
 * ChoseAppsActivity. onActivityResult saves the returned selection, broadcasts which components
 * changed, then refreshes the view. In 1002 mode a second button leads to the Security settings,
 * going through the unlock pattern screen (result 1102) unless hasUnlock is already set. isShowing
 * is true from onCreate until onDestroy.
 */
package com.soltalor.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltalor.launcher.hide.SimpleHideAppsView;
import com.soltalor.launcher.locker.UnlockPatternActivity;
import com.soltalor.launcher.setting.pref.SettingsActivity;
import com.soltalor.launcher.settings.SettingData;
import com.soltalor.launcher.util.AppUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class HideAppsShowActivity extends ToolBarActivity {
	public static boolean isShowing;
	private SimpleHideAppsView hideAppsView;
	/**
	 * Raw stored selection with entries separated by ';'. Both modes keep their list here.
	 */
	private String hiddenPackages = "";
	private ArrayList hiddenAppNames = new ArrayList();
	private ArrayList hideComponents = new ArrayList();
	/**
	 * A mode switch rather than an activity result code: 1001 lists hidden apps, 1002 lists
	 * private-folder apps. onActivityResult also resets it to match the list just returned.
	 */
	private int requestCode = 1001;
	/**
	 * Once true, the security button skips the unlock pattern. It is set from the launch extra or
	 * after a successful 1102 result.
	 */
	private boolean hasUnlock = false;

	/**
	 * In 1001 mode this rebuilds both the name list and the component list from hiddenPackages and
	 * hands the names to the view. In 1002 mode only components are rebuilt and handed over.
	 * Passing onlyFlashView as true skips the final updateView call, which is what refresh() does.
	 */
	private void refreshView(boolean onlyFlashView) {
		switch (requestCode) {
			case 1001:
				loadHiddenAppNames();
				hideComponents = AppUtil.getComponentNames(this, hiddenPackages);
				if (hideAppsView != null) {
					hideAppsView.setHiddenAppNames(hiddenAppNames);
				}
				break;
			case 1002:
				hideComponents = AppUtil.getComponentNames(this, hiddenPackages);
				if (hideAppsView != null) {
					hideAppsView.setHideComponents(hideComponents);
				}
				break;
		}
		if (hideAppsView != null && !onlyFlashView) {
			hideAppsView.updateView();
		}
	}

	/**
	 * Splits hiddenPackages on ';' and skips empty pieces: "a;;b;" gives [a, b], because split
	 * drops the trailing empty piece and the loop drops the middle one. It recreates the list if
	 * onDestroy has nulled it.
	 */
	private void loadHiddenAppNames() {
		if (hiddenAppNames == null) {
			hiddenAppNames = new ArrayList();
		} else {
			hiddenAppNames.clear();
		}
		if (hiddenPackages != null) {
			String[] names = hiddenPackages.split(";");
			for (int i = 0; i < names.length; i++) {
				String item = names[i];
				if (item == null || item.isEmpty()) continue;
				hiddenAppNames.add(names[i]);
			}
		}
	}

	/**
	 * Diffs the new selection against hideComponents, which still holds the old selection, so this
	 * must run before hiddenPackages is replaced. New components start at 1 and those also in the
	 * old list are marked 2. Old ones missing from the new list become recover items, and entries
	 * left at 1 become remove items. Example: old {A, B} and new {B, C} give remove [C] and
	 * recover [A].
	 */
	private void broadcastChanges(String result) {
		ArrayList tempComp = AppUtil.getComponentNames(this, result);
		ArrayList removeItems = new ArrayList();
		ArrayList recoverItems = new ArrayList();
		Map<ComponentName,Integer> map = new HashMap<>(tempComp.size() + hideComponents.size());

		for (int i = 0; i < tempComp.size(); i++) {
			map.put((ComponentName) tempComp.get(i), 1);
		}
		for (int i = 0; i < hideComponents.size(); i++) {
			if (map.get(hideComponents.get(i)) != null) {
				map.put((ComponentName) hideComponents.get(i), 2);
			} else {
				recoverItems.add(hideComponents.get(i));
			}
		}

		for (Map.Entry<ComponentName, Integer> entry : map.entrySet()) {
			if (entry.getValue() == 1) {
				removeItems.add(entry.getKey());
			}
		}

		// No broadcast is sent when nothing changed, and setPackage limits delivery to this app.
		if (removeItems.size() > 0 || recoverItems.size() > 0) {
			Intent intent = new Intent("com.soltalor.launcher.ACTION_HIDE_APPS_CHANGE");
			intent.putParcelableArrayListExtra("extra_hide_workspace_remove_items", removeItems);
			intent.putParcelableArrayListExtra("extra_hide_workspace_recover_items", recoverItems);
			intent.setPackage("com.soltalor.launcher");
			sendBroadcast(intent);
		}
	}

	/**
	 * Order matters: the diff reads the old hideComponents, and refreshView then rebuilds it from
	 * the new string.
	 */
	private void applyPackages(String result) {
		broadcastChanges(result);
		hiddenPackages = result;
		refreshView(false);
	}

	protected void onActivityResult(int requestCode, int result, Intent data) {
		super.onActivityResult(requestCode, result, data);
		// Cancelled results change nothing.
		if (result == Activity.RESULT_OK) {
			// 1102 is the unlock pattern result started by the security button. Success unlocks
			// for the rest of this activity's life and opens Security settings.
			if (requestCode == 1102) {
				hasUnlock = true;
				SettingsActivity.startSettingsActivityWithTitle(getApplicationContext(), "Security");
			} else if (data != null) {
				String selection;
				// 33 returns a package list from ChoseAppsActivity. Each package gets a trailing
				// ';', so [a, b] is stored as "a;b;".
				if (requestCode == 33) {
					this.requestCode = 1001;
					StringBuffer tempHiddenPackages = new StringBuffer();
					ArrayList<String> packages = data.getStringArrayListExtra("intent_key_apps");
					for (String pack : packages) {
						tempHiddenPackages.append(pack);
						tempHiddenPackages.append(";");
					}
					selection = tempHiddenPackages.toString();
					try {
						SettingData.setHideApps(this, selection);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (requestCode == 69) {
					this.requestCode = 1002;
					selection = data.getStringExtra("intent_key_apps");
					SettingData.setPrivateFolderApps(this, selection);
				} else {
					return;
				}
				applyPackages(selection);
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.A0);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Uses the full screen width and keeps the height the window attributes already hold.
		getWindow().setLayout(metrics.widthPixels, getWindow().getAttributes().height);
		getWindow().setDimAmount(0.3f);
		Intent intent = getIntent();
		if (intent != null) {
			// Defaults to hidden-apps mode when the extra is missing.
			requestCode = intent.getIntExtra("extra_request_code", 1001);
			hasUnlock = intent.getBooleanExtra("extra_has_unlock", false);
		}
		isShowing = true;
		hideAppsView = findViewById(R.id.N1);
		String text = "";
		switch (requestCode) {
			case 1001:
				text = SettingData.getHideApps(this);
				hiddenPackages = text;
				break;
			case 1002:
				text = SettingData.getPrivateFolderApps(this);
				hiddenPackages = text;
				break;
		}
		ImageView change = findViewById(R.id.M1);
		// The security button is made visible only in private-folder mode; otherwise it keeps the
		// visibility set in the layout.
		if (requestCode == 1002) {
			change.setVisibility(View.VISIBLE);
		}
		change.setOnClickListener(new View.OnClickListener() {
			private void openSecuritySettings(DialogInterface dialog, int which) {
				SettingsActivity.startSettingsActivityWithTitle(HideAppsShowActivity.this.getApplicationContext(), "Security");
				dialog.dismiss();
			}

			private void dismissDialog(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

			@Override
			public void onClick(View v) {
				try {
					if (hasUnlock) {
						SettingsActivity.startSettingsActivityWithTitle(HideAppsShowActivity.this.getApplicationContext(), "Security");
					} else {
						String path = SettingData.getUnlockPattern(HideAppsShowActivity.this);
						// With no stored pattern, this offers to go to Security settings to set
						// one instead of asking for it.
						if (TextUtils.isEmpty(path)) {
							MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(HideAppsShowActivity.this, R.style.d);
							builder.setTitle(R.string.f1)
								.setMessage(R.string.e1)
								.setPositiveButton(R.string.X1, this::openSecuritySettings)
								.setNegativeButton(R.string.C, this::dismissDialog);
							builder.show();
						} else {
							// The result comes back to onActivityResult as 1102.
							UnlockPatternActivity.startUnlockPattern(HideAppsShowActivity.this, 1102, null, null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		findViewById(R.id.L1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hidden apps are chosen by package and private-folder apps by component, each
				// with its own result code.
				switch (requestCode) {
					case 1001:
						ChoseAppsActivity.startForPackage(HideAppsShowActivity.this, hiddenPackages, getString(R.string.s3), 33);
						break;
					case 1002:
						ChoseAppsActivity.startForComponents(HideAppsShowActivity.this, hideComponents, null, getString(R.string.i2), 69);
						break;
				}
			}
		});
		refreshView(false);
	}

	/**
	 * Clears isShowing and releases the lists and the view's items.
	 */
	protected void onDestroy() {
		super.onDestroy();
		isShowing = false;
		hiddenAppNames.clear();
		hiddenAppNames = null;
		hideComponents.clear();
		hideComponents = null;
		hideAppsView.items.clear();
		hideAppsView.items = null;
		hideAppsView.removeAllViewsInLayout();
	}

	protected void onPause() {
		super.onPause();
		// Session reporting to the analytics agent, paired with onResume.
		MobclickAgent.onPause(this);
	}

	protected void onRestart() {
		super.onRestart();
		Launcher.onActivityRestart(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Rebuilds the lists and pushes them into the view without calling updateView.
	 */
	public void refresh() {
		refreshView(true);
	}

	/**
	 * Static accessors let other classes in this package read the activity's state.
	 */
	static String getHiddenPackages(HideAppsShowActivity activity) {
		return activity.hiddenPackages;
	}

	static boolean getHasUnlock(HideAppsShowActivity activity) {
		return activity.hasUnlock;
	}

	static int getRequestCode(HideAppsShowActivity activity) {
		return activity.requestCode;
	}

	static ArrayList getHideComponents(HideAppsShowActivity activity) {
		return activity.hideComponents;
	}

	/**
	 * Starts the screen in the given mode; requestCode here is the mode extra, not an activity
	 * result code.
	 */
	public static void launch(Activity activity, int requestCode, boolean hasUnlock) {
		Intent intent = new Intent(activity, HideAppsShowActivity.class);
		intent.putExtra("extra_request_code", requestCode);
		intent.putExtra("extra_has_unlock", hasUnlock);
		activity.startActivity(intent);
	}
}
