/*
 * Gathers twenty-six view ids from R into static fields named viewIdA through viewIdZ, so code can
 * reach them through this class. The fields are not final: they take R's values when the class
 * initializes, and any caller could reassign them.
 */
package graphics;

import com.soltalor.launcher.R;

public abstract class ViewIds {
    public static int viewIdA = R.id.viewIdA;
    public static int viewIdB = R.id.viewIdB;
    public static int viewIdC = R.id.viewIdC;
    public static int viewIdD = R.id.viewIdD;
    public static int viewIdE = R.id.viewIdE;
    public static int viewIdF = R.id.viewIdF;
    public static int viewIdG = R.id.viewIdG;
    public static int viewIdH = R.id.viewIdH;
    public static int viewIdI = R.id.viewIdI;
    public static int viewIdJ = R.id.viewIdJ;
    public static int viewIdK = R.id.viewIdK;
    public static int viewIdL = R.id.viewIdL;
    public static int viewIdM = R.id.viewIdM;
    public static int viewIdN = R.id.viewIdN;
    public static int viewIdO = R.id.viewIdO;
    public static int viewIdP = R.id.viewIdP;
    public static int viewIdQ = R.id.viewIdQ;
    public static int viewIdR = R.id.viewIdR;
    public static int viewIdS = R.id.viewIdS;
    public static int viewIdT = R.id.viewIdT;
    public static int viewIdU = R.id.viewIdU;
    public static int viewIdV = R.id.viewIdV;
    public static int viewIdW = R.id.viewIdW;
    public static int viewIdX = R.id.viewIdX;
    public static int viewIdY = R.id.viewIdY;
    public static int viewIdZ = R.id.viewIdZ;
}
