package resources;

import com.soltalor.launcher.R;

/** Drawables of the bubble effect and of the editor's creator strip. */
public class BubbleRes {
    public static final int firstBubble = R.drawable.firstBubble;
    public static final int secondBubble = R.drawable.secondBubble;
    public static final int thirdBubble = R.drawable.thirdBubble;
    public static final int thumb_normal = R.drawable.thumb_normal;
    public static final int thumb_selected = R.drawable.thumb_selected;
}
