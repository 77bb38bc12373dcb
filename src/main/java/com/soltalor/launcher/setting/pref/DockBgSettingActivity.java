/*
 * Lets the user edit the dock background (on or off, shape, color, transparency, and whether it
 * reaches behind the navigation bar) with a live preview. onCreate runs loadSettings, which reads
 * stored values into fields and builds the preview drawable mDockBg, and then bindViews, which
 * pushes those fields into the views and attaches listeners; bindViews relies on mDockBg, so the
 * order matters. Each listener updates a field and mDockBg together, and updateViewStates recolors
 * and enables or disables the controls whenever the on/off state changes. Edits stay in fields
 * until onStop writes all five back to SettingsProvider.
 */
package com.soltalor.launcher.setting.pref;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.TextViewCompat;
import androidx.databinding.DataBindingUtil;
import androidx.preference.Preference;
import androidx.recyclerview.widget.GridLayoutManager;

import com.extra.preferencelib.preferences.colorpicker.ColorPickerPreference;
import com.soltalor.launcher.LauncherApplication;
import com.soltalor.launcher.R;
import com.soltalor.launcher.ToolBarActivity;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.databinding.DockBgSettingBinding;
import com.soltalor.launcher.settings.SettingsProvider;
import com.soltalor.launcher.theme.ThemeColor;
import colorpicker.ColorPreviewDrawable;
import colorutil.ColorBlender;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Map;

