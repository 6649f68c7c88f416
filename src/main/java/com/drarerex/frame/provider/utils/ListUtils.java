/*
 * Null-tolerant emptiness check: a null collection and an empty one both count as empty.
 */
package com.drarerex.frame.provider.utils;

import java.util.Collection;

public final class ListUtils {
    private ListUtils() {
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return list != null && !list.isEmpty();
    }
}
