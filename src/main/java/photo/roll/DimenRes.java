package photo.roll;

import com.soltalor.launcher.R;

/** Spacing and corner sizes of the photo roll. */
final class DimenRes {
    static final int edgeSpacing = R.dimen.roll_photo_edge_spacing;
    static final int itemSpacing = R.dimen.roll_photo_item_spacing;
    static final int photoCornerRadius = R.dimen.roll_photo_corner_radius;
    static final int backgroundCornerRadius = R.dimen.roll_photo_background_radius;
}
