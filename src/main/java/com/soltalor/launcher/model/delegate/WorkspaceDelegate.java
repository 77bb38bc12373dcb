/*
 * Holds the shared lock and the BgDataModel, and provides Runnables that write workspace state.
 * UpdateScreenOrder replaces the screen-order table in one ContentResolver batch, then copies the
 * new order into bgDataModel.workspaceScreens under the lock. CommitItems calls commit on each
 * ItemInfo in a list. Both Runnables read their inputs from package-visible fields, which must be
 * set before run.
 */
package com.soltalor.launcher.model.delegate;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.midelor.ItemInfo;
import com.soltalor.launcher.LauncherProvider;
import com.soltalor.launcher.model.BgDataModel;

import java.util.ArrayList;
import java.util.Iterator;

public class WorkspaceDelegate {
    private final BgDataModel bgDataModel;
    private final Object lock;

    public interface WorkspaceCallbacks {
    }

    public interface RunnableExecutor {
    }

    public WorkspaceDelegate(Object lock, BgDataModel bgDataModel) {
        this.lock = lock;
        this.bgDataModel = bgDataModel;
    }

    /**
     * Static accessors that the nested Runnables use to reach the delegate's model and lock.
     */
    static BgDataModel getBgDataModel(WorkspaceDelegate delegate) {
        return delegate.bgDataModel;
    }

    static Object getLock(WorkspaceDelegate delegate) {
        return delegate.lock;
    }

    public static void notifyWorkspaceChanged(Context context) {
    }

    /**
     * Rewrites the screen order table and replaces the in-memory screen list.
     */
    static class UpdateScreenOrder implements Runnable {
        Uri uri;
        ArrayList screenIds;
        ContentResolver resolver;
        Context context;
        WorkspaceDelegate delegate;

        @Override
        public void run() {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            // Deletes every row at uri, then inserts one row per id with its list index as rank;
            // for example ids [7, 3] become rows (7, 0) and (3, 1).
            operations.add(ContentProviderOperation.newDelete(this.uri).build());
            int count = screenIds.size();
            for (int i = 0; i < count; i++) {
                ContentValues values = new ContentValues();
                Long id = (Long) screenIds.get(i);
                id.longValue();
                values.put("_id", id);
                values.put("screenRank", i);
                operations.add(ContentProviderOperation.newInsert(this.uri).withValues(values).build());
            }

            try {
                // Any batch failure is rethrown unchecked, so the in-memory list below is left
                // unchanged when the database write fails.
                resolver.applyBatch(LauncherProvider.AUTHORITY, operations);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            // The in-memory list changes only after the database batch succeeds, and under the
            // shared lock so readers never see it half-filled.
            synchronized (WorkspaceDelegate.getLock(delegate)) {
                WorkspaceDelegate.getBgDataModel(delegate).workspaceScreens.clear();
                WorkspaceDelegate.getBgDataModel(delegate).workspaceScreens.addAll(screenIds);
                WorkspaceDelegate.notifyWorkspaceChanged(context);
            }
        }
    }

    static class CommitItems implements Runnable {
        ArrayList items;

        @Override
        public void run() {
            // Each element must be an ItemInfo; the raw list is cast implicitly as it is iterated.
            Iterator<ItemInfo> iter = items.iterator();
            while (iter.hasNext()) {
                ItemInfo item = iter.next();
                item.commit();
            }
        }
    }
}
