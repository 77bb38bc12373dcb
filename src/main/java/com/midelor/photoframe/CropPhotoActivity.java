/*
 * Lets the user place a photo on a surface view and saves a frame-shaped crop of it for a photo
 * widget. onCreate loads a mask, either from a file path or from frame drawables chosen by frame
 * type, theme and widget id. The chosen photo then goes to the surface through setSelectedPhoto,
 * whether it comes from the launching intent, an activity result or the picker observer. On save,
 * the click listener cuts a mask-sized centre region from the surface and removes the masked
 * pixels. It then either lays frame art over the result or trims it to the normalizer's bounds,
 * writes it to storage, updates the widget record, broadcasts ACTION_UPDATE_PHOTO and finishes.
 * maskBitmap is the shared state both phases depend on.
 */
package com.midelor.photoframe;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.gallery.imageselector.view.MaskView;
import com.midelor.imageselect.ActivityImagePickObservable;
import com.midelor.imageselect.ActivityImagePickObserver;
import com.midelor.photoframe.util.FileUtil;
import com.midelor.photoframe.util.IconNormalizer;
import com.midelor.photoframe.util.MySurfaceView;
import com.midelor.photoframe.util.PhotoWidgetFactory;
import com.midelor.photoframe.util.PhotoWidgetInfo;
import com.midelor.util.CollectionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class CropPhotoActivity extends AppCompatActivity implements ActivityImagePickObservable {
    /**
     * Decoded once in onCreate, from a file or a resource. Its width and height set both the
     * surface's target size and the size of the centre crop taken on save, so it must be non-null
     * before setSelectedPhoto runs.
     */
    private Bitmap maskBitmap;
    /**
     * Frame art drawn over the masked photo. It is decoded only on save, from frameResId when that
     * is positive, otherwise from backFilePath.
     */
    private Bitmap overlayBitmap;
    /**
     * Mask-sized centre crop of the surface bitmap; applyMask recycles it, so it cannot be drawn
     * after the mask step.
     */
    private Bitmap backBitmap;
    private Bitmap sourceBitmap;
    /**
     * Both paths come from intent extras. A non-empty maskFilePath selects file mode, in which
     * widgetInfo, widgetFactory and maskView stay null and frameResId stays 0.
     */
    private String backFilePath = "";
    private String maskFilePath = "";
    private MaskView maskView;
    /**
     * Cache URIs of saved results, broadcast in place of selectedPaths for frames 12, 14, 17 and
     * 21; each entry points at the same cache file name.
     */
    private ArrayList<Uri> resultUris;
    private ArrayList<String> selectedFilePaths;
    /**
     * URIs from the launching intent, broadcast unchanged for frame numbers that have no case of
     * their own.
     */
    private ArrayList<Uri> selectedPaths;
    private MySurfaceView surfaceView;
    private Uri photoUri;

    private int widgetId;
    private PhotoWidgetInfo widgetInfo;
    private String f2PhotoPath;
    /**
     * Column used for the second drawable in getFrameDrawableIds for frames 12, 13, 14 and 21;
     * other frames use the theme index for both.
     */
    private int whichPhoto;
    private IconNormalizer iconNormalizer;
    private Bitmap resultBitmap;
    /**
     * Parsed from a type_frame extra of the form FrameN, so Frame21 gives 21. It stays 0 in file
     * mode or when the type lacks that prefix, and it picks the trim branch and the broadcast
     * extras on save.
     */
    private int frameNumber;
    /**
     * First value returned by getFrameDrawableIds or getFrameResIds; the second becomes maskResId,
     * the cut-out shape decoded into maskBitmap.
     */
    private int frameResId;
    private int maskResId;
    String frameType = "";
    private PhotoWidgetFactory widgetFactory;

    private final View.OnClickListener clickListener = v -> {
        // The picker button only installs an observer and returns, so the screen stays open. Save
        // (R.id.a) runs the pipeline below, and any other id, R.id.b included, skips both branches
        // and goes straight to finish().
        if (v.getId() == R.id.c) {
            openImagePicker();
            return;
        } else if (v.getId() == R.id.a) {
            try {
                // Reads the image currently shown on the surface, including the user's placement.
                // A null result returns without finishing.
                sourceBitmap = surfaceView.getSurfaceViewBitmap();
                if (sourceBitmap == null) {
                    return;
                }

                // Cuts a mask-sized rectangle from the centre. Example: a 1080x1500 surface with
                // an 800x800 mask gives x = 140 and y = 350. A surface smaller than the mask gives
                // a negative offset, createBitmap throws, and the catch logs it before the
                // activity finishes.
                backBitmap = Bitmap.createBitmap(sourceBitmap,
                        (sourceBitmap.getWidth() - maskBitmap.getWidth()) / 2,
                        (sourceBitmap.getHeight() - maskBitmap.getHeight()) / 2,
                        maskBitmap.getWidth(),
                        maskBitmap.getHeight());
                // The crop and closeRect share the mask's size, so the copy is one to one before
                // masked pixels are removed. backBitmap is recycled by this call.
                sourceBitmap = applyMask(backBitmap, maskBitmap, new Rect(0, 0, 
                        maskBitmap.getWidth(), maskBitmap.getHeight()));
                // A resource frame takes priority over a back file. With neither, overlayBitmap
                // stays null and the trim branch below runs.
                if (frameResId > 0) {
                    overlayBitmap = BitmapFactory.decodeResource(getResources(), frameResId);
                } else if (!TextUtils.isEmpty(backFilePath)) {
                    overlayBitmap = BitmapFactory.decodeFile(backFilePath);
                }

                if (overlayBitmap != null) {
                    // The result takes the overlay's size. Photo and frame are both drawn at the
                    // origin with an identity matrix, frame last so it covers the photo, and
                    // anything beyond the overlay's edges is cut off.
                    resultBitmap = Bitmap.createBitmap(overlayBitmap.getWidth(),
                            overlayBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(resultBitmap);
                    final Matrix modifyBitmapMatrix = new Matrix();
                    canvas.drawBitmap(sourceBitmap, modifyBitmapMatrix, null);
                    canvas.drawBitmap(overlayBitmap, modifyBitmapMatrix, null);
                } else {
                    // Frames 16 and 20 keep their size; all others shrink through scaleBitmapToFit
                    // to the icon size less 10 pixels.
                    if (frameNumber != 16 && frameNumber != 20) {
                        sourceBitmap = scaleBitmapToFit(sourceBitmap, iconNormalizer.getIconSize(),
                                iconNormalizer.getIconSize());
                    }
                    // Only rects[0] is used below, as the crop rectangle; its coordinates are
                    // rescaled by the ratio computed next.
                    Rect[] rects = iconNormalizer.getBounds(sourceBitmap);

                    Rect rect_ori = rects[0];
                    // Ratio of icon size to the bitmap's longer side. Each /= on a Rect field
                    // divides an int by a float and truncates back to int. Example with icon size
                    // 192 and a 182x134 bitmap: the ratio is about 1.055, so a left of 10 becomes
                    // 9.
                    float scale_down_ratio = (float) iconNormalizer.getIconSize() / Math.max(sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());

                    // 将rect_ori的坐标应用缩放比例
                    rect_ori.top /= scale_down_ratio;
                    rect_ori.right /= scale_down_ratio;
                    rect_ori.left /= scale_down_ratio;
                    rect_ori.bottom /= scale_down_ratio;
                    Rect inRect = rects[1];
                    Rect outRect = rects[2];
                    // Frame 21 shifts its drawing 2 pixels left and 4 up, so the rightmost 2
                    // columns and bottom 4 rows of the result stay transparent. Other frames copy
                    // the rectangle one to one.
                    if (frameNumber == 21) {
                        resultBitmap = Bitmap.createBitmap(rect_ori.width(), rect_ori.height(),
                                Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(resultBitmap);
                        Rect to = new Rect(-2, -4, rect_ori.width() - 2, rect_ori.height() - 4);
                        Rect from = new Rect(rect_ori.left, rect_ori.top, rect_ori.right, rect_ori.bottom);
                        canvas.drawBitmap(sourceBitmap, from, to, null);
                    } else {
                        resultBitmap = Bitmap.createBitmap(rect_ori.width(), rect_ori.height(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(resultBitmap);
                        Rect to = new Rect(0, 0, rect_ori.width(), rect_ori.height());
                        Rect from = new Rect(rect_ori.left, rect_ori.top, rect_ori.right, rect_ori.bottom);
                        canvas.drawBitmap(sourceBitmap, from, to, null);
                    }
                }
                // The result is written twice: as a cache PNG whose URI joins resultUris, and as a
                // FileUtil file whose path goes to the widget and the broadcast.
                final Uri uri = saveBitmapToCache(CropPhotoActivity.this, resultBitmap);
                resultUris.add(uri);
                String photoPath = FileUtil.saveBitmap(CropPhotoActivity.this, resultBitmap);
                // Runs only in resource mode. The widget's first item is replaced after its old
                // file is deleted, or appended when the list is empty, and the record is then
                // persisted through the factory.
                if (widgetInfo != null) {
                    List<String> list = widgetInfo.getItemList();
                    if (list.size() > 0) {
                        final String photoFrom = list.get(0);
                        FileUtil.deleteFile(CropPhotoActivity.this, photoFrom);
                        list.set(0, photoPath);
                    } else {
                        list.add(photoPath);
                    }
                    widgetInfo.setItemList(list);
                    widgetFactory.saveWidgetInfo(widgetInfo);
                }
                // Frames 12, 14, 17 and 21 send the cache URIs under both list keys; every other
                // frame re-sends the launching intent's URIs.
                Intent intent = new Intent(FrameRahmenWidget.ACTION_UPDATE_PHOTO);
                intent.putExtra("photo_file_path", photoPath);
                intent.putExtra("type_frame", frameType);
                if (frameNumber == 12) {
                    intent.putParcelableArrayListExtra("selected_crop_photo_path", resultUris);
                    intent.putParcelableArrayListExtra("selected_photo_file_path", resultUris);
                } else if (frameNumber == 14) {
                    intent.putParcelableArrayListExtra("selected_crop_photo_path", resultUris);
                    intent.putParcelableArrayListExtra("selected_photo_file_path", resultUris);
                } else if (frameNumber == 17){
                    intent.putParcelableArrayListExtra("selected_crop_photo_path", resultUris);
                    intent.putParcelableArrayListExtra("selected_photo_file_path", resultUris);
                } else if (frameNumber == 21){
                    intent.putParcelableArrayListExtra("selected_crop_photo_path", resultUris);
                    intent.putParcelableArrayListExtra("selected_photo_file_path", resultUris);
                } else {
                    intent.putParcelableArrayListExtra("selected_photo_file_path", selectedPaths);
                }

                // Limits delivery to receivers in this app's own package.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached after every save attempt, including one that threw inside the try, and for every
        // clicked id except the picker button.
        finish();
    };

    /**
     * Always writes to the fixed name four_bitmap.png, so each save overwrites the last one. An
     * IOException is only logged, and the file's URI is returned either way.
     */
    public Uri saveBitmapToCache(Context context, Bitmap bitmap) {
        File cacheDir = context.getExternalCacheDir();
        File file = new File(cacheDir, "four_bitmap.png");
        try {
            OutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.fromFile(file);
    }

    /**
     * These five methods only forward to the defaults of ActivityImagePickObservable. Single-pick
     * handling for this screen lives in the observer set by openImagePicker.
     */
    public void registerPickObserver(AppCompatActivity activity) {
        ActivityImagePickObservable.super.registerPickObserver(activity);
    }

    /**
     * Fits the bitmap inside maxWidth x maxHeight while keeping its aspect ratio, then takes 10
     * pixels off each side length. Example: 800x600 into 192x192 gives scale 0.24 and a 182x134
     * result. A side that ends at 0 or less makes createScaledBitmap throw.
     */
    public Bitmap scaleBitmapToFit(Bitmap source, int maxWidth, int maxHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        int scaledWidth = (int) (width * scale)-10;
        int scaledHeight = (int) (height * scale)-10;
        return Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, true);
    }

    public void unregisterPickObserver() {
        ActivityImagePickObservable.super.unregisterPickObserver();
    }

    @Override
    public void setObserver(ActivityImagePickObserver observer) {
        ActivityImagePickObservable.super.setObserver(observer);
    }

    @Override
    public void onImagePicked(Uri uri) {
        ActivityImagePickObservable.super.onImagePicked(uri);
    }

    @Override
    public void onImagesPicked(List uris) {
        ActivityImagePickObservable.super.onImagesPicked(uris);
    }

    /**
     * Replaces any previous observer. A single pick swaps the photo and resets the surface.
     * Multiple picks get the observer's default handling.
     */
    private void openImagePicker() {
        // A null URI is ignored. A single pick passes an empty path list, so setSelectedPhoto uses
        // only the URI and leaves the widget's source file as it was.
        setObserver(new ActivityImagePickObserver() {
            @Override
            public void onImagePicked(Uri uri) {
                if (uri != null) {
                    ArrayList<String> paths = new ArrayList<>();
                    ArrayList<Uri> uris = new ArrayList<>();
                    uris.add(uri);
                    setSelectedPhoto(paths, uris);
                    surfaceView.reset();
                }
            }

            @Override
            public void onImagesPicked(List list) {
                ActivityImagePickObserver.super.onImagesPicked(list);
            }
        });
    }

    /**
     * Finds the theme name in photo_frame_themes and returns {frame, hole} from the two typed
     * arrays at that same index, so all three arrays must list themes in the same order. With no
     * match, both values stay 0.
     */
    public static int[] getFrameResIds(Context context, String theme) {
        int frameId = 0;
        int holeId = 0;

        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.photo_frame_frames);
        int[] sketchPicResIds = new int[typedArray.length()];
        for (int i = 0; i < sketchPicResIds.length; i++) {
            sketchPicResIds[i] = typedArray.getResourceId(i, 0);
        }
        // TypedArray instances must be recycled after use; this one is released before the
        // variable is reused for the holes array.
        typedArray.recycle();

        typedArray = context.getResources().obtainTypedArray(R.array.photo_frame_holes);
        int[] holeResIds = new int[typedArray.length()];
        for (int i = 0; i < holeResIds.length; i++) {
            holeResIds[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();

        String[] stringArrays = context.getResources().getStringArray(R.array.photo_frame_themes);
        int index = 0;
        for (int i = 0; i < stringArrays.length; i++) {
            if (TextUtils.equals(theme, stringArrays[i])) {
                index = i;
                frameId = sketchPicResIds[index];
                holeId = holeResIds[index];
                break;
            }
        }

        return new int[] {frameId, holeId};
    }

    /**
     * Maps a frame type and two column indices to {frame drawable, second drawable}, which
     * onCreate stores as frameResId and maskResId. The number after Frame picks row icon - 1 in
     * two parallel tables of 22 rows each.
     */
    public static int[] getFrameDrawableIds(String frameType, int resId, int whichPhoto) {
        int icon = 15;
        try {
            // A type that does not parse as FrameN keeps the default 15 and reads row 14; X_Panel4
            // is then forced to 18, which reads row 17.
            icon = Integer.parseInt(frameType.replace("Frame", ""));
        } catch (final NumberFormatException ignored) {}
        if (frameType.equals("X_Panel4")) {
            icon = 18;
        }
        int[] drawableLayer0 = new int[] {
                R.drawable.k, R.drawable.l, R.drawable.L,
                R.drawable.P0,
                R.drawable.n,
                R.drawable.m,
                R.drawable.p,
                R.drawable.o,
                R.drawable.s,
                R.drawable.r,
                R.drawable.q,
                R.drawable.t,
                R.drawable.u,
                R.drawable.v,
                R.drawable.w,
                R.drawable.x,
                R.drawable.y,
                };
        int[] m12Layer0Layer = new int[] {R.drawable.n, R.drawable.m, R.drawable.p, R.drawable.o};
        int[] m13Layer0Layer = new int[] {R.drawable.s, R.drawable.r, R.drawable.q};
        int[] m22Layer0Layer = new int[] {R.drawable.t, R.drawable.u,};
        int[] m23Layer0Layer = new int[] {R.drawable.v, R.drawable.w, R.drawable.x};
        int[] drawableLayer1 = new int[] {R.drawable.z, R.drawable.A,
                R.drawable.B, R.drawable.C, R.drawable.E, R.drawable.F,
                R.drawable.G, R.drawable.H, R.drawable.I, R.drawable.J,
                R.drawable.K,
                R.drawable.a,
                R.drawable.b,
                R.drawable.c};
        int[] m12Layer1Layer = new int[] {R.drawable.B, R.drawable.C, R.drawable.D};
        int[] m13Layer1Layer = new int[] {R.drawable.E, R.drawable.F, R.drawable.G, R.drawable.H};
        int[] m22Layer1Layer = new int[] {R.drawable.I, R.drawable.J, R.drawable.K};
        int[] m23Layer1Layer = new int[] {R.drawable.a, R.drawable.b, R.drawable.c};
        int[] almostLayer = new int[] {R.drawable.d, R.drawable.e, R.drawable.f, 
                R.drawable.g, R.drawable.h, R.drawable.i};
        int[] twoLayer = new int[] {0, R.drawable.j, 0};
        int[] N12 = new int[] {R.drawable.j, R.drawable.j};
        int[] N16 = new int[] {R.drawable.d0};
        int[] N18 = new int[] {R.drawable.d0};
        // Row i here and in layer0Matrix_A belongs to frame number i + 1. A zero entry means no
        // drawable, which leaves frameResId at 0, so no overlay is decoded from resources on save.
        int[][] layer0Matrix =
                {drawableLayer0, m12Layer0Layer, m13Layer0Layer, m22Layer0Layer, m23Layer0Layer, drawableLayer1,
                        m12Layer1Layer, m13Layer1Layer, m22Layer1Layer, m23Layer1Layer, almostLayer, twoLayer, N12,
                        new int[] {0, 0}, N16, new int[] {0}, new int[] {0, 0, 0, 0}, new int[] {0},
                        new int[] {0}, new int[] {0}, new int[] {0, 0}, new int[] {0}};

        int[] drawableLayer0_A = new int[] {
                R.drawable.k0, R.drawable.l0, R.drawable.M, 
                R.drawable.Q0,
                R.drawable.r0,
                R.drawable.q0,
                R.drawable.t0,
                R.drawable.s0,
                R.drawable.w0,
                R.drawable.v0,
                R.drawable.u0,
                R.drawable.x0,
                R.drawable.y0,
                R.drawable.z0,
                R.drawable.A0,
                R.drawable.B0,
                R.drawable.C0,
                R.drawable.D0,
                R.drawable.E0,
                };
        int[] m12Layer0Layer_A = new int[] {R.drawable.r0, R.drawable.q0, R.drawable.t0, R.drawable.s0};
        int[] m13Layer0Layer_A = new int[] {R.drawable.w0, R.drawable.v0, R.drawable.u0};
        int[] m22Layer0Layer_A = new int[] {R.drawable.x0, R.drawable.y0,};
        int[] m23Layer0Layer_A = new int[] {R.drawable.z0, R.drawable.A0, R.drawable.B0};
        int[] drawableLayer1_A = new int[] {R.drawable.D0, R.drawable.E0,
                R.drawable.F0, R.drawable.G0, R.drawable.I0, 
                R.drawable.J0,
                R.drawable.K0,
                R.drawable.L0,
                R.drawable.M0,
                R.drawable.N0,
                R.drawable.O0,
                R.drawable.N,
                R.drawable.O,
                R.drawable.P,
                };
        int[] headLayer1Layer_A = new int[] {R.drawable.F0, R.drawable.G0, R.drawable.H0};
        int[] m12Layer1Layer_A = new int[] {R.drawable.I0, R.drawable.J0, R.drawable.K0,R.drawable.L0};
        int[] m13Layer1Layer_A = new int[] {R.drawable.M0,R.drawable.N0,R.drawable.O0};
        int[] m22Layer1Layer_A = new int[] {R.drawable.N,R.drawable.O,R.drawable.P};
        int[] only = new int[] {R.drawable.Q, R.drawable.R, R.drawable.S,
                R.drawable.T, R.drawable.U, R.drawable.V};
        int[] tri = new int[] {R.drawable.W, R.drawable.X,  R.drawable.Y, R.drawable.Z,
                R.drawable.a0, R.drawable.b0, R.drawable.c0};
        int[] tripleLeft = new int[] {R.drawable.a0, R.drawable.a0};
        int[] rightBottom = new int[] {R.drawable.b0, R.drawable.c0};
        int[] gift = new int[] {R.drawable.e0};
        int[] love = new int[] {R.drawable.f0, R.drawable.f0, R.drawable.f0, 
                R.drawable.g0, R.drawable.h0, R.drawable.i0,
                R.drawable.j0,
                R.drawable.m0, R.drawable.m0,R.drawable.m0};
        int[] N12_A = new int[1];
        int[] N13_A = new int[1];
        int[] N17_A = new int[1];
        N17_A[0] = R.drawable.n0;
        N13_A[0] = R.drawable.n0;
        N12_A[0] = R.drawable.n0;
        int[] N20_A = new int[] {R.drawable.n0, R.drawable.o0, R.drawable.o0, R.drawable.n0,R.drawable.n0,
                R.drawable.p0,};
        int[] panel = new int[] {R.drawable.R0};
        
        int[][] layer0Matrix_A =
                {drawableLayer0_A, m12Layer0Layer_A, m13Layer0Layer_A, m22Layer0Layer_A, m23Layer0Layer_A, drawableLayer1_A,
                        headLayer1Layer_A, m12Layer1Layer_A, m13Layer1Layer_A, m22Layer1Layer_A, only, tri, 
                        tripleLeft, rightBottom, N18, gift, love, N17_A,
                        N13_A, N12_A, N20_A, panel};

        int[] frameDrawableIcons = new int[2];
        int i = icon - 1;
            // Rows 11 to 13 (frames 12 to 14) all read row 11, and rows 11 and 20 index the second
            // table by whichPhoto instead of resId. Row 14 always reads column 0, and row 16 fills
            // only the first value, so the second stays 0. Example: Frame3 with resId 2 reads
            // m13Layer0Layer[2] and m13Layer0Layer_A[2], that is q and u0.
            if (i == 11) {
                frameDrawableIcons[0] = layer0Matrix[i][resId];
                frameDrawableIcons[1] = layer0Matrix_A[i][whichPhoto];
            } else if (i == 12) {
                frameDrawableIcons[0] = layer0Matrix[11][resId];
                frameDrawableIcons[1] = layer0Matrix_A[11][whichPhoto];
            } else if (i == 13) {
                frameDrawableIcons[0] = layer0Matrix[11][resId];
                frameDrawableIcons[1] = layer0Matrix_A[11][whichPhoto];
            } else if (i == 14) {
                frameDrawableIcons[0] = layer0Matrix[i][0];
                frameDrawableIcons[1] = layer0Matrix_A[i][0];
            } 
            else if (i == 20) {
                frameDrawableIcons[0] = layer0Matrix[20][resId];
                frameDrawableIcons[1] = layer0Matrix_A[20][whichPhoto];
            } 
            else if (i == 16) {
                frameDrawableIcons[0] = layer0Matrix[16][resId];
            } else {
                frameDrawableIcons[0] = layer0Matrix[i][resId];
                frameDrawableIcons[1] = layer0Matrix_A[i][resId];

            }
        return frameDrawableIcons;
    }

    private void setupSurfaceListener() {
        // Both callbacks are empty; the surface's image is read only when save is pressed.
        surfaceView.setModifyMySurfaceViewListener(new MySurfaceView.ModifyMySurfaceViewListener() {
            @Override
            public void onPositionChanged(float x, float y) {

            }

            @Override
            public void onBitmapChanged(Bitmap bitmap, Matrix matrix) {
            }
        });
    }

    // Draws bm into closeRect, then cuts away every pixel where the mask is opaque.
    public static Bitmap applyMask(Bitmap bm, Bitmap mask, Rect closeRect) {
        // For a null input, or a null or recycled mask, bm is returned as is and nothing is
        // recycled.
        if (bm == null || mask == null || mask.isRecycled()) {
            return bm;
        }

        final int width = bm.getWidth();
        final int height = bm.getHeight();
        final Bitmap returnBm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(returnBm);
        final Paint paint = new Paint();
        final int maskWidth = mask.getWidth();
        final int maskHeight = mask.getHeight();
        final Rect dstRect = new Rect(0, 0, width, height);
        // The source rectangle covers all of bm and the destination is closeRect, so bm is scaled
        // into closeRect. Any area of the result outside closeRect stays transparent.
        canvas.drawBitmap(bm, dstRect, closeRect, paint);

        final Rect maskRect = new Rect(0, 0, maskWidth, maskHeight);
        final Rect dstMaskRect = new Rect(0, 0, width, height);

        returnBm.setHasAlpha(true);
        // DST_OUT keeps the drawn pixels only where the mask is transparent. The mask is stretched
        // over the full result, whatever its own size.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(mask, maskRect, dstMaskRect, paint);

        // The input is recycled here, so callers must not use bm after this returns.
        if (!bm.isRecycled()) {
            bm.recycle();
        }
        return returnBm;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result for request code 230419 with RESULT_OK is handled. The path and URI
        // lists both go to setSelectedPhoto, where the URI wins.
        if (requestCode == 230419 && resultCode == RESULT_OK) {

            final ArrayList<String> paths = data.getStringArrayListExtra("select_result");
            final ArrayList<Uri> uris = data.getParcelableArrayListExtra("select_result_uri");
            setSelectedPhoto(paths, uris);
        }
    }

    /**
     * When both lists have entries, the first URI overrides the first path; when both are empty,
     * photoUri keeps its previous value. surfaceView and maskBitmap must already be set, because
     * the surface target is sized to the mask.
     */
    private void setSelectedPhoto(ArrayList<String> paths, ArrayList<Uri> uris) {
        if (CollectionUtils.isNotEmpty(paths)) {
            photoUri = Uri.fromFile(new File(paths.get(0)));
        }
        if (CollectionUtils.isNotEmpty(uris)) {
            photoUri = uris.get(0);
        }

        surfaceView.setTargetSize(maskBitmap.getWidth(), maskBitmap.getHeight());
        surfaceView.setImageUri(photoUri);

        if (widgetInfo != null) {
            if (CollectionUtils.isNotEmpty(paths)) {
                // The URI is stored on the widget on every call; the source file changes only when
                // a path was given.
                widgetInfo.setSourceFile(paths.get(0));
            }
            widgetInfo.setUri(photoUri);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(CropPhotoActivity.this);
        registerPickObserver(this);
        setContentView(R.layout.crop_photo_activity);

        iconNormalizer = IconNormalizer.getInstance(CropPhotoActivity.this);

        Intent intent = getIntent();
        selectedFilePaths = intent.getStringArrayListExtra(FrameRahmenWidget.EXTRA_PHOTO_PATHS);
        selectedPaths = intent.getParcelableArrayListExtra(
                FrameRahmenWidget.EXTRA_PHOTO_URIS);
        backFilePath = intent.getStringExtra("back_file");
        maskFilePath = intent.getStringExtra("maskFile");

        resultUris = new ArrayList<>();
        // Two modes: a mask file path gives a file-based crop with no widget lookup; otherwise the
        // frame type and widget id choose the drawables and the widget record.
        if (!TextUtils.isEmpty(maskFilePath)) {
            maskBitmap = BitmapFactory.decodeFile(maskFilePath);
            // Without a decodable mask nothing can be sized or cut, so the screen closes.
            if (maskBitmap == null) {
                finish();
                return;
            }
            if (!TextUtils.isEmpty(backFilePath)) {
                final ImageView backIndicator = findViewById(R.id.f);
                backIndicator.setImageBitmap(BitmapFactory.decodeFile(maskFilePath));
            }

        } else {
            final String type = intent.getStringExtra("type_frame");

            if (!TextUtils.isEmpty(type)) {
                if (type.startsWith("Frame")) {
                    frameNumber = Integer.parseInt(type.replace("Frame", ""));
                }
            }
            f2PhotoPath = intent.getStringExtra("f2_photo");
            whichPhoto = intent.getIntExtra("which_photo", 0);
            int theme = intent.getIntExtra("theme_frame", -1);
            widgetId = intent.getIntExtra(FrameRahmenWidget.EXTRA_WIDGET_ID, 0);
            widgetFactory = new PhotoWidgetFactory(CropPhotoActivity.this);
            widgetInfo = widgetFactory.getPhotoWidgetInfo(widgetId);
            // Closes when there is neither a stored widget nor a type extra. A nonzero widget id
            // uses the widget's name as the frame type instead of the extra.
            if (widgetInfo == null && TextUtils.isEmpty(type)) {
                finish();
                return;
            }
            if (widgetId != 0) {
                frameType = widgetInfo.getName();
            } else {
                frameType = type;
            }
            final int[] resIds;
            // A theme index of 0 or more uses the built-in tables. The default -1, used when the
            // extra is missing, looks the frame type up by name in the theme arrays.
            if (theme > -1) {
                resIds = getFrameDrawableIds(frameType, theme, whichPhoto);
            } else {
                resIds = getFrameResIds(CropPhotoActivity.this, frameType);
            }
            frameResId = resIds[0];
            maskResId = resIds[1];

            // The mask shape is decoded for cropping, while the frame art is only shown in the
            // indicator view.
            maskBitmap = BitmapFactory.decodeResource(getResources(), maskResId);

            final ImageView backIndicator = findViewById(R.id.f);
            backIndicator.setImageResource(frameResId);
            maskView = findViewById(R.id.e);
            maskView.setMaskBitmap(maskBitmap, backIndicator.getTop());
            maskView.requestLayout();
            maskView.invalidate();
        }
        // surfaceView must be bound before setSelectedPhoto below, which sizes it and loads the
        // photo.
        surfaceView = ((MySurfaceView) findViewById(R.id.g));
        ((TextView) findViewById(R.id.a)).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.b)).setOnClickListener(clickListener);
        findViewById(R.id.c).setOnClickListener(clickListener);

        setSelectedPhoto(selectedFilePaths, selectedPaths);
        surfaceView.setDrawingCacheEnabled(true);
        setupSurfaceListener();
        // With extra_change_photo set, the picker observer is installed as soon as the screen
        // opens.
        if (intent.getBooleanExtra("extra_change_photo", false)) {
            openImagePicker();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerPickObserver call at the start of onCreate.
        unregisterPickObserver();
    }
}
