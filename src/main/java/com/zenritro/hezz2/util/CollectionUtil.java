/*
 * Linear search for the first index whose element passes a test supplied through the local
 * Predicate interface.
 */
package com.zenritro.hezz2.util;

import java.util.List;

/**
 * 集合工具
 */
public class CollectionUtil {

    public interface Predicate<T> {
        boolean test(T item);
    }

    /**
     * 第一个满足条件的元素下标，没有则 -1
     */
    public static <T> int indexOf(List<T> list, Predicate<? super T> predicate) {
        // Scans from index 0, so the earliest match wins; an empty list gives -1.
        for (int i = 0; i < list.size(); i++) {
            if (predicate.test(list.get(i))) {
                return i;
            }
        }
        return -1;
    }
}
