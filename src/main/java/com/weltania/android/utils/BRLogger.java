/*
 * Wraps android.util.Log with one fixed tag and builds each message from a String.format pattern.
 * When the pattern does not fit its arguments, it falls back to the raw text.
 */
package com.weltania.android.utils;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * Log output under the tag "WeltaNia"; messages are String.format patterns.
 */
public class BRLogger {
    private static final String TAG = "WeltaNia";

    public static void d(String fmt, Object... args) {
        Log.d(TAG, format(fmt, args));
    }

    public static void w(Throwable e) {
        Log.w(TAG, e);
    }

    public static void w(Throwable e, String fmt, Object... args) {
        Log.w(TAG, format(fmt, args), e);
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void e(Throwable e, String fmt, Object... args) {
        Log.e(TAG, format(fmt, args), e);
    }

    private static String format(String fmt, Object... args) {
        // Without arguments the text is logged as it is, so a literal "%" needs no escaping, and a
        // null pattern logs as "null".
        if (fmt == null || args == null || args.length == 0) {
            return String.valueOf(fmt);
        }
        try {
            return String.format(fmt, args);
        } catch (IllegalFormatException e) {
            // A pattern that does not fit its arguments still logs both.
            return fmt + " " + Arrays.toString(args);
        }
    }
}
