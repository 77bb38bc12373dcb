package com.extra.preferencelib.preferences;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import com.soltalor.launcher.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * A single-choice list whose summary is the entry chosen. showDialog opens the list by itself, so
 * it also works created in code, outside a settings page: the value picked goes to the change
 * listener and is kept only if the listener accepts it.
 */
public class SummaryListMDPreference extends ListPreference {

    public SummaryListMDPreference(Context context) {
        this(context, null);
    }

    public SummaryListMDPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
    }

    @Override
    protected void onClick() {
        showDialog(null);
    }

    public void showDialog(Bundle state) {
        final CharSequence[] values = getEntryValues();
        new MaterialAlertDialogBuilder(getContext(), R.style.e)
                .setTitle(getDialogTitle() != null ? getDialogTitle() : getTitle())
                .setSingleChoiceItems(getEntries(), findIndexOfValue(getValue()), (dialog, which) -> {
                    String picked = values[which].toString();
                    if (callChangeListener(picked)) {
                        setValue(picked);
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
