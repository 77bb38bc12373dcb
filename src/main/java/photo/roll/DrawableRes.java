package photo.roll;

import com.soltalor.launcher.R;

/**
 * Default photos and the background of each theme. Themes follow the editor's tiles
 * (RollPhotoEditActivity): theme 0 is tile c, 1 to 8 are e to l, 9 is d.
 */
final class DrawableRes {
    static final int defaultPhoto1 = R.drawable.A1;
    static final int defaultPhoto2 = R.drawable.B1;
    static final int defaultPhoto3 = R.drawable.C1;
    static final int defaultPhoto4 = R.drawable.D1;
    static final int themeDefault = R.drawable.c;
    static final int theme1 = R.drawable.e;
    static final int theme2 = R.drawable.f;
    static final int theme3 = R.drawable.g;
    static final int theme4 = R.drawable.h;
    static final int theme5 = R.drawable.i;
    static final int theme6 = R.drawable.j;
    static final int theme7 = R.drawable.k;
    static final int theme8 = R.drawable.l;
    static final int theme9 = R.drawable.d;
}
