/*
 * A HashMap from String to Object whose put returns the map itself, so calls chain and a one-entry
 * map can be built in the constructor. Its typed get converts a stored value to the type of the
 * default it is given.
 */
package com.weltania.android.utils;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * String-keyed map whose put chains and whose get takes a typed default.
 */
public class BRHashMap extends HashMap<String, Object> {

    public BRHashMap() {
    }

    public BRHashMap(String key, Object value) {
        put(key, value);
    }

    @Override
    public BRHashMap put(String key, Object value) {
        // Returns this rather than the replaced value, so a caller of put cannot tell what it
        // overwrote.
        super.put(key, value);
        return this;
    }

    /**
     * The stored value when it has def's type; otherwise it is converted to def's type where that
     * makes sense (text, numbers, booleans), else def.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T def) {
        Object value = super.get(key);
        if (value == null) {
            return def;
        }
        // A null default gives no type to convert to, so the stored value is cast unchecked and
        // returned as it is.
        if (def == null || def.getClass().isInstance(value)) {
            return (T) value;
        }
        try {
            if (def instanceof String) {
                return (T) String.valueOf(value);
            }
            if (def instanceof Boolean) {
                String text = String.valueOf(value).trim();
                // A number counts as true when its int value is non-zero: 2 gives true, and 0.4
                // gives false because intValue truncates it to 0.
                if (value instanceof Number) {
                    return (T) Boolean.valueOf(((Number) value).intValue() != 0);
                } else if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
                    return (T) Boolean.valueOf(text);
                }
                return def;
            }
            if (def instanceof Number) {
                // Parsed through BigDecimal, so "3.9" with an Integer default yields 3.
                // Non-numeric text throws and ends in def after a log. A Number default of another
                // kind, such as a BigDecimal, falls through to def.
                BigDecimal number = new BigDecimal(String.valueOf(value).trim());
                if (def instanceof Integer) return (T) Integer.valueOf(number.intValue());
                if (def instanceof Long) return (T) Long.valueOf(number.longValue());
                if (def instanceof Float) return (T) Float.valueOf(number.floatValue());
                if (def instanceof Double) return (T) Double.valueOf(number.doubleValue());
                if (def instanceof Short) return (T) Short.valueOf(number.shortValue());
                if (def instanceof Byte) return (T) Byte.valueOf(number.byteValue());
            }
        } catch (NumberFormatException e) {
            BRLogger.w(e, "Value of %s is not a number: %s", key, value);
        }
        return def;
    }
}
