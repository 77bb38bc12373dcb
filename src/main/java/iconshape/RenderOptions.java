package iconshape;

import android.graphics.Path;

/**
 * The shape to render an icon into. shapePath, on a 100x100 box, wins over shape; with neither,
 * IconEffectProcessor reads the stored shape.
 */
public class RenderOptions {
    public Path shapePath;
    public ShapeConfig shape;
}
