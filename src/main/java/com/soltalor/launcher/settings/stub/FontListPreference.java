package com.soltalor.launcher.settings.stub;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.soltalor.launcher.R;
import com.soltalor.launcher.data.UserFonts;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * The label font: the system families and the font files the last scan found (UserFonts). The
 * value is "typeface;style;source;path;weight;" as UserFonts reads it. The page opens the list
 * with showDialog.
 */
public class FontListPreference extends DialogPreference {

    private final List<CharSequence> entries = new ArrayList<>();
    private final List<String> values = new ArrayList<>();
    private String value;

    public FontListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshEntries();
    }

    /**
     * Rebuilds the list, after a scan found other font files.
     */
    public void refreshEntries() {
        entries.clear();
        values.clear();
        addSystem(R.string.settings_font_default, "DEFAULT");
        addSystem(R.string.settings_font_sans_serif, "SANS_SERIF");
        addSystem(R.string.settings_font_serif, "SERIF");
        addSystem(R.string.settings_font_monospace, "MONOSPACE");
        for (String path : UserFonts.getFontFiles(getContext())) {
            String name = new File(path).getName();
            entries.add(name.substring(0, name.lastIndexOf('.')));
            values.add(name + ";NORMAL;user;" + path + ";null;");
        }
        updateSummary();
    }

    private void addSystem(int label, String family) {
        entries.add(getContext().getString(label));
        values.add(family + ";NORMAL;system;null;null;");
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        value = getPersistedString((String) defaultValue);
        updateSummary();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        persistString(value);
        updateSummary();
    }

    private void updateSummary() {
        int index = values.indexOf(value);
        if (index >= 0) {
            setSummary(entries.get(index));
        }
    }

    public void showDialog() {
        new MaterialAlertDialogBuilder(getContext(), R.style.e)
                .setTitle(getTitle())
                .setSingleChoiceItems(entries.toArray(new CharSequence[0]), values.indexOf(value),
                        (dialog, which) -> {
                            String picked = values.get(which);
                            if (callChangeListener(picked)) {
                                setValue(picked);
                            }
                            dialog.dismiss();
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
