package com.soltalor.launcher.locker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.soltalor.launcher.R;
import com.soltalor.launcher.settings.SettingData;

import java.util.List;

/**
 * Sets the unlock pattern: the user draws it (at least 4 dots), then draws it again to confirm.
 * The confirmed pattern is stored with SettingData.setUnlockPattern, in the form patternToString
 * gives, which UnlockPatternActivity compares against; the screen then ends with RESULT_OK.
 */
public class ChooseLockPattern extends AppCompatActivity {
    private static final int MIN_CELLS = 4;

    private LockPatternView patternView;
    private TextView headerText;
    /** The first drawing, while the user confirms it; null in the first stage. */
    private String firstPattern;

    /**
     * The cells as the digits 1 to 9 (row by row), in drawing order: the top row left to right
     * and then down the left side gives "1236"... A null list gives "".
     */
    public static String patternToString(List pattern) {
        StringBuilder result = new StringBuilder();
        if (pattern != null) {
            for (Object item : pattern) {
                LockPatternView.Cell cell = (LockPatternView.Cell) item;
                result.append(cell.row * 3 + cell.column + 1);
            }
        }
        return result.toString();
    }

    /** Starts the screen; from an Activity its result comes back with requestCode. */
    public static void startForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, ChooseLockPattern.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_lock_pattern);
        headerText = findViewById(R.id.choose_lock_pattern_header);
        patternView = findViewById(R.id.choose_lock_pattern_view);
        // Touches beside the grid still draw on it.
        ((LinearLayoutWithDefaultTouchRecepient) findViewById(R.id.choose_lock_pattern_root))
                .setDefaultTouchRecepient(patternView);
        patternView.setSaveEnabled(false);
        patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                onPatternDrawn(pattern);
            }
        });
        findViewById(R.id.choose_lock_pattern_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    private void onPatternDrawn(List<LockPatternView.Cell> pattern) {
        String drawn = patternToString(pattern);
        if (firstPattern == null) {
            if (pattern.size() < MIN_CELLS) {
                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                headerText.setText(R.string.choose_lock_pattern_too_short);
                return;
            }
            firstPattern = drawn;
            patternView.clearPattern();
            headerText.setText(R.string.choose_lock_pattern_confirm);
        } else if (firstPattern.equals(drawn)) {
            SettingData.setUnlockPattern(this, drawn);
            setResult(RESULT_OK);
            finish();
        } else {
            // Start over: the two drawings differ.
            firstPattern = null;
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            headerText.setText(R.string.choose_lock_pattern_mismatch);
        }
    }
}
