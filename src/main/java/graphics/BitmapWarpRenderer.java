/*
 * Uploads a bitmap as an OpenGL ES texture and draws it each frame, either as a flat four-vertex
 * quad or, after setMaskBitmap, as a 7×7 vertex grid. The grid's z values come from the mask's
 * brightness, and the mask is bound as a second texture. The two shader programs are static and
 * shared by all instances, so loadShaderPrograms must run on the GL thread before any draw. The
 * constructor and setMaskBitmap also create textures and so need a current GL context. Callers
 * drive the scale animation: animateScale picks the range, updateProgress advances a 3000 ms
 * clock, and getScale returns the eased value.
 */
package graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.midelor.util.ScreenUtils;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Random;

/**
 * Draws a bitmap with OpenGL ES as a textured quad, or as a mesh whose depth comes from a
 * mask bitmap once one is set, with an optional animated scale.
 */

public class BitmapWarpRenderer {

    /**
     * Texture corners in the same order as the strip vertices in initBounds, so v = 0 lands on the
     * top edge at y = +h.
     */
    private static final float[] QUAD_TEX_COORDS = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f
    };


    private final float[] colorLight = {0.9f, 0.9f, 0.9f, 1.0f};
    private final float[] colorMid = {0.5f, 0.5f, 0.5f, 1.0f};
    private final float[] colorWhite = {1.0f, 1.0f, 1.0f, 1.0f};
    private final float[] colorBlack = {0.0f, 0.0f, 0.0f};

    /**
     * Reset to identity on every draw whose program has a u_MVMatrix uniform.
     */
    public float[] modelViewMatrix = new float[16];


    private static float baseScale = 1f;
    /**
     * Peak scale used by animateScale for both directions.
     */
    private static float targetScale = 1.1f;
    /**
     * Static, so every renderer draws with the same two programs set by loadShaderPrograms.
     */
    private static int maskProgram ;
    private static int plainProgram;
    private int[] maskTextureIds;
    /**
     * Flipped after each completed cycle so getScale plays the easing backwards.
     */
    private boolean reversed;
    private float animProgress;
    private int[] textureIds;
    private float aspectRatio; //w/h
    private FloatBuffer quadUvBuffer;
    private String label;
    private FloatBuffer meshVertexBuffer;
    private FloatBuffer meshUvBuffer;
    private float[] meshVertices;
    private float[]meshUvs;
    private ShortBuffer indexBuffer;
    private short[] indices;
    private boolean useMask;
    private FloatBuffer boundsBuffer;
    private float[] triangleVertices = {
            0.0f, 0.0f, 1.0f,
            0.0f, 0.0f, 1.0f,
            0.0f, 0.0f, 1.0f,
            0.0f, 0.0f, 1.0f,
    };
    private FloatBuffer triangleBuffer=GlUtils.createFloatBuffer(triangleVertices);
    private final float[] boundsArray = new float[12];
    private boolean initialized = false;
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Extra margin on both half-extents: 0.3 for the plain quad, changed to 0.2 when a mask is
     * set.
     */
    private float paddingRatio = 0.3f;
    private float jitterX = 1f;
    private float jitterY= 1f;
    private float shadowStrength=0.5f;
    private float shadowSpread = 0.2f;
    private float translateX = -20;
    private float translateY = 15;
    /**
     * Passed to the mask program as uOffset; the plain path does not send it.
     */
    private float[] offset = new float[2];
    private String name;
    private int animDuration = 3000;
    /**
     * Zero means the current cycle has not started; the next updateProgress call stamps it.
     */
    private long startTime;
    private float fromScale=1f;
    private float toScale=1f;
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    int index = 0;
    private ArrayList pending = new ArrayList();

    Path path = null;


    PathMeasure pathMeasure = null;

    public void onTouchEvent(MotionEvent event, int[] allIndices, int activeIndex
            , int currentShowIndex) {

    }

    /**
     * Maps u in 0..1 to −scaledWidth..+scaledWidth; e.g. padding 0.2 and aspect 2 give ±2.4, and u
     * 0.25 maps to −1.2.
     */
    private float toClipX(float fx) {
        return (fx * 2f - 1f)* getScaledWidth();
    }

    /**
     * Inverted so v = 0 maps to +scaledHeight, matching bitmap rows that run top to bottom.
     */
    private float toClipY(float fy) {
        return (1f - fy * 2f)* getScaledHeight();
    }

    /**
     * Called from the constructor, so every new renderer resets the shared ScreenUtils size to 100
     * by 100.
     */
    private void initScreen() {
        ScreenUtils screenUtils = ScreenUtils.INSTANCE;
        screenUtils.setScreenWidth(100);
        screenUtils.setScreenHeight(100);
    }

    /**
     * Returns +1 or −1 with roughly equal chance, because randomInRange(0, 1) yields 0 or 1.
     */
    public static int randomSign() {
        int sign = 1;
        if(randomInRange(0,1)!=1){
            sign=-1;
        }
        return sign;
    }

    /**
     * For min ≥ 0 the result is uniform over min..max inclusive; a max below min collapses the
     * range to min. A new Random is created on each call.
     */
    public static int randomInRange(int min, int max) {
        Random rand = new Random();
        if(max<min){
            max=min;
        }
        return  Math.abs(min) + rand.nextInt(max - min + 1);
    }


    /**
     * Needs a current GL context. Sources are fetched through PrefReader by StringIds ids.
     * Deleting the shaders right after linking only flags them, and they are freed once no program
     * keeps them attached.
     */
    public static void loadShaderPrograms(Context context) {
        String plainVertexShaderCode = PrefReader.readString(context, StringIds.stringIdE);
        String plainFragmentShaderCode = PrefReader.readString(context, StringIds.stringIdB);
        int plainVertexShader = GlUtils.compileShader(GLES20.GL_VERTEX_SHADER,
                plainVertexShaderCode);
        int plainFragmentShader = GlUtils.compileShader(GLES20.GL_FRAGMENT_SHADER,
                plainFragmentShaderCode);
        plainProgram = GlUtils.createProgram(plainVertexShader, plainFragmentShader, null);
        GLES20.glDeleteShader(plainVertexShader);
        GLES20.glDeleteShader(plainFragmentShader);

        String maskVertexShaderCode = PrefReader.readString(context, StringIds.stringIdD);
        String maskFragmentShaderCode = PrefReader.readString(context, StringIds.stringIdA);
        int maskVertexShader = GlUtils.compileShader(GLES20.GL_VERTEX_SHADER,
                maskVertexShaderCode);
        int maskFragmentShader = GlUtils.compileShader(GLES20.GL_FRAGMENT_SHADER,
                maskFragmentShaderCode);
        maskProgram = GlUtils.createProgram(maskVertexShader, maskFragmentShader, null);
        GLES20.glDeleteShader(maskVertexShader);
        GLES20.glDeleteShader(maskFragmentShader);
    }

    /**
     * Builds 49 vertices (x, y, depth), their UVs and 216 indices for 36 cells of two triangles
     * each. It reads getScaledWidth and getScaledHeight, so paddingRatio must already hold its
     * final value.
     */
    private void buildMesh(Bitmap originalBitmap) {
        int meshWidth = 6;
        int meshHeight = 6;
        meshUvs = new float[(6+1)*(6+1)*2];
        meshVertices = new float[(6+1)*(6+1)*3];
        indices = new short[6*6*6];
        int cellWidth = viewWidth / meshWidth;
        int cellHeight = viewHeight / meshHeight;
        int vertIndex = 0;
        int uvIndex = 0;
        // Grid spans [-scaledWidth .. scaledWidth] in X, [-scaledHeight .. scaledHeight] in Y
        for (int x = 0; x <= meshWidth; x++) {
            // x is the outer loop, so the vertex at column x, row y is stored at index x·7 + y.
            for (int y = 0; y <= meshHeight; y++) {
                // 2. UV mapping (normalized)
                float u = x / (float) meshWidth;
                float v = y / (float) meshHeight;
                // UVs
                meshUvs[uvIndex++] = u;
                meshUvs[uvIndex++] = v;
                // 3. Compute clip-space position
                float clipX = toClipX(u);
                float clipY = toClipY(v);
                meshVertices[vertIndex++] = clipX;
                meshVertices[vertIndex++] = clipY;
                // 4. Sample pixel from the mask
                int px = Math.min(x * cellWidth, originalBitmap.getWidth() - 1);
                int py = Math.min(y * cellHeight, originalBitmap.getHeight() - 1);
                int pixel = originalBitmap.getPixel(px, py);
                // The mean of the three colour channels, scaled to 0..1, becomes the vertex z;
                // alpha is ignored.
                float gray = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 255f / 3f;
                meshVertices[vertIndex++] = gray;
            }
        }
        // 5. Build indices
        int idx = 0;
        for (int y = 0; y < meshHeight; y++) {
            for (int x = 0; x < meshWidth; x++) {
                // Each cell takes four neighbouring vertices i0..i3 and emits the triangles (i0,
                // i1, i2) and (i2, i1, i3), which share the i1–i2 diagonal.
                int i0 = y * (meshWidth + 1) + x;
                int i1 = i0 + 1;
                int i2 = i0 + (meshWidth + 1);
                int i3 = i2 + 1;
                indices[idx++] = (short) i0;
                indices[idx++] = (short) i1;
                indices[idx++] = (short) i2;

                indices[idx++] = (short) i2;
                indices[idx++] = (short) i1;
                indices[idx++] = (short) i3;
            }
        }
        // 6. Create buffers
        meshVertexBuffer = GlUtils.createFloatBuffer(meshVertices);
        meshUvBuffer = GlUtils.createFloatBuffer(meshUvs);
        indexBuffer = GlUtils.createShortBuffer(indices);
    }


    private void initBounds() {
        //Quad shape
        boundsBuffer = GlUtils.allocateFloatBuffer(boundsArray.length);
        float w = getScaledWidth();
        float h = getScaledHeight();
        boundsArray[0] = -w;
        boundsArray[1] = h;
        boundsArray[2] = 0;

        boundsArray[3] = -w;
        boundsArray[4] = -h;
        boundsArray[5] = 0;

        boundsArray[6] = w;
        boundsArray[7] = h;
        boundsArray[8] = 0;

        boundsArray[9] = w;
        boundsArray[10] = -h;
        boundsArray[11] = 0;
        boundsBuffer.put(boundsArray);
        // Rewinds to the first float; after put the position sits at the end, and GL would read
        // from there.
        boundsBuffer.position(0);
    }

    /**
     * t = 0 returns a and t = 1 returns b; e.g. lerp(1, 1.1, 0.5) = 1.05.
     */
    public static float lerp(float a, float b, float t) {
        return a * (1.0f - t) + b * t;
    }

    /**
     * A null bitmap leaves initialized false, so draw returns at once. The bitmap is recycled
     * after upload, so the caller must not use it afterwards. Example: a 200×100 bitmap gives
     * aspectRatio 2.
     */
    public BitmapWarpRenderer(Bitmap bitmap, String name) {
        if (bitmap==null) {
            return;
        }
        viewWidth = bitmap.getWidth();
        viewHeight = bitmap.getHeight();
        this.aspectRatio = viewWidth / (float) viewHeight;
        this.name=name;
        initialized = true;
        quadUvBuffer = GlUtils.createFloatBuffer(QUAD_TEX_COORDS);
        initBounds();
        textureIds = new int[1];
        textureIds[0] = GlUtils.loadTexture(bitmap);
        bitmap.recycle();
        initScreen();
    }

    public void setTranslateX(float v) {

        translateX = v;
    }

    public void setTranslateY(float v) {

        translateY = v;
    }

    public void setShadowStrength(float v) {

        shadowStrength = v;
    }
    public void setShadowSpread(float v) {

        shadowSpread = v;
    }
    public void randomizeJitterX(float jitterScale){
        this.jitterX=jitterScale;
        // The result is k·0.1 with a random sign, k in 0..12, so jitterX falls in −1.2..1.2 in
        // steps of 0.1; e.g. k 7 with sign −1 gives −0.7.
        int numbAfterComa = randomInRange(0, 12);
        float jitterScaleAfterComa = numbAfterComa*0.1f;
        jitterX = jitterScaleAfterComa* randomSign();
    }
    public void randomizeJitterY(float jitterScale){
        this.jitterY=jitterScale;
        // Same scheme as randomizeJitterX, applied to jitterY.
        int numbAfterComa = randomInRange(0, 12);
        float jitterScaleAfterComa = numbAfterComa*0.1f;
        jitterY = jitterScaleAfterComa* randomSign();
    }

    public void setOffset(float x, float y) {
        offset[0] = x;
        offset[1] = y;
    }

    public void setLabel(String label) {
        this.label = label;
    }
    /**
     * Call once per frame. Progress is elapsed time over animDuration, e.g. 1500 ms gives 0.5.
     * Past 1 it resets to 0 and clears startTime so the next call restarts the clock, and it flips
     * reversed.
     */
    public void updateProgress() {
        if(0 == startTime) {
            startTime = System.currentTimeMillis();
        }
        animProgress = (System.currentTimeMillis() - startTime) / (float) animDuration;
        if (animProgress > 1.0f) {
            animProgress = 0f;
            startTime = 0L;
            reversed = !reversed;
        }
    }
    /**
     * Must run on the GL thread; nulling the arrays keeps a second call from deleting the same
     * texture names again.
     */
    public void release() {
        if (textureIds != null) {
            GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
            textureIds = null;
        }

        if (maskTextureIds != null) {
            GLES20.glDeleteTextures(maskTextureIds.length, maskTextureIds, 0);
            maskTextureIds= null;
        }
    }

    /**
     * Locations are looked up on every call; a uniform the active program lacks returns −1, and GL
     * ignores writes to −1. uTexture samples unit 0. The mask path binds the mask on unit 1 and
     * draws 216 indices; the plain path draws the 4-vertex strip.
     */
    public void draw(float[] mvpMatrix) {
        if (!initialized) {
            return;
        }
        int currentProgram = useMask ? maskProgram: plainProgram ;

        GLES20.glUseProgram(currentProgram);

        int uMVPMatrix = GLES20.glGetUniformLocation(currentProgram, "u_MVPMatrix");
        int uMVMatrix = GLES20.glGetUniformLocation(currentProgram, "u_MVMatrix");
        int uTexture = GLES20.glGetUniformLocation(currentProgram, "u_Texture");
        int a_position = GLES20.glGetAttribLocation(currentProgram, "a_Position");
        int aNormal = GLES20.glGetAttribLocation(currentProgram, "a_Normal");
        int a_texCoors = GLES20.glGetAttribLocation(currentProgram, "a_TexCoordinate");
        int uLightPos = GLES20.glGetUniformLocation(currentProgram, "u_LightPos");
        int uLightColor = GLES20.glGetUniformLocation(currentProgram, "u_LightColor");
        int uLightIntensity = GLES20.glGetUniformLocation(currentProgram, "u_LightIntensity");
        int uNumLights = GLES20.glGetUniformLocation(currentProgram, "u_NumLights");
        GLES20.glUniformMatrix4fv(uMVPMatrix, 1, false, mvpMatrix, 0);
        if (uMVMatrix >= 0) {
            Matrix.setIdentityM(modelViewMatrix, 0);
            GLES20.glUniformMatrix4fv(uMVMatrix, 1, false, modelViewMatrix, 0);
        }
        int aPosition = GLES20.glGetAttribLocation(currentProgram, "a_Position");
        GLES20.glEnableVertexAttribArray(a_position);
        // Mesh and quad buffers both hold 3 floats per vertex, so one attribute layout serves
        // either path.
        GLES20.glVertexAttribPointer(a_position, 3, GLES20.GL_FLOAT, false, 0, useMask ?meshVertexBuffer: boundsBuffer);
        GLES20.glEnableVertexAttribArray(a_texCoors);
        GLES20.glVertexAttribPointer(a_texCoors, 2, GLES20.GL_FLOAT, false, 0, useMask? meshUvBuffer: quadUvBuffer);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        GLES20.glUniform1i(uTexture, 0);

        if(useMask){
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextureIds[0]);
            int uMask = GLES20.glGetUniformLocation(currentProgram, "uMask");
            GLES20.glUniform1i(uMask, 1);
            int uOffset = GLES20.glGetUniformLocation(currentProgram, "uOffset");
            GLES20.glUniform2f(uOffset, offset[0], offset[1]);
            GLES20.glDrawElements( GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        }else{
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, boundsArray.length / 3);
        }


        // aPosition and a_position come from the same attribute name, so this disables the array
        // enabled above.
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(a_texCoors);
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public float getShadowStrength() {
        return shadowStrength;
    }
    public float getShadowSpread() {
        return shadowSpread;
    }
    /**
     * Half-width of the drawn geometry: aspectRatio times 1 + paddingRatio, e.g. 2 × 1.3 = 2.6 for
     * a 200×100 bitmap.
     */
    public float getScaledWidth() {
        return aspectRatio * (1f+paddingRatio);
    }
    public float getScaledHeight() {
        return 1f+paddingRatio;
    }
    public float getPaddingRatio() {
        return paddingRatio;
    }

    /**
     * Width left after usedSpace, floored at 0 so an overfull span never goes negative.
     */
    public float getRemainingSpace(float usedSpace) {
        return Math.max(0,getScaledWidth()-usedSpace);
    }

    public float getJitterX() {
        return jitterX;
    }
    public float getJitterY() {
        return jitterY;
    }

    /**
     * Equal scales return at once without reading progress. Otherwise the fraction is eased and
     * mirrored while reversed; e.g. 1 → 1.1 at progress 0.5 eases to 0.5 and gives 1.05.
     */
    public float getScale() {
        if(fromScale == toScale) {
            return fromScale;
        }
        float fraction = interpolator.getInterpolation(reversed ? 1- animProgress:animProgress);
        float animatedScale = lerp(fromScale, toScale, fraction);
        return animatedScale;
    }
    public String getLabel() {
        return label;
    }

    public void resetScale() {
        fromScale = 1f;
        toScale = 1f;
    }
    /**
     * forward grows from 1 to targetScale, and otherwise shrinks back. Progress is not reset, so
     * the new range starts at the current animProgress.
     */
    public void animateScale(boolean forward) {
        if(forward){
            fromScale =1f;
            toScale = targetScale;
        }else{
            fromScale =targetScale;
            toScale = 1f;
        }
    }


    public boolean isUseMask() {
        return useMask;
    }
    /**
     * paddingRatio changes before buildMesh because the mesh extents depend on it, while the quad
     * bounds built in the constructor keep the 0.3 padding. A previous mask texture is deleted
     * before the new upload, and the mask bitmap is recycled afterwards.
     */
    public void setMaskBitmap(Bitmap maskBitmap) {
        translateX = 0;
        translateY = 0;
        this.paddingRatio = 0.2f;
        useMask=true;
        if (maskTextureIds != null) {
            GLES20.glDeleteTextures(maskTextureIds.length, maskTextureIds, 0);
        }
        maskTextureIds = new int[1];
        maskTextureIds[0] = GlUtils.loadTexture(maskBitmap);
        buildMesh(maskBitmap);
        maskBitmap.recycle();
    }
}
