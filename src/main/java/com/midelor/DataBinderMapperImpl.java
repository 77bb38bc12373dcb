/*
 * Data-binding mapper for a module that has no bound layouts of its own. Every layout lookup gives
 * 0 and every binder request gives null, binding id 0 maps to "_all", and collectDependencies
 * supplies the one other module mapper. The empty tables mean the tag checks never throw.
 */
package com.midelor;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseIntArray tagRequiredIds = new SparseIntArray(0);

    @Override
    public List collectDependencies() {
        // Of the modules this one depended on, only the theme store's mapper is in the build.
        ArrayList result = new ArrayList(1);
        result.add(new com.welrovan.lib.theme.DataBinderMapperImpl());
        return result;
    }

    @Override
    public String convertBrIdToString(int id) {
        return (String)InnerBrLookup.sKeys.get(id);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // tagRequiredIds is empty, so get returns 0 and this check cannot fail.
        if (tagRequiredIds.get(layoutId) > 0 && view.getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // The null and empty array guards come before views[0] is read.
        if (views != null && views.length != 0 && tagRequiredIds.get(layoutId) > 0 && views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        } else {
            return null;
        }
    }

    @Override
    public int getLayoutId(String tag) {
        // Null and unknown tags both map to layout id 0.
        if (tag == null) {
            return 0;
        } else {
            Integer tmpVal = (Integer)InnerLayoutIdLookup.sKeys.get(tag);
            return tmpVal == null ? 0 : tmpVal;
        }
    }

    private static class InnerLayoutIdLookup {
        static final HashMap sKeys = new HashMap(0);
    }

    private static class InnerBrLookup {
        static final SparseArray sKeys = new SparseArray(1);

        static {
            // Registers the single binding id, 0, under the name "_all".
            sKeys.put(0, "_all");
        }
    }
}
