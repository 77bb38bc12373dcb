/*
 * Concrete binding of the theme preview. mapBindings fills a nine-slot array from the static id
 * table, and the constructor casts slots 1 to 8 in the order ThemePreviewBinding expects while
 * keeping the root FrameLayout itself. State is one dirty flag: invalidateAll sets it and requests
 * a rebind, and executeBindings clears it. No view is changed by a rebind.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.soltalor.launcher.R;
import com.welrovan.theme.store.DownloadProgressButton;

/**
 * The layout declares no variables or observable fields, so binding state is only the dirty flag.
 */
public class ThemePreviewBindingImpl extends ThemePreviewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so mapBindings gets null for them.
        sIncludes = null;
        // Slot 0 is the root, found by its layout tag; the ids below fill slots 1 to 8.
        sViewsWithIds = new SparseIntArray();
        // Slot numbers fix the cast positions in the constructor; renumbering one without the
        // other puts views into the wrong fields.
        sViewsWithIds.put(R.id.preview_wallpaper_image, 1);
        sViewsWithIds.put(R.id.preview_theme_name, 2);
        sViewsWithIds.put(R.id.preview_icon_list, 3);
        // Slots 4, 5 and 6 are all Buttons, so a mix-up among the preview, apply and delete ids
        // would cast without error and wire the wrong button.
        sViewsWithIds.put(R.id.preview_button, 4);
        sViewsWithIds.put(R.id.preview_apply_button, 5);
        sViewsWithIds.put(R.id.preview_delete_button, 6);
        sViewsWithIds.put(R.id.preview_download_button, 7);
        sViewsWithIds.put(R.id.preview_progress, 8);
    }
    @NonNull
    private final FrameLayout mboundView0;
    /**
     * All bits set, so a new binding counts as pending until the first executeBindings.
     */
    private long mDirtyFlags = -1L;

    public ThemePreviewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 slots: the root plus eight mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private ThemePreviewBindingImpl(DataBindingComponent bindingComponent, View root, @Nullable Object[] bindings) {
        // A layout that uses a plain button for the download id fails at the
        // DownloadProgressButton cast of slot 7.
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (TextView) bindings[2]
            , (RecyclerView) bindings[3]
            , (Button) bindings[4]
            , (Button) bindings[5]
            , (Button) bindings[6]
            , (DownloadProgressButton) bindings[7]
            , (ProgressBar) bindings[8]
            );
        this.mboundView0 = (FrameLayout) bindings[0];
        // Clears the root view's tag after mapping; setRootTag then stores this binding on the
        // root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag used.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for every id and ignores the value; there are no variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        // Nothing is observed (0 local fields), so this never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole binding step, since there is nothing to push into
            // views.
            mDirtyFlags = 0;
        }
    }
}
