/*
 * Shows one photo frame's stored state, kept through PhotoWidgetFactory under its appWidgetId. The
 * constructor makes sure an entry exists for that id, then draws it. The photo sits under the
 * frame image, with the resize button on top, since a FrameLayout draws later children over
 * earlier ones. The view listens for photo updates only while attached: it registers its receiver
 * on attach and unregisters it on detach. Each update and each tap reads the entry afresh rather
 * than keeping a copy.
 */
package com.midelor.photoframe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.midelor.photoframe.util.PhotoWidgetFactory;
import com.midelor.photoframe.util.PhotoWidgetInfo;

import java.util.ArrayList;

/**
 * The photo frame on the home screen: the cropped photo under the frame image. A tap opens
 * CropPhotoActivity for this widget; when it broadcasts ACTION_UPDATE_PHOTO the stored photo is
 * shown again. A new widget gets the first frame type of R.array.photo_frame_themes. Its corner
 * button asks the ResizeListener for a resize.
 */
public class FrameRahmenWidget extends FrameLayout {
    /**
     * The receiver is registered as not exported, so only broadcasts from this app reach a frame.
     */
    public static final String ACTION_UPDATE_PHOTO = "com.midelor.photoframe.ACTION_UPDATE_PHOTO";
    /**
     * These three keys name the extras that openCrop puts on the CropPhotoActivity intent.
     */
    public static final String EXTRA_PHOTO_PATHS = "extra_photo_paths";
    public static final String EXTRA_PHOTO_URIS = "extra_photo_uris";
    public static final String EXTRA_WIDGET_ID = "extra_widget_id";

    private final int appWidgetId;
    private final PhotoWidgetFactory widgetFactory;
    private final ImageView photoView;
    private final ImageView frameView;
    private ResizeListener resizeListener;

    /** Told when the user asks to resize the frame. */
    public interface ResizeListener {
        void onResize();
    }

    /**
     * This receiver instance is shared by every attach of this view, so registering and
     * unregistering always pair on the same object.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast names no widget, so every frame reloads its own stored info.
            showWidgetInfo();
        }
    };

    public FrameRahmenWidget(Context context, int appWidgetId) {
        super(context);
        this.appWidgetId = appWidgetId;
        widgetFactory = new PhotoWidgetFactory(context);
        photoView = new ImageView(context);
        frameView = new ImageView(context);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        frameView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(photoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ImageView resizeButton = new ImageView(context);
        resizeButton.setImageResource(android.R.drawable.ic_menu_zoom);
        // The listener is read at the moment of the tap, so setResizeListener may be called after
        // construction.
        resizeButton.setOnClickListener(v -> resizeListener.onResize());
        addView(resizeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
        // The default entry is created only once per widget id. After that the stored frame type
        // and photo are kept.
        if (widgetFactory.getPhotoWidgetInfo(appWidgetId) == null) {
            PhotoWidgetInfo info = new PhotoWidgetInfo();
            info.setWidgetId(appWidgetId);
            info.setName(context.getResources().getStringArray(R.array.photo_frame_themes)[0]);
            widgetFactory.saveWidgetInfo(info);
        }
        // This runs after the save above, so the entry that showWidgetInfo reads exists.
        showWidgetInfo();
        setOnClickListener(v -> openCrop());
    }

    public void setResizeListener(ResizeListener listener) {
        resizeListener = listener;
    }

    private void showWidgetInfo() {
        PhotoWidgetInfo info = widgetFactory.getPhotoWidgetInfo(appWidgetId);
        // The frame image is the first resource id listed for the stored frame type.
        frameView.setImageResource(CropPhotoActivity.getFrameResIds(getContext(), info.getName())[0]);
        if (info.getItemList().isEmpty()) {
            photoView.setImageDrawable(null);
        } else {
            // Only the first stored path is shown. BitmapFactory.decodeFile returns null for an
            // unreadable file, which leaves the photo area blank.
            photoView.setImageBitmap(BitmapFactory.decodeFile(info.getItemList().get(0)));
        }
    }

    /** Opens the crop screen with the photo last picked, or straight into the picker if none. */
    private void openCrop() {
        PhotoWidgetInfo info = widgetFactory.getPhotoWidgetInfo(appWidgetId);
        Intent intent = new Intent(getContext(), CropPhotoActivity.class);
        intent.putExtra(EXTRA_WIDGET_ID, appWidgetId);
        intent.putExtra("type_frame", info.getName());
        // Both the path and the URI may be sent. extra_change_photo is true only when neither is
        // stored. For example, a stored source file with a null URI sends only the paths, with
        // extra_change_photo false.
        boolean hasPhoto = false;
        if (!TextUtils.isEmpty(info.getSourceFile())) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(info.getSourceFile());
            intent.putStringArrayListExtra(EXTRA_PHOTO_PATHS, paths);
            hasPhoto = true;
        }
        if (info.getUri() != null && !TextUtils.isEmpty(info.getUri().toString())) {
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(info.getUri());
            intent.putParcelableArrayListExtra(EXTRA_PHOTO_URIS, uris);
            hasPhoto = true;
        }
        intent.putExtra("extra_change_photo", !hasPhoto);
        // The view's context need not be an Activity, and starting an activity from a context that
        // is not one requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration happens on every attach and is matched by the unregister on detach, so a
        // frame removed from the screen stops reloading.
        ContextCompat.registerReceiver(getContext(), updateReceiver, new IntentFilter(ACTION_UPDATE_PHOTO),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detach always follows an attach, so the receiver being removed here is registered.
        getContext().unregisterReceiver(updateReceiver);
    }
}
