package graphics;

/**
 * Some of these are keys that loadShaderPrograms passes to PrefReader.readString.
 */
public abstract class StringIds {
    public static int stringIdA = 2131886082;
    public static int stringIdB = 2131886083;
    public static int stringIdC = 2131886086;
    public static int stringIdD = 2131886094;
    public static int stringIdE = 2131886095;
    public static int stringIdF = 2131886098;
    // The two ids loadShaderPrograms does not read: ParallaxRenderer's scene shader pair.
    public static int vertexShader = stringIdC;
    public static int fragmentShader = stringIdF;
}
