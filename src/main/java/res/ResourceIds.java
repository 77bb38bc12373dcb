package res;

import com.soltalor.launcher.R;

/** Attributes of the geometry wallpaper views. */
public class ResourceIds {
    public static final int[] RoundImageView = R.styleable.RoundImageView;
    public static final int RoundImageView_radius = R.styleable.RoundImageView_radius;
}