public class DockBgSettingActivity extends ToolBarActivity
	implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
	private DockBgSettingBinding mBind;
	/**
	 * Preview drawable shared by every listener; each change of shape, color, alpha or navigation
	 * bar is applied to it directly.
	 */
	private ShapeDrawable mDockBg;
	private int mDockShape;
	/**
	 * Transparency percentage 0-100 exactly as the seek bar shows it, not a 0-255 alpha.
	 */
	private int mBackgroundColor;
	private int mBackgroundAlpha;
	private boolean mEnableDockBackground;
	private boolean mNavigationBarEnabled;
	/**
	 * Set only when the device reports a navigation bar; it is added to the preview height.
	 */
	private int mNavigationBarHeight;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the screen, but the call still falls through to super.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBind = DataBindingUtil.setContentView(this, R.layout.dock_bg_setting);
		init();

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	@Override
	protected void onStop() {
		// Nothing is written while the screen is open, so every edit reaches SettingsProvider
		// here, once the activity leaves the foreground.
		SettingsProvider.putBoolean(this, "ui_dock_background_enable", mEnableDockBackground);
		SettingsProvider.putInt(this, "ui_dock_background_shape", mDockShape);
		SettingsProvider.putInt(this, "ui_dock_background_color", mBackgroundColor);
		SettingsProvider.putInt(this, "ui_dock_background_alpha", mBackgroundAlpha);
		SettingsProvider.putBoolean(this, "ui_dock_navigation_bar_enable", mNavigationBarEnabled);
		super.onStop();
	}

	private void init() {
		loadSettings();
		bindViews();
	}

	private void loadSettings() {
		// Defaults when nothing is stored: shape 2, transparency 80 percent, background off,
		// navigation bar on.
		mDockShape = SettingsProvider.getInt(this, "ui_dock_background_shape", 2);
		mBackgroundColor = SettingsProvider.getColor(this, "ui_dock_background_color", R.color.dock_bg_default);
		mBackgroundAlpha = SettingsProvider.getInt(this, "ui_dock_background_alpha", 80);
		mEnableDockBackground =
			SettingsProvider.getBoolean(this, "ui_dock_background_enable", false);
		mNavigationBarEnabled =
			SettingsProvider.getBoolean(this, "ui_dock_navigation_bar_enable", true);

		// the stored value is a transparency percentage, converted here to a 0-255 alpha
		mDockBg =
			new ShapeDrawable(this, mDockShape, mBackgroundColor, (int) ((100 - mBackgroundAlpha)/100f * 255), mNavigationBarEnabled);
		// Runs before bindViews, so when the background is on, the shape group listener is already
		// attached when bindViews checks the stored shape; that check then goes through
		// onCheckedChanged, which disables the navigation switch for shape 1.
		updateViewStates(mEnableDockBackground);
		mDockBg.setHidden(true);
	}

	private void bindViews() {
		mBind.enableRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBind.enableSwitch.toggle();
			}
		});
		// Set before the listener is attached, so loading the stored state does not fire it.
		mBind.enableSwitch.setChecked(mEnableDockBackground);
		mBind.enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mEnableDockBackground = isChecked;
				updateViewStates(mEnableDockBackground);
				if (mEnableDockBackground) {
					final int opacity = (int) ((100 - mBackgroundAlpha)/100f * 255);
					mDockBg.setAlpha(opacity);
				} else {
					mDockBg.setAlpha(0);
				}
			}
		});
		mBind.shapeGroup.check(shapeToViewId(mDockShape));
		mBind.colorPreview.setImageDrawable(new ColorPreviewDrawable(getResources(), mBackgroundColor));
		// Set before the seek bar listener is attached below, so onProgressChanged does not run
		// here and cannot overwrite the alpha of 0 that is forced next when the background is off.
		mBind.alphaSeekBar.setProgress(mBackgroundAlpha);
		mBind.alphaValue
			.setText(String.format(getResources().getString(R.string.dock_bg_alpha_value), mBackgroundAlpha)
		);
		if (!mEnableDockBackground)
			mDockBg.setAlpha(0);
		mBind.dockPreview.setBackgroundDrawable(mDockBg);
		mBind.navigationBarSwitch.setChecked(mNavigationBarEnabled);

		mBind.settingsPanel.setOnClickListener(this);
		mBind.alphaSeekBar.setOnSeekBarChangeListener(this);

		final LauncherApplication app = 
			(LauncherApplication)this.getApplication();
		// Uses the application's map of dock drawables keyed by position, with gaps filled by the
		// placeholder.
		final Map drawables =
			fillMissingPreviews(app.getComponentMap());
		DockPreviewAdapter previewAdapter = new DockPreviewAdapter(this, drawables);
		// Per-position flags from the application decide which cells put their drawable on the
		// icon view.
		previewAdapter.setTopMarginFlags(app.getItemIndex());
		// One span per item puts all cells on a single row; skipped for an empty map because
		// GridLayoutManager needs at least one span.
		if (drawables.size() > 0)
			mBind.dockPreview.setLayoutManager(
				new GridLayoutManager(this, drawables.size()));
		mBind.dockPreview.setAdapter(previewAdapter);

		// With a navigation bar (one brand is excluded by name), the preview container grows by
		// the bar height. For example, at density 2, 120 dp is 240 px, and a 96 px bar makes it
		// 336 px. Otherwise the navigation bar switch is hidden.
		if (Utilities.hasNavigationBar(
			getResources()) && !"Meizu".equals(Build.BRAND)) {
			mNavigationBarHeight =
				Utilities.getNavigationBarHeight(getResources());

			DisplayMetrics metrics =
				getResources().getDisplayMetrics();
			RelativeLayout.LayoutParams params =
				(RelativeLayout.LayoutParams) mBind.previewContainer.getLayoutParams();
			int ph = Utilities.dpToPx(120, metrics);
			params.height = ph + mNavigationBarHeight;
			mBind.previewContainer.setLayoutParams(params);
		} else {
			mBind.navigationBarSwitch.setVisibility(View.GONE);
		}
	}

	// fills empty dock positions (at most the first five) with a placeholder drawable
	private Map fillMissingPreviews(Map original) {
		// Works on the passed map itself and returns that same object. The bound res.size() +
		// start grows with each insert, and the i == 5 check ends the loop. For example, keys {0,
		// 2} become {0, 1, 2, 3, 4}. An empty map stays empty because the loop never runs. Every
		// filled slot shares one Drawable instance.
		Map res = original;
		int start = 0;
		final Drawable example =
			ContextCompat.getDrawable(this, R.drawable.dock_preview_placeholder);
		for (int i = start; i < res.size() + start; i++) {
			if (i == 5) {
				break;
			}
			if (!res.containsKey(i)) {
				res.put(i, example);
				++start;
			}
		}
		return res;
	}

	/**
	 * Any value outside 1-4 selects the first shape button.
	 */
	private int shapeToViewId (int shape) {
		switch (shape) {
			case 1:
				return R.id.shape_type_1;
			case 2:
				return R.id.shape_type_2;
			case 3:
				return R.id.shape_type_3;
			case 4:
				return R.id.shape_type_4;
			default:
				return R.id.shape_type_1;
		}
	}

	private void updateViewStates(boolean isOn) {
		final int colorText =
			isOn ? ThemeColor.getDefaultColor() :
			ContextCompat.getColor(this, R.color.text_disabled);
		mBind.enableLabel.setTextColor(colorText);
		mBind.colorLabel.setTextColor(colorText);
		mBind.alphaLabel.setTextColor(colorText);
		mBind.alphaValue.setTextColor(colorText);

		mBind.shapeType1.setTextColor(colorText);
		mBind.shapeType2.setTextColor(colorText);
		mBind.shapeType3.setTextColor(colorText);
		mBind.shapeType4.setTextColor(colorText);
		mBind.shapeLabel.setTextColor(colorText);

		// ColorStateList takes the first matching entry, so checked views get the first color and
		// all others fall to the second entry.
		final int[][] states = {
			new int[] { android.R.attr.state_checked, },
			new int[] { 0, },
		};

		final int grey =
			ContextCompat.getColor(this, R.color.text_disabled);
		final int[] colors = { colorText, grey };
		ColorStateList compoundDrawablesStateList =
			new ColorStateList(states, colors);
		TextViewCompat.setCompoundDrawableTintList(mBind.shapeType1,
												   compoundDrawablesStateList);
		TextViewCompat.setCompoundDrawableTintList(mBind.shapeType2,
												   compoundDrawablesStateList);
		TextViewCompat.setCompoundDrawableTintList(mBind.shapeType3,
												   compoundDrawablesStateList);
		TextViewCompat.setCompoundDrawableTintList(mBind.shapeType4,
												   compoundDrawablesStateList);

		// The checked track mixes white with the current text color at 0.8; the unchecked track
		// and thumb use fixed colors.
		final int checkedTrackColor =
			ColorBlender.blend(Color.WHITE, colorText, 0.8f);
		final int uncheckedTrackColor =
			-2037784;
		final int[] trackColors = { checkedTrackColor, uncheckedTrackColor };
		ColorStateList switchTintStateList =
			new ColorStateList(states, trackColors);

		final int[] thumbColors = { colorText, -1579033 };
		ColorStateList switchThumbTintStateList =
			new ColorStateList(states, thumbColors);
		mBind.enableSwitch.setTrackTintList(switchTintStateList);
		mBind.enableSwitch.setThumbTintList(switchThumbTintStateList);
		mBind.navigationBarSwitch.setTrackTintList(switchTintStateList);
		mBind.navigationBarSwitch.setThumbTintList(
			switchThumbTintStateList);

		Drawable progressDrawable = mBind.alphaSeekBar.getProgressDrawable();
		// Only the progress layer is tinted, and only when the drawable is a LayerDrawable that
		// has that layer; any other drawable is left untouched.
		if (progressDrawable instanceof LayerDrawable)
			if ((progressDrawable = ((LayerDrawable) progressDrawable)
				.findDrawableByLayerId(android.R.id.progress)) != null)
				DrawableCompat.setTint(progressDrawable, colorText);

		mBind.shapeGroup.setEnabled(isOn);
		mBind.colorPreview.setEnabled(isOn);
		mBind.alphaSeekBar.setEnabled(isOn);
		mBind.navigationBarSwitch.setEnabled(isOn);

		mBind.shapeType1.setEnabled(isOn);
		mBind.shapeType2.setEnabled(isOn);
		mBind.shapeType3.setEnabled(isOn);
		mBind.shapeType4.setEnabled(isOn);

		// Listeners are attached only while the background is on, so when it is off, taps on the
		// color swatch, the navigation switch and the shapes change nothing. Clickability and
		// ripple backgrounds follow the same state.
		if (isOn) {
			mBind.colorPreview.setOnClickListener(this);
			mBind.navigationBarSwitch.setOnClickListener(this);
			mBind.shapeGroup.setOnCheckedChangeListener(this);

			mBind.shapeType1.setClickable(true);
			mBind.shapeType2.setClickable(true);
			mBind.shapeType3.setClickable(true);
			mBind.shapeType4.setClickable(true);
			mBind.shapeType1.setBackgroundResource(R.drawable.item_ripple_bg);
			mBind.shapeType2.setBackgroundResource(R.drawable.item_ripple_bg);
			mBind.shapeType3.setBackgroundResource(R.drawable.item_ripple_bg);
			mBind.shapeType4.setBackgroundResource(R.drawable.item_ripple_bg);
			mBind.navigationBarSwitch.setBackgroundResource(R.drawable.item_ripple_bg);
		} else {
			mBind.colorPreview.setOnClickListener(null);
			mBind.navigationBarSwitch.setOnClickListener(null);
			mBind.shapeGroup.setOnCheckedChangeListener(null);

			mBind.colorPreview.setClickable(false);
			mBind.navigationBarSwitch.setClickable(false);
			mBind.shapeGroup.setClickable(false);
			mBind.shapeType1.setClickable(false);
			mBind.shapeType2.setClickable(false);
			mBind.shapeType3.setClickable(false);
			mBind.shapeType4.setClickable(false);

			mBind.shapeType1.setBackground(null);
			mBind.shapeType2.setBackground(null);
			mBind.shapeType3.setBackground(null);
			mBind.shapeType4.setBackground(null);
			mBind.navigationBarSwitch.setBackground(null);
		}
	}

