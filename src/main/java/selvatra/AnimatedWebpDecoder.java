/*
 * Decodes animated WebP images with the platform ImageDecoder for a Glide-style loading pipeline.
 * The two factories wrap one private instance in an adapter for ByteBuffer input or for
 * InputStream input. Each adapter's handles call sniffs the header with Glide's
 * ImageHeaderParserUtils and accepts only ANIMATED_WEBP. Its decode call builds an
 * ImageDecoder.Source and returns the resulting AnimatedImageDrawable wrapped as a ResourceValue.
 */
package selvatra;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;

import cache.ResourceValue;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import decode.DecodeOptions;
import decode.ResourceDecoder;
import pool.ArrayPool;
import resize.ResizeOptions;
import util.ByteBufferUtils;
import util.ImageUtils;

public final class AnimatedWebpDecoder {

    /**
     * Header parsers are tried through ImageHeaderParserUtils.getType; arrayPool is passed only on
     * the stream path.
     */
    private final List<ImageHeaderParser> parsers;
    private final ArrayPool arrayPool;

    public static ResourceDecoder buildBufferDecoder(
            List<ImageHeaderParser> parsers, ArrayPool arrayPool) {
        return new ByteBufferDecoder(
                new AnimatedWebpDecoder(parsers, arrayPool));
    }

    public static ResourceDecoder buildStreamDecoder(
            List<ImageHeaderParser> parsers, ArrayPool arrayPool) {
        return new StreamDecoder(
                new AnimatedWebpDecoder(parsers, arrayPool));
    }

    private AnimatedWebpDecoder(List<ImageHeaderParser> parsers, ArrayPool arrayPool) {
        this.parsers = parsers;
        this.arrayPool = arrayPool;
    }

    /**
     * ResizeOptions is passed as ImageDecoder's header-decoded listener, so it receives the
     * requested size and options once the header is read. A static image decodes to another
     * Drawable type and is rejected with an IOException instead of being returned.
     */
    ResourceValue decodeDrawable(
            ImageDecoder.Source source, int requestedWidth, int requestedHeight, DecodeOptions options)
            throws IOException {
        Drawable drawable = ImageDecoder.decodeDrawable(
                source, new ResizeOptions(requestedWidth, requestedHeight, options));
        if (drawable instanceof AnimatedImageDrawable) {
            return new AnimatedDrawableResource((AnimatedImageDrawable) drawable);
        } else {
            throw new IOException("Received unexpected drawable type for animated webp, failing: "
                    + drawable);
        }
    }

    boolean isStreamAnimated(InputStream is) throws IOException {
        return isAnimatedWebp(ImageHeaderParserUtils.getType(parsers, is, arrayPool));
    }

    boolean isBufferAnimated(ByteBuffer buffer) throws IOException {
        return isAnimatedWebp(ImageHeaderParserUtils.getType(parsers, buffer));
    }

    /**
     * Only ANIMATED_WEBP counts; static WebP and every other type make both adapters decline the
     * source.
     */
    private boolean isAnimatedWebp(ImageHeaderParser.ImageType imageType) {
        return imageType == ImageHeaderParser.ImageType.ANIMATED_WEBP;
    }

    private static final class ByteBufferDecoder implements ResourceDecoder<ByteBuffer> {
        private final AnimatedWebpDecoder decoder;

        ByteBufferDecoder(AnimatedWebpDecoder decoder) {
            this.decoder = decoder;
        }

        @Override
        public boolean handles(ByteBuffer source, DecodeOptions options) throws IOException {
            return handlesBuffer(source, options);
        }

        @Override
        public ResourceValue decode(
                ByteBuffer source, final int width, final int height, DecodeOptions options)
                throws IOException {
            return decodeBuffer(source, width, height, options);
        }

        /**
         * ImageDecoder.createSource accepts the ByteBuffer directly, so no copy is made here.
         */
        public ResourceValue decodeBuffer(ByteBuffer buffer,
                                       int width, int height, DecodeOptions options) throws IOException {
            ImageDecoder.Source source = ImageDecoder.createSource(buffer);
            return decoder.decodeDrawable(source, width, height, options);
        }

        public boolean handlesBuffer(ByteBuffer buffer, DecodeOptions options) throws IOException {
            return decoder.isBufferAnimated(buffer);
        }
    }

    private static final class StreamDecoder implements ResourceDecoder<InputStream> {
        private final AnimatedWebpDecoder decoder;

        StreamDecoder(AnimatedWebpDecoder decoder) {
            this.decoder = decoder;
        }

        @Override
        public boolean handles(InputStream source, DecodeOptions options) throws IOException {
            return handlesStream(source, options);
        }

        @Override
        public ResourceValue decode(
                InputStream source, final int width, final int height, DecodeOptions options)
                throws IOException {
            return decodeStream(source, width, height, options);
        }

        public ResourceValue decodeStream(InputStream is, int width, int height, DecodeOptions options)
                throws IOException {
            // ImageDecoder has no InputStream source, so the stream is first read into a
            // ByteBuffer by ByteBufferUtils.fromStream.
            ImageDecoder.Source source = ImageDecoder.createSource(ByteBufferUtils.fromStream(is));
            return decoder.decodeDrawable(source, width, height, options);
        }

        public boolean handlesStream(InputStream stream, DecodeOptions options) throws IOException {
            return decoder.isStreamAnimated(stream);
        }
    }

    private static final class AnimatedDrawableResource implements ResourceValue<Drawable> {
        private final AnimatedImageDrawable drawable;

        AnimatedDrawableResource(AnimatedImageDrawable drawable) {
            this.drawable = drawable;
        }

        /**
         * Counts two full ARGB_8888 frames: a 100 x 100 drawable at 4 bytes per pixel reports 100
         * * 100 * 4 * 2 = 80,000 bytes.
         */
        @Override
        public int getByteSize() {
            // frames are double-buffered, hence the factor of two
            return drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight()
                    * ImageUtils.getBytesPerPixel(Bitmap.Config.ARGB_8888) * 2;
        }

        @Override
        public Class<Drawable> getResourceClass() {
            return Drawable.class;
        }

        @Override
        public AnimatedImageDrawable get() {
            return drawable;
        }

        /**
         * Stops playback and drops animation callbacks; the drawable object stays reachable
         * through get.
         */
        @Override
        public void recycle() {
            drawable.stop();
            drawable.clearAnimationCallbacks();
        }
    }
}
