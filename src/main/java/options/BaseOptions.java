package options;

/**
 * Base of every effect's settings bean. BitmapCreator keeps its settings under this type, so each
 * createDefaultSettings() returns a subclass from this package.
 */
public class BaseOptions {
    public int count;
    public boolean customized;
}
