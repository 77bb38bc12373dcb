package photo.roll;

import com.soltalor.launcher.R;

/** Layouts of the photo roll. */
final class LayoutRes {
    static final int photoRoll = R.layout.roll_photos_view_layout;
}
