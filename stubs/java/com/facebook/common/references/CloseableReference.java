// Stand-in for Fresco's CloseableReference: holds a pipeline result until it is closed.
package com.facebook.common.references;

public class CloseableReference<T> {
	private T mValue;

	private CloseableReference(T value) {
		mValue = value;
	}

	public static <T> CloseableReference<T> of(T value) {
		return value == null ? null : new CloseableReference<T>(value);
	}

	public T get() {
		return mValue;
	}

	public static void closeSafely(CloseableReference<?> reference) {
		if (reference != null) {
			// This only drops the value. Fresco's closeSafely closes the reference, which releases
			// the value through the reference's releaser.
			reference.mValue = null;
		}
	}
}
