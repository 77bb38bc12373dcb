/*
 * Blurs a bitmap on the GPU by recording it into a RenderNode that carries a blur RenderEffect. A
 * HardwareRenderer draws that node into an ImageReader surface, and the frame is copied back into
 * a new software ARGB_8888 bitmap. The call returns null if the bitmap is null, if the platform is
 * below Android 12 (S), or if any step throws. Otherwise it returns a fresh bitmap and only reads
 * the caller's bitmap.
 */
package com.midelor.blur.strategy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.HardwareRenderer;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RecordingCanvas;
import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.graphics.Shader;
import android.hardware.HardwareBuffer;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import compat.BlurSetup;
import compat.RenderNodeFactory;

@RequiresApi(api = Build.VERSION_CODES.S)
public class RenderEffectBlurrer implements IBlurrer {

    @Override
    public Bitmap blur(Bitmap bitmap, float radius) {
        if (bitmap == null) return null;
        // The class is annotated for S, but this runtime check still returns null instead of
        // crashing if the method is reached on an older release.
        if (!isAvailable()) return null;

        try {
            Bitmap srcBitmap = bitmap;
            // Hardware bitmaps are copied into a software ARGB_8888 bitmap first
            if (srcBitmap.getConfig() == Bitmap.Config.HARDWARE) {
                Bitmap mutable = srcBitmap.copy(Bitmap.Config.ARGB_8888, false);
                // copy can return null, and in that case the original hardware bitmap is used as
                // is.
                if (mutable != null) srcBitmap = mutable;
            }

            int w = srcBitmap.getWidth();
            int h = srcBitmap.getHeight();
            Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            // We use RenderNode to apply the effect to the drawing
            BlurSetup.prepare();
            RenderNode node = RenderNodeFactory.create("BlurSourceNode");
            // The node bounds match the bitmap size, so the blur and the rendered frame cover
            // exactly w by h pixels.
            node.setPosition(0, 0, w, h);
            
            RecordingCanvas rc = node.beginRecording();
            // Draw source to the node
            Paint p = new Paint();
            rc.drawBitmap(srcBitmap, 0, 0, p);
            node.endRecording();

            // Apply RenderEffect
            RenderEffect effect = RenderEffect.createBlurEffect(Math.max(1, radius), Math.max(1, radius), Shader.TileMode.CLAMP);
            // The line above raises any radius below 1 to 1, so a radius of 0.3 becomes 1 and the
            // effect always gets a positive radius. CLAMP repeats the edge pixels so the borders
            // don't fade to transparent.
            node.setRenderEffect(effect);

            // A software canvas cannot draw render nodes, so the node is rendered on the GPU
            // and the result is drawn to the output canvas
            ImageReader reader = ImageReader.newInstance(w, h, PixelFormat.RGBA_8888, 1,
                    HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE | HardwareBuffer.USAGE_GPU_COLOR_OUTPUT);
            HardwareRenderer renderer = new HardwareRenderer();
            try {
                renderer.setSurface(reader.getSurface());
                renderer.setContentRoot(node);
                // Waiting for present puts the frame in the reader before acquireNextImage is
                // called. The reader holds a single image, which is enough for this one frame.
                renderer.createRenderRequest().setWaitForPresent(true).syncAndDraw();
                try (Image image = reader.acquireNextImage();
                     HardwareBuffer buffer = image.getHardwareBuffer()) {
                    Bitmap hw = Bitmap.wrapHardwareBuffer(buffer, null);
                    // The wrapped bitmap is hardware-backed and a software Canvas cannot draw it,
                    // so it is copied to ARGB_8888 first. Both temporary bitmaps are recycled once
                    // drawing is done.
                    Bitmap soft = hw.copy(Bitmap.Config.ARGB_8888, false);
                    canvas.drawBitmap(soft, 0, 0, null);
                    soft.recycle();
                    hw.recycle();
                }
            } finally {
                // Runs on every path, including failures, so the renderer and the reader surface
                // do not outlive the call.
                renderer.destroy();
                reader.close();
            }

            return output;
        } catch (Throwable e) {
            Log.e("RenderEffectBlurrer", "RenderEffect blur failed", e);
            // Any failure, including out-of-memory errors, is logged and reported as null instead
            // of being thrown to the caller.
            return null;
        }
    }

    public boolean isAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }
}
