package geometry;

/** One glyph of a text splat: grid position, character and rotation in degrees. */
public class Splat {
    public int x;
    public int y;
    public char character;
    public float angle;
}
