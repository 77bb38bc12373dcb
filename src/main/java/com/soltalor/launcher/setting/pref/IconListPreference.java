/*
 * Shows a single-choice list dialog whose rows pair an optional icon, a title, a badge and a radio
 * button, and stores the chosen entry value as a persisted string. Entries, values, icons and
 * per-row flags come from parallel arrays read from XML in the constructor, all indexed by the
 * same position. A click on the preference builds the dialog; a row click records selectedIndex,
 * marks dialogResult positive and dismisses, and onDismiss then commits the value through
 * handleDialogResult before resetting the result to negative. Rows flagged "isPrime" are badged
 * and guarded only while the user is not a prime user, and the icon of the saved value is mirrored
 * into the preference row's widget frame.
 */
package com.soltalor.launcher.setting.pref;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.R;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.prime.PrimeActivityShow;
import com.soltalor.launcher.theme.ThemeColor;
import com.soltalor.launcher.util.AppUtil;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * A {@link DialogPreference} that displays a list of entries as a dialog and
 * allows a single selection.
 * <p>
 * dialog 的 item 中，icon、标题与 value 分别配置。
 * 标记为 "isPrime" 的 entry 需要 prime 才能选择；已是 prime 时不显示 prime 标记。
 */
public class IconListPreference extends DialogPreference 
						   implements DialogInterface.OnDismissListener{
	
	/**
	 * Parallel arrays: position i in each of them describes the same dialog row.
	 */
	private CharSequence[] entries;
	private CharSequence[] summaries;
	private CharSequence[] entryValues;
	private Drawable[] icons;
	private CharSequence[] primeFlags;

	/**
	 * When false, the prime badge is GONE on every row, flagged or not.
	 */
	private boolean iconEnabled = true;
    /**
     * True only when the user is not a prime user and at least one flag equals "isPrime"; computed
     * once in the constructor.
     */
    private boolean primeRequired = false;

	private String value;
	private float density = 0;
	/**
	 * tintColor overrides the theme color only when tintSet records that the tint attribute was
	 * supplied.
	 */
	private boolean tintSet;
	private int tintColor;
	/**
	 * Row chosen in the open dialog; seeded from the current value on each open (-1 if no match)
	 * and overwritten by a row click.
	 */
	private int selectedIndex;
	/**
	 * Kept so a row click can dismiss the dialog; cleared in handleDialogResult.
	 */
	private Dialog dialog;
	// The user changed value dialog result.
	private int dialogResult = DialogInterface.BUTTON_NEGATIVE;

	public IconListPreference(Context context ) {
		this(context, null);
	}

	/**
	 * @param context The Context this is associated with.
	 * @param attrs The attributes of the XML tag that is inflating the
	 *            preference.
	 */
	public IconListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.V0, 0, 0);
		entries = a.getTextArray(R.styleable.V0_X0);
		summaries = a.getTextArray(R.styleable.V0_a1);
		entryValues = a.getTextArray(R.styleable.V0_b1);
		icons = loadIcons(a, R.styleable.V0_Y0);
        primeFlags = a.getTextArray(R.styleable.V0_Z0);
		iconEnabled = a.getBoolean(R.styleable.V0_W0, true);
		// Only an explicitly supplied tint sets tintSet; hasValue guarantees getColor returns that
		// value rather than the WHITE fallback.
		if (a.hasValue(R.styleable.V0_c1)) {
			tintSet = true;
			tintColor = a.getColor(R.styleable.V0_c1, Color.WHITE);
		}
		// Must run after primeFlags is read, since it scans that array.
		checkPrimeRequired();
		a.recycle();
		density = getContext().getResources().getDisplayMetrics().density;
	}

	/**
	 * Scans from the end, so with duplicate values the last match wins: values {"a","b","a"} and
	 * "a" give 2. Returns -1 for a null value, a null values array or no match.
	 */
	public int findIndexOfValue(String value) {
		if (value != null && entryValues != null) {
			for (int i = entryValues.length - 1; i >= 0; i--) {
				if (entryValues[i].equals(value)) {
					return i;
				}
			}
		}
		return -1;
	}

	public String getValue() {
		return value;
	}

    /**
     * Resolves the attribute to an array resource and loads one Drawable per item; items with no
     * resource id stay null so positions still line up with entries. Returns null when the
     * attribute is absent.
     */
    private static Drawable[] loadIcons(TypedArray a, int icons) {
        TypedValue value = new TypedValue();
        if (a.getValue(icons, value)) {
            Resources resources = a.getResources();
            TypedArray ta = resources.obtainTypedArray(value.resourceId);
            int len = ta.length();
            Drawable[] icon = new Drawable[len];
            int resourceId;
            for (int i = 0; i < len; i++)
                if ((resourceId = ta.getResourceId(i, 0)) != 0) {
                    icon[i] = resources.getDrawable(resourceId);
                } else {
                    icon[i] = null;
                }
            ta.recycle();
            return icon;
        }
        return null;
    }

    private void checkPrimeRequired() {
        primeRequired = false;

        // Prime users return with false, so no row is guarded or badged for them.
        if (AppUtil.isPrimeUser(getContext()))
            return;

        if (primeFlags != null) {
            for (int i = 0; i < primeFlags.length; i++) {
                if (primeFlags[i] != null && primeFlags[i].equals("isPrime")) {
                    primeRequired = true;
                    break;
                }
            }
        }
    }

    /**
     * Row view from the latest bind, kept so bindIconWidget can reach its widget frame.
     */
    View itemView;

    @Override
    public void onBindViewHolder(PreferenceViewHolder vh) {
        super.onBindViewHolder(vh);
        itemView = vh.itemView;

        bindIconWidget();
    }

    /**
     * Puts a single ImageView into the row's widget frame showing the icon of the persisted value,
     * tinted like the dialog icons.
     */
    private void bindIconWidget() {
        if (itemView == null) {
            return;
        }

        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // 默认染色为设置主题色调
        imageView.setColorFilter(ThemeColor.getDefaultColor());
        // 如果设置了染色，则使用设置的染色
        if (tintSet) {
            imageView.setColorFilter(tintColor);
        }

        final int side =
                getContext().getResources().getDimensionPixelOffset(R.dimen.O);

        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(side, side);

        final LinearLayout widgetFrame =
                itemView.findViewById(android.R.id.widget_frame);

        if (widgetFrame == null) {
            return;
        }

        widgetFrame.setVisibility(View.VISIBLE);
        // Clears only the right padding; left, top and bottom padding are kept.
        widgetFrame.setPadding(widgetFrame.getPaddingLeft(),
                widgetFrame.getPaddingTop(), 0, widgetFrame.getPaddingBottom());

        // remove already create preference widgets
        int widgetCount = widgetFrame.getChildCount();
        // Removing earlier children keeps icons from stacking when the same row view is bound
        // again.
        if (widgetCount > 0) {
            widgetFrame.removeViews(0, widgetCount);
        }

        widgetFrame.addView(imageView, layoutParams);
        widgetFrame.setMinimumWidth(0);


        // 从 sharedPreferences 取得当前保存的值
        String s = getPersistedString(null);
        // 每一个 preference 会有多个 entry，这里先确定 entry 位置
        int index = findIndexOfValue(s);
        // 再根据 index 找到对应的图标
        if (icons == null || icons.length <= index || index < 0) {
        } else {
            // Reached only when the persisted value matches an entry that has an icon slot; for
            // index -1, or index 3 with three icons, the ImageView stays empty.
            imageView.setImageDrawable(icons[index]);
        }
    }

	@Override
	protected void onClick() {
        // Opens the list dialog directly; showDialog does not read the bundle.
        showDialog(null);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs on every dismissal, including back press or an outside tap; only a row click sets
		// BUTTON_POSITIVE, so other dismissals commit nothing. The reset keeps the next dialog
		// from inheriting a positive result.
		handleDialogResult(dialogResult == DialogInterface.BUTTON_POSITIVE);
		this.dialogResult = DialogInterface.BUTTON_NEGATIVE;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default is kept as a string, matching what setValue persists.
		return a.getString(index);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// State of another type, such as the plain superclass state returned when persistent, goes
		// straight to the superclass.
		if (state == null || !state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }
		SavedState myState = (SavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());

		// setValue also persists the restored value and refreshes the summary.
		setValue(myState.savedValue);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		if (isPersistent()) {
			// No need to save instance state since it's persistent
			return superState;
		}

		final SavedState myState = new SavedState(superState);
        myState.savedValue = getValue();
		return myState;
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// When restoring, the stored string is read with the current field as fallback; otherwise
		// the XML default is used.
		setValue(restoreValue ? getPersistedString(value) : (String) defaultValue);
	}

	public void setEntries(int entriesResId) {
		setEntries(getContext().getResources().getTextArray(entriesResId));
	}

	/**
	 * Sets the human-readable entries to be shown in the list. This will be shown
	 * in subsequent dialogs.
	 * <p>
	 * Each entry must have a corresponding index in
	 * {@link #setEntryValues(CharSequence[])}
	 *
	 * @param entries The entries.
	 * @see #setEntryValues(CharSequence[])
	 */
	public void setEntries(CharSequence[] entries) {
		this.entries = entries;
	}

	public void setEntryValues(int entryValuesResId) {
		setEntryValues(getContext().getResources().getTextArray(entryValuesResId));
	}

    /**
     * The array to find the value to save for a preference when an entry from
     * entries is selected. If a user clicks on the second item in entries, the
     * second item in this array will be saved to the preference.
     *
     * @param entryValues The array to be used as values to save for the preference.
     */
    public void setEntryValues(CharSequence[] entryValues) {
        this.entryValues = entryValues;
    }

	public void setValue(String value) {
            this.value = value;
            persistString(value);
		final int index = getValueIndex();
		if (index >= 0) {
			// Shows the matching entry's title as summary; an unmatched value leaves the summary
			// as it was.
			setSummary(entries[index]);
		}
	}

	private int getValueIndex() {
		return findIndexOfValue(this.value);
	}

    /**
     * Commits entryValues[selectedIndex] only for a positive result with a non-negative index, and
     * only when it is a String the change listener accepts; a listener returning false keeps the
     * old value. dialog is cleared in every case.
     */
    protected void handleDialogResult(boolean positive) {

        if (positive && selectedIndex >= 0 && entryValues != null) {
            CharSequence value = entryValues[selectedIndex];
            if (value instanceof String && callChangeListener(value)) {
                setValue((String) value);
            }
        }

        dialog = null;
    }

    public void showDialog(Bundle state) {
        // Both arrays are needed: rows read entries and a click commits from entryValues.
        if (entries == null || entryValues == null) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array.");
        }

        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder( getContext(),
				R.style.e);

		// Recomputed on each open so the radio for the current value starts checked; -1 leaves
		// every radio unchecked.
		selectedIndex = getValueIndex();

        BaseAdapter listAdapter = new BaseAdapter() {
            @Override
            public CharSequence getItem(int position) {
                return entries[position];
            }

            @Override
            public int getCount() {
                return entries.length;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            // Fills one recycled or new row from the shared arrays at the given position.
            private void bindRow( ImageView appIcon, RadioButton radio, TextView title, TextView summary, ImageView primeBadge, int position) {
                //appIcon
                if(icons==null){
                    appIcon.setVisibility(View.GONE);
                } else {
                    appIcon.setImageDrawable( icons[position] == null ? null : icons[position] );
                }
                // The theme color tints the icon and, on Lollipop and later, the radio; tintColor
                // overrides it for the icon only.
                int c = ThemeColor.getDefaultColor();
                appIcon.setColorFilter(c);
                if (tintSet) {
                    appIcon.setColorFilter(tintColor);
                }
                //title
                title.setText(getItem(position));
                //PrimeBadge
                if (primeRequired ){
                    // Flagged rows show the badge when iconEnabled; with iconEnabled off it is
                    // GONE; unflagged rows, or a missing flags array, get INVISIBLE, which keeps
                    // the badge's space.
                    if (primeFlags!=null) {
                        if ( (primeFlags[position] != null) && primeFlags[position].equals("isPrime") && iconEnabled) {
                            primeBadge.setVisibility(View.VISIBLE);
                        }else if(!iconEnabled ){
                            primeBadge.setVisibility(View.GONE);
                        }else{
                            primeBadge.setVisibility(View.INVISIBLE);
                        }
                    }else{
                        primeBadge.setVisibility(View.INVISIBLE);
                    }
                }else{
                    // Prime users, or lists without any "isPrime" flag, never show the badge.
                    primeBadge.setVisibility(View.GONE);
                }
                if( Utilities.ATLEAST_LOLLIPOP ){
                    radio.setButtonTintList(ColorStateList.valueOf(c));
                }
                radio.setChecked(selectedIndex==position);

            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the row view when the list supplies one; otherwise inflates with the
                // builder's themed context so rows follow the dialog style.
                if (convertView == null) {
                    convertView = LayoutInflater.from( builder.getContext() )
                        .inflate(R.layout.B0, parent, false);
                }
                ImageView appIcon = (ImageView) convertView
                        .findViewById(R.id.T1);
                TextView title = (TextView) convertView
                        .findViewById(R.id.a5);
                RadioButton radio = (RadioButton) convertView
                        .findViewById(R.id.Z);
                ImageView primeBadge = (ImageView) convertView
                        .findViewById(R.id.g3);
                // The row is bound only if the title view was found.
                if(title!=null) {
                    bindRow(appIcon, radio, title, null, primeBadge, position);
                }
                // A new listener on each bind captures this position, so a reused view acts on the
                // row it currently shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = position;
                        Context ctx = IconListPreference.this.getContext();
                        // While prime is required, a flagged row opens the prime screen from
                        // SettingsActivity if the user is still not prime, and is ignored when the
                        // context is a Launcher; in any other context, or once the user is prime,
                        // selection goes ahead.
                        if( primeRequired && primeFlags != null && (primeFlags[pos]!=null) && primeFlags[pos].equals("isPrime") ){
                            if( ctx instanceof SettingsActivity ){
                                if( !AppUtil.isPrimeUser( ctx ) ){
                                    PrimeActivityShow.launch(ctx);
                                    return;
                                }
                            }else if(ctx instanceof Launcher){
                                return;
                            }
                        }
                        selectedIndex = pos;
                        // Must be set before dismiss, because dismiss triggers onDismiss, which
                        // reads dialogResult to decide whether to commit.
                        dialogResult = DialogInterface.BUTTON_POSITIVE;
                        if( dialog!=null ){
                            dialog.dismiss();
                        }
                    }
                });
                return convertView;
            }
        };

        // setAdapter gets no click listener since each row handles its own click; this preference
        // is the dismiss listener that commits the result.
        builder.setTitle(getDialogTitle()).setMessage(getDialogMessage())
				.setAdapter(listAdapter, null).setOnDismissListener(this);
		dialog = builder.show();
	}

	/**
	 * Carries the current value through instance state only when the preference is not persistent;
	 * savedValue is written after the superclass state and read back in the same order.
	 */
	private static class SavedState extends Preference.BaseSavedState {
		@SuppressWarnings("unused")
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		String savedValue;

		public SavedState(Parcel parcel) {
			super(parcel);
			savedValue = parcel.readString();
		}

		public SavedState(Parcelable parcel) {
			super(parcel);
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			super.writeToParcel(parcel, flags);
			parcel.writeString(savedValue);
		}
	}
}
