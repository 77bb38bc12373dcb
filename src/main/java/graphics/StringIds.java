package graphics;

import com.soltalor.launcher.R;

/**
 * Some of these are keys that loadShaderPrograms passes to PrefReader.readString.
 */
public abstract class StringIds {
    public static int stringIdA = R.string.stringIdA;
    public static int stringIdB = R.string.stringIdB;
    public static int stringIdC = R.string.stringIdC;
    public static int stringIdD = R.string.stringIdD;
    public static int stringIdE = R.string.stringIdE;
    public static int stringIdF = R.string.stringIdF;
    // The two ids loadShaderPrograms does not read: ParallaxRenderer's scene shader pair.
    public static int vertexShader = stringIdC;
    public static int fragmentShader = stringIdF;
}
