/*
 * A framework Fragment whose context can be replaced by a separate preview context. It routes
 * creation into an overridable onCreatePreview hook.
 */
package com.soltalor.launcher.graphics;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

public class FragmentWithPreview extends Fragment {

    private Context previewContext;

    /**
     * Package-private, so only classes in this package can swap the context.
     */
    void setPreviewContext(Context previewContext) {
        this.previewContext = previewContext;
    }

    public void onCreatePreview(Bundle bundle) {
    }

    @Override
    public Context getContext() {
        // Falls back to the hosting activity while no preview context has been set.
        return previewContext == null ? getActivity() : previewContext;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreatePreview(savedInstanceState);
    }
}
