package graphics;

/**
 * Holds plain int identifiers. The fields are public, static and not final, so any code can
 * reassign them and every reader sees the change.
 */
public abstract class ViewIds {
    public static int viewIdA = 2131361921;
    public static int viewIdB = 2131361922;
    public static int viewIdC = 2131362103;
    public static int viewIdD = 2131362185;
    public static int viewIdE = 2131362213;
    public static int viewIdF = 2131362215;
    public static int viewIdG = 2131362216;
    public static int viewIdH = 2131362217;
    public static int viewIdI = 2131362219;
    public static int viewIdJ = 2131362220;
    public static int viewIdK = 2131362922;
    public static int viewIdL = 2131362923;
    public static int viewIdM = 2131362991;
    public static int viewIdN = 2131362992;
    public static int viewIdO = 2131362993;
    public static int viewIdP = 2131362994;
    public static int viewIdQ = 2131363023;
    public static int viewIdR = 2131363184;
    public static int viewIdS = 2131363277;
    public static int viewIdT = 2131363278;
    public static int viewIdU = 2131363279;
    public static int viewIdV = 2131363282;
    public static int viewIdW = 2131363506;
    public static int viewIdX = 2131363570;
    public static int viewIdY = 2131363681;
    public static int viewIdZ = 2131363682;
}
