/*
 * Replaces the stock checkbox of a preference with a Switch widget and keeps the two in step.
 * onBindView attaches the switch, sets its state without firing the listener, and fills in the
 * summary. onClick and switchListener share the clickInProgress flag, so a change already approved
 * by callChangeListener in onClick is not put to the listener a second time when the switch
 * reports it. A switch change that the change listener rejects is reverted silently.
 */
package com.soltalor.launcher.settings.stub;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.material.widget.Switch;
import com.umeng.umzid.R;

public class CheckBoxPreference extends android.preference.CheckBoxPreference {
    private Switch checkBoxSwitch;
    private boolean clickInProgress;
    /**
     * Runs when the switch itself changes; the preference's stored value follows only if the
     * change is approved.
     */
    private Switch.OnSwitchChangeListener switchListener = new Switch.OnSwitchChangeListener() {
        @Override
        public void onSwitchChanged(Switch switchView, boolean z) {
            // z2 is the value the preference would move to, and it is what the change listener is
            // asked to approve.
            boolean z2 = !isChecked();
            // A change started by onClick was already approved by the change listener
            if (clickInProgress || callChangeListener(z2)) {
                setChecked(z);
            } else {
                // Puts the switch back without firing this listener again.
                switchView.setCheckedSilently(!z);
            }
            clickInProgress = false;
        }
    };

    public CheckBoxPreference(Context context, AttributeSet attributeSet) {
        // The default style attribute is the platform checkbox preference style.
        this(context, attributeSet, android.R.attr.checkBoxPreferenceStyle);
    }

    public CheckBoxPreference(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        // The widget layout is expected to hold a Switch with the id android.R.id.checkbox, which
        // onBindView looks up.
        setWidgetLayoutResource(2131493201);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        Switch switchR = (Switch) view.findViewById(android.R.id.checkbox);
        if (switchR != null) {
            // The listener is detached while the state is synced, so restoring the state of a
            // recycled row does not count as a user change.
            switchR.setOnSwitchChangeListener(null);
            switchR.setCheckedImmediately(isChecked());
            this.checkBoxSwitch = switchR;
            switchR.setOnSwitchChangeListener(this.switchListener);
        }
        TextView textView = (TextView) view.findViewById(android.R.id.summary);
        if (textView != null) {
            boolean isChecked = isChecked();
            CharSequence summaryOn = getSummaryOn();
            CharSequence summaryOff = getSummaryOff();
            // i works as a flag: it is 1 while no summary text has been set and 0 once one has.
            int i = 1;
            if (isChecked && !TextUtils.isEmpty(summaryOn)) {
                textView.setText(summaryOn);
                i = 0;
            } else if (!(isChecked || TextUtils.isEmpty(summaryOff))) {
                textView.setText(summaryOff);
                i = 0;
            }
            if (i != 0) {
                CharSequence summary = getSummary();
                if (!TextUtils.isEmpty(summary)) {
                    textView.setText(summary);
                    i = 0;
                }
            }
            // Maps the flag to View.VISIBLE (0) or View.GONE (8). For example, with no summaryOn,
            // summaryOff or summary, the summary line is hidden.
            i = i == 0 ? 0 : 8;
            if (i != textView.getVisibility()) {
                textView.setVisibility(i);
            }
            // For the default-launcher entry, a summary equal to the app name gets the theme's
            // secondary text colour, and any other text gets the fixed colour below.
            if (TextUtils.equals(getKey(), "pref_set_default_launcher")) {
                String charSequence = textView.getText().toString();
                if (TextUtils.equals(getContext().getResources().getString(R.string.app_name), charSequence)) {
                    TypedValue typedValue = new TypedValue();
                    int[] iArr = new int[]{android.R.attr.textColorSecondary};
                    TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(typedValue.resourceId, iArr);
                    textView.setTextColor(obtainStyledAttributes.getColor(0, 0));
                    obtainStyledAttributes.recycle();
                    return;
                }
                textView.setTextColor(-65536);
            }
        }
    }

    @Override
    protected void onClick() {
        boolean z = !isChecked();
        // Set before the switch is toggled so that switchListener skips the second approval.
        this.clickInProgress = true;
        if (callChangeListener(z)) {
            this.checkBoxSwitch.setChecked(z);
            this.clickInProgress = false;
            // With no handler the switch view is not attached, so the preference value is set here
            // directly.
            if (this.checkBoxSwitch.getHandler() == null) {
                setChecked(z);
                return;
            }
            return;
        }
        this.clickInProgress = false;
    }
}
