package graphics;

import android.opengl.GLES20;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The parallax scene's own shader pair: built when the GL surface is created and deleted on
 * release.
 */
public class ShaderEffect {
    private final String vertexSource;
    private final String fragmentSource;
    private int program;

    public ShaderEffect(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int vertexShader = GlUtils.compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = GlUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        program = GlUtils.createProgram(vertexShader, fragmentShader, null);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
    }

    /** The renderer sets the viewport itself; the program does not depend on the size. */
    public void onSurfaceChanged(GL10 gl, float width, float height) {
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
