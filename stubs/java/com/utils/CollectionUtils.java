// Replacement of the com.utils CollectionUtils helper, written from its callers: isEmpty(Collection/array), isContain(array, value).
package com.utils;

import java.util.Collection;

/**
 * Null-safe checks on collections and arrays.
 */
public class CollectionUtils {

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static <T> boolean isEmpty(T[] array) {
		return array == null || array.length == 0;
	}

	/** True when array holds an element equal to value (null matches null). */
	public static <T> boolean isContain(T[] array, T value) {
		if (array == null) {
			return false;
		}
		for (T t : array) {
			if (t == null ? value == null : t.equals(value)) {
				return true;
			}
		}
		return false;
	}
}
