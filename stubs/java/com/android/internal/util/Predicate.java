// Replacement of the platform interface that Fresco 0.10.0 calls: android-all 15 no longer has it.
package com.android.internal.util;

public interface Predicate<T> {
	boolean apply(T t);
}
