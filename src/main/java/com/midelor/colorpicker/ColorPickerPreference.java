package com.midelor.colorpicker;

import android.content.Context;
import android.preference.Preference;

/**
 * A colour picker opened from code: its dialog is the settings pages' picker, and the colour
 * chosen goes to this preference's change listener.
 */
public class ColorPickerPreference extends Preference {
    private final com.extra.preferencelib.preferences.colorpicker.ColorPickerPreference picker;

    public ColorPickerPreference(Context context) {
        super(context);
        picker = new com.extra.preferencelib.preferences.colorpicker.ColorPickerPreference(context);
    }

    public void setAlphaSliderEnabled(boolean enabled) {
        picker.setAlphaSliderVisible(enabled);
    }

    /** The colour the picker starts on. */
    public void setColor(int color) {
        picker.setInitialColor(color);
    }

    public void showPickerDialog() {
        picker.setOnPreferenceChangeListener((preference, newValue) -> callChangeListener(newValue));
        picker.showDialog();
    }
}
