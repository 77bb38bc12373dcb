/*
 * Holds two integer resource ids from R in static fields.
 */
package graphics;

import com.soltalor.launcher.R;

public abstract class MiscIds {
    public static int miscIdA = R.integer.miscIdA;
    public static int miscIdB = R.integer.miscIdB;
}
