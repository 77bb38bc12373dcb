/*
 * Tests the pattern lock through its real views by feeding them synthetic touch strokes. draw
 * turns dot numbers into one DOWN-MOVE-UP gesture on a LockPatternView. The ChooseLockPattern
 * tests show that a pattern is stored only when the same stroke is drawn twice, and that it is
 * stored as its digits: dots 1, 2, 3, 6 become "1236". startUnlock opens UnlockPatternActivity
 * with a request-code extra and an optional component extra. The unlock tests check that a wrong
 * pattern keeps the screen open and that the right one finishes it.
 */
package com.soltalor.launcher.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.soltalor.launcher.R;
import com.soltalor.launcher.TestApps;
import com.soltalor.launcher.settings.SettingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Setting the unlock pattern, and unlocking with it. */
@RunWith(RobolectricTestRunner.class)
public class UnlockPatternTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Draws the dots (1 to 9, row by row) in one stroke on view. */
    static void draw(LockPatternView view, int... dots) {
        // Each cell is a third of the content area. The assertion fails if the view has not been
        // laid out, because a zero size would put every dot at the padding corner.
        float cellWidth = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float cellHeight = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        assertTrue(cellWidth > 0 && cellHeight > 0);
        long down = SystemClock.uptimeMillis();
        float x = 0;
        float y = 0;
        for (int i = 0; i < dots.length; i++) {
            // Dot d sits at column (d-1)%3 and row (d-1)/3, at the centre of its cell. For
            // example, dot 6 gives column 2 and row 1, so x = paddingLeft + 2.5 cells and y =
            // paddingTop + 1.5 cells.
            x = view.getPaddingLeft() + cellWidth * ((dots[i] - 1) % 3 + 0.5f);
            y = view.getPaddingTop() + cellHeight * ((dots[i] - 1) / 3 + 0.5f);
            // All events share one down time and are 20 ms apart; the first is DOWN and the rest
            // are MOVE, so the view sees one gesture.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20,
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // UP comes at the last dot's position after the last move. With no dots, it would be a
        // lone UP at (0, 0).
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + dots.length * 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private UnlockPatternActivity startUnlock(int requestCode, String component) {
        Intent intent = new Intent(context, UnlockPatternActivity.class)
                .putExtra("extra_requestcode_tag", requestCode);
        // The component extra is added only when one is given; the plain unlock test passes null.
        if (component != null) {
            intent.putExtra("extra_componentname", component);
        }
        return Robolectric.buildActivity(UnlockPatternActivity.class, intent).setup().get();
    }

    @Test
    public void aPatternDrawnTwiceIsStored() {
        ChooseLockPattern activity = Robolectric.buildActivity(ChooseLockPattern.class).setup().get();
        LockPatternView view = activity.findViewById(R.id.choose_lock_pattern_view);
        draw(view, 1, 2, 3, 6);
        assertFalse(activity.isFinishing());
        // After one stroke the screen waits for a confirming stroke and nothing is stored yet.
        assertEquals("", SettingData.getUnlockPattern(context));
        draw(view, 1, 2, 3, 6);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1236", SettingData.getUnlockPattern(context));
    }

    @Test
    public void aDifferentConfirmationStoresNothing() {
        ChooseLockPattern activity = Robolectric.buildActivity(ChooseLockPattern.class).setup().get();
        LockPatternView view = activity.findViewById(R.id.choose_lock_pattern_view);
        draw(view, 1, 2, 3, 6);
        // A second stroke that differs keeps the screen open and stores nothing.
        draw(view, 1, 4, 7, 8);
        assertFalse(activity.isFinishing());
        assertEquals("", SettingData.getUnlockPattern(context));
    }

    @Test
    public void theRightPatternUnlocksAndAWrongOneStays() {
        SettingData.setUnlockPattern(context, "1236");
        // Request code 1102 with no component extra.
        UnlockPatternActivity activity = startUnlock(1102, null);
        LockPatternView view = activity.findViewById(R.id.r5);
        draw(view, 1, 4, 7, 8);
        assertFalse(activity.isFinishing());
        // A wrong pattern leaves the screen open and shows the R.string.i4 toast.
        assertEquals(context.getString(R.string.i4), ShadowToast.getTextOfLatestToast());
        draw(view, 1, 2, 3, 6);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void appLockStartsTheLockedAppAfterTheRightPattern() {
        ComponentName calc = TestApps.install(context, "com.example.calc", "Calculator");
        SettingData.setUnlockPattern(context, "1236");
        // Request code 1103 with the app as a flattened component string, the form in which the
        // hidden-apps screen sends it.
        UnlockPatternActivity activity = startUnlock(1103, calc.flattenToString());
        draw(activity.findViewById(R.id.r5), 1, 2, 3, 6);
        assertTrue(activity.isFinishing());
        // Here the start is read from the unlock activity's own shadow.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(calc, started.getComponent());
    }
}
