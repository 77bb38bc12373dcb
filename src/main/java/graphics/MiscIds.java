package graphics;

/**
 * Public, static, non-final ints; reassigning one affects every reader.
 */
public abstract class MiscIds {
    public static int miscIdA = 2131558826;
    public static int miscIdB = 2131558827;
}
