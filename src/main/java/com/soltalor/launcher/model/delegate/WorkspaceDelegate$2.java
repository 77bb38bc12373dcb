package com.soltalor.launcher.model.delegate;

import com.midelor.ItemInfo;

import java.util.ArrayList;
import java.util.Iterator;

class WorkspaceDelegate$2 implements Runnable {
    ArrayList items;

    @Override
    public void run() {
        Iterator<ItemInfo> iter = items.iterator();
        while (iter.hasNext()) {
            ItemInfo item = iter.next();
            // Items are committed in list order. An exception stops the remaining commits.
            item.commit();
        }
    }
}