private void openColorPicker() {
	ColorPickerPreference colorPicker =
		new ColorPickerPreference(this);
	colorPicker.setKey("ui_dock_background_color");
	colorPicker.setAlphaSliderVisible(true);
	colorPicker.setHexInputVisible(false);
	colorPicker.setColor(
		SettingsProvider.getColor(this, "ui_dock_background_color", R.color.dock_bg_default));
	colorPicker.showDialog();
	colorPicker.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			final int original = mBackgroundColor;
			// The new value is compared with the color shown now (stored only in onStop). A
			// choice equal to it leaves the fields unchanged.
			if (original == ((Integer)newValue).intValue()) {
				return true;
			}
			mBackgroundColor = ((Integer)newValue).intValue();
			// The swatch and the preview drawable both take the new color, while the stored value
			// waits for onStop.
			mBind.colorPreview.setImageDrawable(new ColorPreviewDrawable(getResources(), (Integer)newValue));
			mDockBg.setColor(mBackgroundColor);
			return true;
		}
	});
}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.color_preview) {
			openColorPicker();
		} else if (id == R.id.navigation_bar_switch) {
			// A switch click already flips its own checked state before onClick runs; flipping the
			// field and calling setChecked keeps the switch, the field and the preview in step.
			mNavigationBarEnabled = !mNavigationBarEnabled;
			mBind.navigationBarSwitch.setChecked(mNavigationBarEnabled);
			mDockBg.setNavBarEnabled(mNavigationBarEnabled);
		} else if (id == R.id.settings_panel) {
			// When the background is off, tapping the panel offers to turn it on. Confirming calls
			// setChecked(true), which also runs the enable switch's own listener.
			if (!mEnableDockBackground) {
				new MaterialAlertDialogBuilder(this, R.style.SettingsDialogTheme)
					.setMessage(R.string.dock_bg_enable_message)
					.setPositiveButton(R.string.confirm, (d1, w1) -> {
							mEnableDockBackground = true;
							mBind.enableSwitch.setChecked(true);
							updateViewStates(mEnableDockBackground);
							if (mEnableDockBackground) {
								final int opacity =
									(int)((100 - mBackgroundAlpha)/100f * 255);
								mDockBg.setAlpha(opacity);
							} else {
								mDockBg.setAlpha(0);
							}
							d1.dismiss();
						})
					.setNegativeButton(R.string.cancel, (d2, w2) -> {
							d2.dismiss();
						})
					.show();
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Re-enabled first so that moving away from shape 1 restores the switch; only shape 1
		// disables it again.
		mBind.navigationBarSwitch.setEnabled(true);
		if (checkedId == R.id.shape_type_1) {
			mDockShape = 1;
			mDockBg.setShapeType(mDockShape);
			mBind.navigationBarSwitch.setEnabled(false);
		} else if (checkedId == R.id.shape_type_2) {
			mDockShape = 2;
			mDockBg.setShapeType(mDockShape);
		} else if (checkedId == R.id.shape_type_3) {
			mDockShape = 3;
			mDockBg.setShapeType(mDockShape);
		} else if (checkedId == R.id.shape_type_4) {
			mDockShape = 4;
			mDockBg.setShapeType(mDockShape);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress is a transparency percentage: 0 gives opacity 255, 100 gives 0, and 80 gives
		// (20/100f)*255 = 51.
		mBackgroundAlpha = progress;
		mBind.alphaValue
			.setText(String.format(getResources().getString(R.string.dock_bg_alpha_value), mBackgroundAlpha));
		final int opacity = (int) ((100 - mBackgroundAlpha)/100f * 255);
		mDockBg.setAlpha(opacity);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
