package compat;

import android.graphics.RenderNode;
import android.os.Build;

import androidx.annotation.RequiresApi;

/** Makes the RenderNodes the blur strategies record into. */
@RequiresApi(api = Build.VERSION_CODES.Q)
public final class RenderNodeFactory {
    private RenderNodeFactory() {
    }

    /** A new node; name is shown in debugging output only. */
    public static RenderNode create(String name) {
        return new RenderNode(name);
    }
}
