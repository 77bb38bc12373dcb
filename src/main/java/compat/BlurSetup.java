package compat;

/**
 * Called before a RenderEffect blur records its node. Public RenderNode and RenderEffect need no
 * setup on the API levels the blur runs on (31 and up), so there is nothing to prepare.
 */
public final class BlurSetup {
    private BlurSetup() {
    }

    public static void prepare() {
    }
}
