/*
 * Exposes the wallpaper editor's drawable ids as public constants, so code in other packages
 * refers to them through this class instead of R.
 */
package res;

import com.soltalor.launcher.R;

/**
 * Drawables of the wallpaper editor: the 32 stickers, the thumbnail border and the sticker handle
 * icons.
 */
public class BubbleRes {
    /**
     * The stickers are 32 separate fields, not an array. Each field name matches its drawable
     * name, from color_filter_0 to color_filter_31.
     */
    public static final int color_filter_0 = R.drawable.color_filter_0;
    public static final int color_filter_1 = R.drawable.color_filter_1;
    public static final int color_filter_2 = R.drawable.color_filter_2;
    public static final int color_filter_3 = R.drawable.color_filter_3;
    public static final int color_filter_4 = R.drawable.color_filter_4;
    public static final int color_filter_5 = R.drawable.color_filter_5;
    public static final int color_filter_6 = R.drawable.color_filter_6;
    public static final int color_filter_7 = R.drawable.color_filter_7;
    public static final int color_filter_8 = R.drawable.color_filter_8;
    public static final int color_filter_9 = R.drawable.color_filter_9;
    public static final int color_filter_10 = R.drawable.color_filter_10;
    public static final int color_filter_11 = R.drawable.color_filter_11;
    public static final int color_filter_12 = R.drawable.color_filter_12;
    public static final int color_filter_13 = R.drawable.color_filter_13;
    public static final int color_filter_14 = R.drawable.color_filter_14;
    public static final int color_filter_15 = R.drawable.color_filter_15;
    /**
     * The stickers continue in the same pattern. The number in each field name is the sticker's
     * index, with no gaps.
     */
    public static final int color_filter_16 = R.drawable.color_filter_16;
    public static final int color_filter_17 = R.drawable.color_filter_17;
    public static final int color_filter_18 = R.drawable.color_filter_18;
    public static final int color_filter_19 = R.drawable.color_filter_19;
    public static final int color_filter_20 = R.drawable.color_filter_20;
    public static final int color_filter_21 = R.drawable.color_filter_21;
    public static final int color_filter_22 = R.drawable.color_filter_22;
    public static final int color_filter_23 = R.drawable.color_filter_23;
    public static final int color_filter_24 = R.drawable.color_filter_24;
    public static final int color_filter_25 = R.drawable.color_filter_25;
    public static final int color_filter_26 = R.drawable.color_filter_26;
    public static final int color_filter_27 = R.drawable.color_filter_27;
    public static final int color_filter_28 = R.drawable.color_filter_28;
    public static final int color_filter_29 = R.drawable.color_filter_29;
    public static final int color_filter_30 = R.drawable.color_filter_30;
    /**
     * The last sticker field. The fields below it are not stickers.
     */
    public static final int color_filter_31 = R.drawable.color_filter_31;
    /**
     * The border drawn around the editor's thumbnails.
     */
    public static final int thumbnail_border = R.drawable.thumbnail_border;
    /**
     * The handle icons keep the upper-case names of their drawables, which differ from the
     * lower-case sticker names.
     */
    public static final int ICON_FLIP = R.drawable.ICON_FLIP;
    public static final int ICON_CLOSE = R.drawable.ICON_CLOSE;
    public static final int ICON_RESIZE = R.drawable.ICON_RESIZE;
    public static final int ICON_ROTATE = R.drawable.ICON_ROTATE;
    public static final int ICON_EDIT = R.drawable.ICON_EDIT;
    /**
     * The last handle icon. It sits with the others even though its name refers to the background
     * rather than to a sticker action.
     */
    public static final int ICON_BACKGROUND = R.drawable.ICON_BACKGROUND;
}
