package com.android.internal.util;

/**
 * Stand-in for the platform interface that Fresco 0.13 calls and that Android SDK 35 no longer
 * has.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
