/*
 * Re-exports the styleable arrays and attribute indices of RoundImageView, InsettableLayout,
 * ParallaxLayout and VerticalColorSeekBar, so those views can read their custom XML attributes.
 */
package res;

import com.soltalor.launcher.R;

/** Attributes of the geometry wallpaper views. */
public class ResourceIds {
    /**
     * Each int[] lists the attribute ids of one styleable. The int fields that follow it are
     * indexes into that array's TypedArray, valid only after obtainStyledAttributes is called with
     * that same array.
     */
    public static final int[] RoundImageView = R.styleable.RoundImageView;
    public static final int RoundImageView_radius = R.styleable.RoundImageView_radius;
    public static final int[] InsettableLayout_Layout = R.styleable.InsettableLayout_Layout;
    public static final int InsettableLayout_Layout_ignoreInsets = R.styleable.InsettableLayout_Layout_ignoreInsets;
    /**
     * The two translation indexes belong only to this array and are read in pairs, one for x and
     * one for y.
     */
    public static final int[] ParallaxLayout_Layout = R.styleable.ParallaxLayout_Layout;
    public static final int ParallaxLayout_Layout_translationX = R.styleable.ParallaxLayout_Layout_translationX;
    public static final int ParallaxLayout_Layout_translationY = R.styleable.ParallaxLayout_Layout_translationY;
    /**
     * The five VerticalColorSeekBar indexes cover progress, the track and progress colours, the
     * bar width and the default height.
     */
    public static final int[] VerticalColorSeekBar = R.styleable.VerticalColorSeekBar;
    public static final int VerticalColorSeekBar_progress = R.styleable.VerticalColorSeekBar_progress;
    public static final int VerticalColorSeekBar_trackColor = R.styleable.VerticalColorSeekBar_trackColor;
    public static final int VerticalColorSeekBar_progressColor = R.styleable.VerticalColorSeekBar_progressColor;
    public static final int VerticalColorSeekBar_barWidth = R.styleable.VerticalColorSeekBar_barWidth;
    public static final int VerticalColorSeekBar_defaultHeight = R.styleable.VerticalColorSeekBar_defaultHeight;
}
