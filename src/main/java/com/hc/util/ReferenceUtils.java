/*
 * Keeps values keyed by E behind weak or soft references, so the garbage collector may clear them
 * and a later lookup then returns null. The mode is fixed at construction and only that mode's map
 * is created. release() discards it, after which storing or looking up a non-null key throws
 * NullPointerException.
 */
package com.hc.util;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ReferenceUtils<E, T> {
    public static final String TYRE_SOFT = "soft";
    public static final String TYRE_WEAK = "weak";
    private Map<E, WeakReference<T>> _weakReferenceMap;
    private Map<E, SoftReference<T>> _softReferenceMap;
    private String type;

    /**
     * "weak" selects weak references; any other string, TYRE_SOFT included, selects soft, and a
     * null type throws NullPointerException.
     */
    public ReferenceUtils(String type) {
        this.type = type;
        if (type.equals(TYRE_WEAK)) {
            _weakReferenceMap = new HashMap<>();
        } else {
            _softReferenceMap = new HashMap<>();
        }
    }

    /**
     * Null values are ignored, and a repeated key replaces the earlier reference.
     */
    public void setReferenceMap(E key, T valus) {
        if (valus != null) {
            if (type.equals(TYRE_WEAK)) {
                WeakReference<T> weakReference = new WeakReference<T>(valus);
                _weakReferenceMap.put(key, weakReference);
            } else {
                SoftReference<T> softReference = new SoftReference<T>(valus);
                _softReferenceMap.put(key, softReference);
            }
        }
    }

    /**
     * Returns null for a null key, an unknown key or a referent already cleared.
     */
    public T getReferenceMap(E key) {
        T t = null;
        if (key != null) {
            if (type.equals(TYRE_WEAK)) {
                WeakReference<T> weakReference = _weakReferenceMap.get(key);
                if (weakReference != null) {
                    t = weakReference.get();
                }
            } else {
                SoftReference<T> softReference = _softReferenceMap.get(key);
                if (softReference != null) {
                    t = softReference.get();
                }
            }
        }
        return t;
    }

    public void release() {
        if (_weakReferenceMap != null) {
            _weakReferenceMap.clear();
            _weakReferenceMap = null;
        }
        if (_softReferenceMap != null) {
            _softReferenceMap.clear();
            _softReferenceMap = null;
        }
    }

    /**
     * This method's T hides the class's T; it wraps t and reads it back at once, and because the
     * argument still holds t strongly the result is t itself.
     */
    public <T> T getReference(T t) {
        T Tref;
        if (type.equals(TYRE_WEAK)) {
            WeakReference<T> weakReference = new WeakReference<T>(t);
            Tref = weakReference.get();
        } else {
            SoftReference<T> softReference = new SoftReference<T>(t);
            Tref = softReference.get();
        }
        return Tref;
    }
}
