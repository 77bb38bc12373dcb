package photo.roll;

import com.soltalor.launcher.R;

/** Views of the photo roll layout. */
final class ViewIds {
    static final int background = R.id.background;
    static final int recyclerView = R.id.recyclerView;
}
