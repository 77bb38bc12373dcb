/*
 * Keeps one ARGB int as a colour setting and edits it in a dialog built in code. The dialog has a
 * preview, a 4-column grid of 16 presets, a transparency slider and a hex field, and one shared
 * refresh keeps them all in step. Edits change only a working copy. OK passes that copy to the
 * change listener, and if the listener accepts, setColor stores it and notifyChanged rebinds the
 * row so onBindViewHolder redraws the swatch. Cancel drops the copy and leaves value as it was.
 */
package com.extra.preferencelib.preferences.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.soltalor.launcher.R;

import java.util.Locale;

import colorpicker.ColorPreviewDrawable;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * A colour setting. Its row shows a swatch of the colour; a tap (or showDialog) opens a picker of
 * preset colours, with an optional transparency slider and hex field. The colour picked goes to
 * the change listener first and is kept only if the listener accepts it. It also works without a
 * settings page: created in code, it shows the picker and reports the colour to its listener.
 * A click listener, when set, takes the tap in place of the picker.
 */
public class ColorPickerPreference extends Preference {

    /**
     * Only the RGB part of a preset is used when it is picked; the alpha comes from the dialog's
     * state.
     */
    private static final int[] PRESETS = {
            0xFFFFFFFF, 0xFF9E9E9E, 0xFF424242, 0xFF000000,
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5,
            0xFF2196F3, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50,
            0xFF8BC34A, 0xFFFFEB3B, 0xFFFF9800, 0xFF795548};

    /**
     * This is the colour the swatch shows and the colour the picker starts on. Only setColor
     * stores it.
     */
    private int value;
    private boolean alphaSliderVisible;
    private boolean hexInputVisible;

    public ColorPickerPreference(Context context) {
        this(context, null);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.color_picker_widget);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // Takes the stored colour when one exists, otherwise the default. The null check gives 0
        // for a preference with no default attribute.
        value = getPersistedInt(defaultValue == null ? 0 : (Integer) defaultValue);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View swatch = holder.findViewById(R.id.color_picker_swatch);
        if (swatch instanceof ImageView) {
            ((ImageView) swatch).setImageDrawable(new ColorPreviewDrawable(getContext().getResources(), value));
        }
    }

    @Override
    protected void onClick() {
        // When a click listener is set, no picker opens, so the listener handles the tap alone.
        if (getOnPreferenceClickListener() == null) {
            showDialog();
        }
    }

    /**
     * The colour the picker starts on; nothing is stored.
     */
    public void setInitialColor(int color) {
        value = color;
    }

    /**
     * Takes the colour as the setting's value: stores it (when on a settings page) and shows it.
     */
    public void setColor(int color) {
        value = color;
        persistInt(color);
        notifyChanged();
    }

    /**
     * Shows the colour on the swatch only, for a value stored elsewhere.
     */
    public void updateColor(int color) {
        value = color;
        notifyChanged();
    }

    public int getColor() {
        return value;
    }

    public void setAlphaSliderVisible(boolean visible) {
        alphaSliderVisible = visible;
    }

    public void setHexInputVisible(boolean visible) {
        hexInputVisible = visible;
    }

    public void showColorPicker() {
        showDialog();
    }

    public void showDialog() {
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // This is a one-element array because the lambdas and listeners below can capture only
        // effectively final locals but must still change the working colour.
        final int[] picked = {value};

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // Sizes are in dp scaled by density. At density 2.0, the 20dp padding is 40px, and the
        // 40dp preview and swatches are 80px.
        int padding = (int) (20 * density);
        content.setPadding(padding, padding, padding, 0);

        final ImageView preview = new ImageView(context);
        preview.setImageDrawable(new ColorPreviewDrawable(context.getResources(), picked[0]));
        content.addView(preview, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * density)));

        final SeekBar alphaSlider = new SeekBar(context);
        alphaSlider.setMax(255);
        alphaSlider.setProgress(Color.alpha(picked[0]));
        alphaSlider.setVisibility(alphaSliderVisible ? View.VISIBLE : View.GONE);
        final EditText hexInput = new EditText(context);
        hexInput.setSingleLine(true);
        hexInput.setVisibility(hexInputVisible ? View.VISIBLE : View.GONE);

        // Rewrites the preview, slider and hex field from picked[0]. setProgress here reports
        // fromUser as false, so the slider listener does not write back.
        final Runnable refresh = () -> {
            preview.setImageDrawable(new ColorPreviewDrawable(context.getResources(), picked[0]));
            alphaSlider.setProgress(Color.alpha(picked[0]));
            String hex = String.format(Locale.US, "#%08X", picked[0]);
            // The field is rewritten only when its text differs ignoring case. A field holding
            // "#80ff0000" for 0x80FF0000 is therefore left as typed instead of having its text
            // replaced mid-edit.
            if (!hex.equalsIgnoreCase(hexInput.getText().toString())) {
                hexInput.setText(hex);
            }
        };

        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        int size = (int) (40 * density);
        int margin = (int) (6 * density);
        for (int preset : PRESETS) {
            ImageView swatch = new ImageView(context);
            swatch.setImageDrawable(new ColorPreviewDrawable(context.getResources(), preset));
            // The description gives the RGB part only, e.g. 0xFFF44336 reads "#F44336".
            swatch.setContentDescription(String.format(Locale.US, "#%06X", preset & 0xFFFFFF));
            swatch.setOnClickListener(v -> {
                // A preset keeps the transparency chosen so far when the slider is shown.
                int alpha = alphaSliderVisible ? Color.alpha(picked[0]) : 0xFF;
                // Example: with the slider shown and picked at 0x80000000, tapping 0xFFF44336
                // gives 0x80F44336. With the slider hidden, it gives 0xFFF44336.
                picked[0] = (alpha << 24) | (preset & 0xFFFFFF);
                refresh.run();
            });
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            lp.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, lp);
        }
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gridParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        content.addView(grid, gridParams);

        alphaSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags change the colour. Progress 0 to 255 becomes the alpha byte,
                    // e.g. 128 on 0xFF2196F3 gives 0x802196F3.
                    picked[0] = (progress << 24) | (picked[0] & 0xFFFFFF);
                    refresh.run();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        content.addView(alphaSlider);

        hexInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // parseColor accepts #RRGGBB and #AARRGGBB. Partial text such as "#12" throws
                    // and is ignored until it parses.
                    int color = Color.parseColor(s.toString());
                    // This check ends the round trip that refresh's own setText starts: parsing
                    // the text refresh just wrote gives the same colour, so refresh does not run
                    // again.
                    if (color != picked[0]) {
                        picked[0] = color;
                        refresh.run();
                    }
                } catch (IllegalArgumentException | IndexOutOfBoundsException ignored) {
                    // Not a colour yet; the field is kept as typed.
                }
            }
        });
        content.addView(hexInput);
        // Fills the hex field and slider from the starting colour before the dialog appears.
        refresh.run();

        new MaterialAlertDialogBuilder(context, R.style.e)
                .setTitle(getTitle())
                .setView(content)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // If the listener refuses, value and storage stay unchanged. The dialog closes
                    // either way.
                    if (callChangeListener(picked[0])) {
                        setColor(picked[0]);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
