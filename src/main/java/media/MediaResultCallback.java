package media;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import com.welrovan.lib.theme.WallpaperCropperActivity;

/**
 * An image picked from the gallery opens the wallpaper cropper on it; the request code comes
 * back with the cropper's result. Nothing picked does nothing.
 */
public class MediaResultCallback implements ActivityResultCallback<Uri> {
    private final Activity activity;
    private final int requestCode;

    public MediaResultCallback(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onActivityResult(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent(activity, WallpaperCropperActivity.class).setData(uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
