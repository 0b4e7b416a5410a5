/*
 * Declares a single method that extracts a key of type K from a value of type V.
 */
package com.wf.utils;

public interface KeySort<K, V> {
	public K getKey(V value);
}
