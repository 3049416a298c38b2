// Stand-in for Fresco's DataSource: the result of one image pipeline fetch.
package com.facebook.datasource;

public interface DataSource<T> {

	/** The result once the fetch has finished, else null. */
	T getResult();

	/**
	 * This close returns nothing. Fresco's DataSource.close returns whether this call closed the
	 * source.
	 */
	void close();
}
