/*
 * Predicate whose test returns true only when the given ItemInfo is null, and false for any other
 * item.
 */
package com.soltalor.launcher.model;

import com.midelor.ItemInfo;

import java.util.Objects;

import java.util.function.Predicate;

public final class NullItemPredicate implements Predicate<ItemInfo> {

    @Override
    public final boolean test(ItemInfo itemInfo) {
        return Objects.isNull(itemInfo);
    }
}
