/*
 * Lets the user choose what a gesture setting triggers: a built-in action, an installed app, or a
 * shortcut made by another app, shown as three list tabs in a ViewPager. The settings key arrives
 * as an intent extra set by start(). Each tab's click handler stores the choice under that key.
 * saveAndFinish then updates the static gesture flags on Workspace and closes the screen. The
 * shortcut tab starts the chosen shortcut-creating activity for a result, and onActivityResult
 * stores the shortcut it returns.
 */
package com.soltalor.launcher.gesture;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.LauncherModel;
import com.soltalor.launcher.R;
import com.soltalor.launcher.ToolBarActivity;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.Workspace;
import com.soltalor.launcher.settings.SettingData;
import com.midelor.AppInfo;
import com.midelor.prefs.PrefHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AppChooserActivity extends ToolBarActivity {

	private ActivityListAdapter appAdapter;
	private ActivityListAdapter shortcutAdapter;
	private ActivityListAdapter specialAdapter;
	private ListView appList;
	private ListView shortcutList;
	private ListView specialList;
	private String prefKey;
	private Context context;
	/**
	 * Request code for the shortcut-creator launch; onActivityResult only acts on results that
	 * carry it.
	 */
	private static int requestCode = 1;
	/**
	 * Extra name for the settings key: start() writes it and onCreate reads it into prefKey.
	 */
	private static String preferenceKeyExtra = "preference_key";

	/**
	 * When key is null no extra is added, so prefKey stays null and saveSelection later returns
	 * without touching any Workspace flag.
	 */
	public static void start(Activity activity, String key) {
		Intent intent = new Intent(activity, AppChooserActivity.class);
		if (key != null) {
			intent.putExtra(preferenceKeyExtra, key);
		}
		activity.startActivity(intent);
	}

	/**
	 * List of AppInfo rows with an optional header row at position 0 (the "none" choice), which
	 * shifts every item index by one. The constructor flags pick the source: showHeader gives the
	 * fixed built-in actions, shouldSort gives the model's app list, and otherwise the activities
	 * matching filterIntent are used.
	 */
	private class ActivityListAdapter extends BaseAdapter {
		private PackageManager packageManager;
		private ArrayList items;
		/**
		 * Template for getItemIntent; null for the built-in action adapter, which never asks for
		 * an intent.
		 */
		private Intent baseIntent;
		private boolean showHeader;

		private ActivityListAdapter(Intent filterIntent,
		                            boolean showHeader, boolean shouldSort) {
			baseIntent = filterIntent;
			packageManager = context.getPackageManager();
			this.showHeader = showHeader;
			items = new ArrayList();
			if (!this.showHeader) {
				if (shouldSort) {
					// A shallow clone of the model's list, so the filtering and sort below change
					// only this adapter's copy. With shouldSort set, filterIntent is not queried
					// and serves only as baseIntent.
					items = (ArrayList) LauncherAppState.getInstance(AppChooserActivity.this).getModel()
							.allAppsList.data.clone();
					Launcher.filterApps(context, items);

					Collections.sort(items, LauncherModel.getAppNameComparator());
				} else {
					// Builds one AppInfo per matching activity, keeping its icon, label and
					// package/class component so it can be launched later.
					for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(
							filterIntent, 0)) {
						AppInfo item = new AppInfo();
						item.iconBitmap = Utilities.createIconBitmap(
								resolveInfo.loadIcon(packageManager), context);
						item.title = resolveInfo.loadLabel(packageManager);
						item.componentName = new ComponentName(
								resolveInfo.activityInfo.packageName,
								resolveInfo.activityInfo.name);
						items.add(item);
					}
					// Plain String.compareTo, so the order is case-sensitive: every title starting
					// with an uppercase letter sorts before one starting with a lowercase letter.
					Collections.sort(items, new Comparator<AppInfo>() {
						@Override
						public int compare(AppInfo arg0, AppInfo arg1) {
							return arg0.title.toString().compareTo(
									arg1.title.toString());
						}
					});
				}
			} else {
				addDefaultItems();
			}
		}

		/**
		 * The actionId set here is the value the special list's click handler writes to
		 * preferences. No componentName is set.
		 */
		private void addItem(int iconDrawable, int label, int actionId) {
			AppInfo item = new AppInfo();
			item.iconBitmap = Utilities.createIconBitmap(context.getResources()
					.getDrawable(iconDrawable), context);
			item.title = context.getResources().getString(label);
			item.actionId = actionId;
			items.add(item);
		}

		// Built-in actions, each stored with its action id
		private void addDefaultItems() {
			addItem(R.drawable.ic_gesture_action_4, R.string.gesture_action_4, 4);
			addItem(R.drawable.ic_gesture_action_16, R.string.gesture_action_16, 16);
			addItem(R.drawable.ic_gesture_action_2, R.string.gesture_action_2, 2);
			addItem(R.drawable.ic_gesture_action_8, R.string.gesture_action_8, 8);
			addItem(R.drawable.ic_gesture_action_1, R.string.gesture_action_1, 1);
			addItem(R.drawable.ic_gesture_action_9, R.string.gesture_action_9, 9);
			addItem(R.drawable.ic_gesture_action_5, R.string.gesture_action_5, 5);
			addItem(R.drawable.ic_gesture_action_11, R.string.gesture_action_11, 11);
			addItem(R.drawable.ic_gesture_action_12, R.string.gesture_action_12, 12);
		}

		/**
		 * Returns null for the header row; otherwise a copy of baseIntent aimed at the item's
		 * component. For example, with a header, position 3 maps to items[2]. Without a header, as
		 * in the shortcut list, the position maps directly.
		 */
		public Intent getItemIntent(int position) {
			if (showHeader && position == 0) {
				return null;
			}
			return new Intent(baseIntent).setComponent(
					((AppInfo) items.get(position - (showHeader ? 1 : 0))).componentName);
		}

		@Override
		public int getCount() {
			return items.size() + (showHeader ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			if (showHeader && position == 0) {
				return null;
			} else {
				return items.get(position - (showHeader ? 1 : 0));
			}
		}

		@Override
		public long getItemId(int position) {
			if (showHeader && position == 0) {
				// The -1 id marks the header row; the special list's click handler checks for it
				// to detect "none".
				return -1;
			} else {
				try {
					// If the item has no componentName, the hashCode call throws and the row
					// position is used as the id instead.
					return ((AppInfo) items.get(position - (showHeader ? 1 : 0))).componentName
							.hashCode();
				} catch (Exception e) {
					return position;
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.app_chooser_item, parent, false);
			}
			// The header row clears the icon so a recycled row view does not keep the previous
			// item's image.
			if (showHeader && position == 0) {
				TextView tv = convertView
						.findViewById(android.R.id.text1);
				tv.setText(getString(R.string.gesture_action_none));
				ImageView imageView = convertView
						.findViewById(android.R.id.icon);
				imageView.setImageDrawable(null);
			} else {

				AppInfo info = ((AppInfo) items.get(position
						- (showHeader ? 1 : 0)));
				TextView tv = convertView
						.findViewById(android.R.id.text1);
				tv.setText(info.title);
				ImageView imageView = convertView
						.findViewById(android.R.id.icon);
				imageView.setImageDrawable(new BitmapDrawable(info.iconBitmap));
			}

			return convertView;

		}
	}

	/**
	 * The adapters are built only when all three are null, so a repeat call reuses them instead of
	 * querying apps again. They are bound only once all three list views exist.
	 */
	private void setupAdapters() {
		if (specialAdapter == null && appAdapter == null
				&& shortcutAdapter == null) {
			specialAdapter = new ActivityListAdapter(null, true, false);
			Intent appIntent = new Intent(Intent.ACTION_MAIN);
			appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// shouldSort is true here, so the rows come from the model's app list rather than from
			// querying appIntent.
			appAdapter = new ActivityListAdapter(appIntent, false, true);
			// Activities that answer ACTION_CREATE_SHORTCUT; a click launches one for a result.
			Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
			shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);
			shortcutAdapter = new ActivityListAdapter(shortcutIntent, false,
					false);
		}
		if (specialAdapter != null && specialList != null && appAdapter != null
				&& appList != null && shortcutAdapter != null
				&& shortcutList != null) {
			specialList.setAdapter(specialAdapter);
			appList.setAdapter(appAdapter);
			shortcutList.setAdapter(shortcutAdapter);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before setupAdapters, because the adapter constructor calls
		// context.getPackageManager().
		context = this;
		prefKey = this.getIntent().getStringExtra(preferenceKeyExtra);
		View root = LayoutInflater.from(context).inflate(R.layout.app_chooser, null);
		ViewGroup tabsFrame = root
				.findViewById(R.id.tabs_frame);
		ViewPager pager = root
				.findViewById(R.id.pager);
		// Converts 16dp to pixels for the gap between pager pages.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		SimplePagedTabsHelper tabsHelper = new SimplePagedTabsHelper(context,
				tabsFrame, pager);
		tabsHelper.addTabFromResource(R.string.tab_gesture_actions, R.id.special_list);
		tabsHelper.addTabFromResource(R.string.tab_apps, R.id.app_list);
		tabsHelper.addTabFromResource(R.string.tab_shortcuts, R.id.shortcut_list);

		specialList = root.findViewById(R.id.special_list);
		specialList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView parent, View view,
					                        int position, long id) {
						int action;
						boolean notice = true;
						// The header row stores 0 with notice false, so saveSelection recomputes
						// the flag from the paired gesture instead of switching it on. For other
						// rows the item's actionId is used; for example, position 1 maps to
						// items[0], which is action 4.
						if (id == -1 && position == 0) {
							action = 0;
							notice = false;
						} else {
							action = ((AppInfo) specialAdapter.items
									.get(position - (specialAdapter.showHeader ? 1 : 0))).actionId;
							// An item whose actionId is -1 is ignored and the chooser stays open.
							if (action == -1) {
								return;
							}
						}
						PrefHelper.getInstance(context).putString(
								PrefHelper.getPrefName(context), prefKey, "" + action);
						saveAndFinish(notice);
					}
				});
		appList = root.findViewById(R.id.app_list);
		appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view,
			                        int position, long id) {
				AppInfo appInfo = (AppInfo) appAdapter.items.get(position
						- (appAdapter.showHeader ? 1 : 0));
				// Describes the app as "package;class;title;" with a trailing separator.
				StringBuffer sb = new StringBuffer();
				if (null != appInfo) {
					sb.append(appInfo.componentName.getPackageName());
					sb.append(";");
					sb.append(appInfo.componentName.getClassName());
					sb.append(";");
					sb.append(appInfo.title);
					sb.append(";");
				}
				if (saveCountString(sb.toString())) {
					saveAndFinish(true);
				}
			}

			// Stores the fixed value "6" under the gesture key and the app description under the
			// key plus "_string", then shows a confirmation toast.
			private boolean saveCountString(String info) {
				if (info == "") {
					Toast.makeText(context, R.string.app_select_failed, Toast.LENGTH_SHORT).show();
					return false;
				}
				PrefHelper.getInstance(context).putString(
						PrefHelper.getPrefName(context), prefKey, "6");
				SettingData.setCountString(context, info, prefKey + "_string");
				Toast.makeText(context, R.string.app_select_saved, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		shortcutList = root.findViewById(R.id.shortcut_list);
		shortcutList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView parent, View view,
											int position, long id) {
						// The shortcut the creator returns is handled in onActivityResult.
						startActivityForResult(
								shortcutAdapter.getItemIntent(position),
								requestCode);
					}
				});
		// Called only after all three list views are found, so the binding guard in setupAdapters
		// passes.
		setupAdapters();
		setContentView(root);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// The toolbar home button behaves like back, which closes the screen without saving
		// anything.
		if (menuItem.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(menuItem);
	}

	public void onActivityResult(int requestCode, int resultCode,
								 Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		// A cancelled result leaves the chooser open. An OK result always finishes, even when no
		// shortcut intent came back.
		if (requestCode == this.requestCode && resultCode == RESULT_OK) {
			if (returnedIntent != null) {
				Intent intent = returnedIntent
						.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				if (intent != null) {
					// Attaches the shortcut's name to its intent before the intent is serialized
					// with toURI and stored, together with the value "7", under the gesture key.
					intent.putExtra("shortcut_extra_name",
							returnedIntent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
					SettingData.setShortcutIntent(context, prefKey,
							intent.toURI());
					SettingData.setPrefValue(context, prefKey, "7");
				}
			}
			saveAndFinish(true);
		}
	}

	/**
	 * saveSelection runs before finish so the Workspace flags are updated by the time the screen
	 * closes.
	 */
	private void saveAndFinish(boolean notice) {
		saveSelection(notice);
		finish();
	}

	/**
	 * notice true means a real choice was stored, so that gesture family's flag is turned on.
	 * notice false means "none" was chosen. For example, clearing swipe down leaves swipe enabled
	 * only if the swipe-up value is non-zero, while double tap has no partner and is simply turned
	 * off. A key not listed here changes no flag.
	 */
	private void saveSelection(boolean notice) {
		if (prefKey == null) {
			return;
		}
		if (notice) {
			if (prefKey.equals("pref_guesture_swipe_down")
					|| prefKey.equals("pref_guesture_swipe_up")) {
				Workspace.swipeGestureEnabled = true;
			} else if (prefKey.equals("pref_guesture_pinch_in")
					|| prefKey.equals("pref_guesture_pinch_out")) {
				Workspace.pinchGestureEnabled = true;
			} else if (prefKey.equals("pref_guesture_desktop_double_tap")) {
				Workspace.doubleTapGestureEnabled = true;
			} else if (prefKey.equals("pref_guesture_two_fingers_up")
					|| prefKey.equals("pref_guesture_two_fingers_down")) {
				Workspace.twoFingerSwipeGestureEnabled = true;
			} else if (prefKey.equals("pref_guesture_two_fingers_rotate_ccw")
					|| prefKey.equals("pref_guesture_two_fingers_rotate_cw")) {
				Workspace.rotateGestureEnabled = true;
			}
			return;
		}
		// The flag stays on while the paired gesture still has an action
		if (prefKey.equals("pref_guesture_swipe_down")) {
			Workspace.swipeGestureEnabled = SettingData.getSwipeUpGesture(context) != 0;
		} else if (prefKey.equals("pref_guesture_swipe_up")) {
			Workspace.swipeGestureEnabled = SettingData.getSwipeDownGesture(context) != 0;
		} else if (prefKey.equals("pref_guesture_pinch_in")) {
			Workspace.pinchGestureEnabled = SettingData.getPinchOutGesture(context) != 0;
		} else if (prefKey.equals("pref_guesture_pinch_out")) {
			Workspace.pinchGestureEnabled = SettingData.getPinchInGesture(context) != 0;
		} else if (prefKey.equals("pref_guesture_desktop_double_tap")) {
			Workspace.doubleTapGestureEnabled = false;
		} else if (prefKey.equals("pref_guesture_two_fingers_up")) {
			Workspace.twoFingerSwipeGestureEnabled = SettingData.getTwoFingersDownGesture(context) != 0;
		} else if (prefKey.equals("pref_guesture_two_fingers_down")) {
			Workspace.twoFingerSwipeGestureEnabled = SettingData.getTwoFingersUpGesture(context) != 0;
		} else if (prefKey.equals("pref_guesture_two_fingers_rotate_ccw")) {
			Workspace.rotateGestureEnabled = SettingData.getTwoFingersRotateCwGesture(context) != 0;
		} else if (prefKey.equals("pref_guesture_two_fingers_rotate_cw")) {
			Workspace.rotateGestureEnabled = SettingData.getTwoFingersRotateCcwGesture(context) != 0;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the analytics session; it is paired with the onResume call below.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
