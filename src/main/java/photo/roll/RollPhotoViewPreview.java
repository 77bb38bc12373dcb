package photo.roll;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * The roll photo widget's content (and the editor's preview of it): a PhotoRollView over the
 * past-year and picked photo paths, styled by a background theme.
 */
public class RollPhotoViewPreview extends FrameLayout {
    private final PhotoRollView rollPhotoView;

    public RollPhotoViewPreview(Context context, int widgetId, ArrayList pastYearPaths, ArrayList pickedPaths) {
        super(context);
        rollPhotoView = new PhotoRollView(context, pastYearPaths, pickedPaths);
        addView(rollPhotoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public PhotoRollView getRollPhotoView() {
        return rollPhotoView;
    }

    /** Shows background theme 0 to 9; extra is null in every call and is not read. */
    public void applyStyle(int theme, Object extra) {
        rollPhotoView.setTheme(theme);
    }
}
