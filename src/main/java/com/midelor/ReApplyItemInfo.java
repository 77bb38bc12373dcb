package com.midelor;

import android.content.Context;

/**
 * A view bound to an item, rebound once the item's icon has been reloaded
 * (IconCache.reapplyIconAsync).
 */
public interface ReApplyItemInfo {
    void reApplyItemInfo(Context context, ItemInfo itemInfo);
}
