/*
 * Emptiness checks for collections and maps, where each Not method is the exact negation of its
 * counterpart.
 */
package com.midelor.util;

import java.util.Collection;
import java.util.Map;

/**
 * Null counts as empty.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection collection) {
        // The null test short-circuits, so isEmpty is never called on null.
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection collection) {
        return !isEmpty(collection);
    }

    public static boolean isMapEmpty(Map map) {
        return map == null || map.isEmpty();
    }

    public static boolean isMapNotEmpty(Map map) {
        return !isMapEmpty(map);
    }
}
