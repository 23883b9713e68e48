package com.weltania.android.event;

/**
 * Hands one value back to the caller.
 */
public interface BRValueListener<T> {

    void onValue(T value);
}
