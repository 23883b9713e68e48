/*
 * Converts between JSON and plain Java objects by matching field names. On the way in, toBean
 * walks every instance field from getAllFields, and toValue turns each JSON value into the field's
 * type, recursing into nested objects and typed lists. On the way out, toJsonValue turns plain
 * values, collections, arrays and maps into JSON, and otherwise writes a bean's fields. Both
 * directions use getAllFields, so they see the same set of fields.
 */
package com.weltania.android.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON to map and bean, bean to JSON, by the fields' names.
 */
public class BRJson {

    /**
     * Puts every key of the JSON object into the map (JSON null as null). Empty text changes
     * nothing; text that is not a JSON object throws.
     */
    public static void toBRMap(String json, BRHashMap map) throws JSONException {
        if (BRUtils.isEmpty(json)) {
            return;
        }
        JSONObject object = new JSONObject(json);
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            // JSON null is stored as Java null, so BRHashMap.get returns its default for that key.
            map.put(key, value == JSONObject.NULL ? null : value);
        }
    }

    /**
     * Fills each field of the bean (superclasses too) whose name is a key of the JSON object and
     * returns the bean.
     */
    public static <T> T toBean(JSONObject json, T bean) throws Exception {
        for (Field field : getAllFields(bean.getClass())) {
            String name = field.getName();
            // A key that is missing or JSON null leaves the field at whatever the bean already
            // holds.
            if (!json.has(name) || json.isNull(name)) {
                continue;
            }
            field.setAccessible(true);
            // A conversion error propagates at once and leaves the fields set so far in place.
            field.set(bean, toValue(json.get(name), field.getType(), field.getGenericType()));
        }
        return bean;
    }

    private static Object toValue(Object value, Class<?> type, Type generic) throws Exception {
        // A String field accepts any value through String.valueOf, so 12 becomes "12".
        if (type == String.class) {
            return String.valueOf(value);
        } else if (type == int.class || type == Integer.class) {
            return toNumber(value).intValue();
        } else if (type == long.class || type == Long.class) {
            return toNumber(value).longValue();
        } else if (type == double.class || type == Double.class) {
            return toNumber(value).doubleValue();
        } else if (type == float.class || type == Float.class) {
            return toNumber(value).floatValue();
        } else if (type == boolean.class || type == Boolean.class) {
            // Non-zero numbers, "true" in any case, or "1" give true. Any other text gives false
            // rather than throwing.
            if (value instanceof Number) {
                return ((Number) value).intValue() != 0;
            }
            String text = String.valueOf(value);
            return "true".equalsIgnoreCase(text) || "1".equals(text);
        } else if (type.isInstance(value)) {
            return value;
        } else if (List.class.isAssignableFrom(type) && value instanceof JSONArray) {
            // The item type comes from the field's generic type, so List<Foo> gives Foo. A raw
            // List or a nested generic falls back to Object, and its items are then kept as they
            // come (JSONObject, String, Number).
            Type item = generic instanceof ParameterizedType
                    ? ((ParameterizedType) generic).getActualTypeArguments()[0] : Object.class;
            Class<?> itemClass = item instanceof Class ? (Class<?>) item : Object.class;
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.isNull(i) ? null : toValue(array.get(i), itemClass, item));
            }
            return list;
        } else if (value instanceof JSONObject) {
            // The field's type needs a no-argument constructor; without one getDeclaredConstructor
            // throws and the whole conversion stops.
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return toBean((JSONObject) value, constructor.newInstance());
        }
        // Any other mismatch, such as a JSONArray for a non-List field, ends the conversion with
        // this exception.
        throw new JSONException("Cannot convert " + value + " to " + type.getName());
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        // Text is parsed by BigDecimal after trimming, so " 5 " works, while non-numeric text
        // throws NumberFormatException.
        return new BigDecimal(String.valueOf(value).trim());
    }

    /**
     * The bean's fields (superclasses too) as a JSON object text.
     */
    public static String toJson(Object bean) {
        try {
            return String.valueOf(toJsonValue(bean));
        } catch (Throwable e) {
            BRLogger.w(e, "To json failed");
            // A failure yields the object's toString instead, so callers always get text but not
            // always JSON.
            return String.valueOf(bean);
        }
    }

    private static Object toJsonValue(Object value) throws Exception {
        if (value == null) {
            // JSONObject.NULL keeps the slot, so null list items and null fields still appear in
            // the output.
            return JSONObject.NULL;
        } else if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        } else if (value instanceof CharSequence || value instanceof Character || value instanceof Enum) {
            return value.toString();
        } else if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        } else if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.put(toJsonValue(Array.get(value, i)));
            }
            return array;
        } else if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys become text through String.valueOf; when two keys give the same text, the
                // one written last wins.
                object.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
            }
            return object;
        }
        // Any other object is written as a JSON object of its fields, converted recursively.
        JSONObject object = new JSONObject();
        for (Field field : getAllFields(value.getClass())) {
            field.setAccessible(true);
            object.put(field.getName(), toJsonValue(field.get(value)));
        }
        return object;
    }

    /**
     * Declared fields of the class and its superclasses, without static and synthetic ones.
     */
    public static List<Field> getAllFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // Walks up from the class to just below Object, subclass fields first. A field name
        // repeated in a superclass therefore appears twice, and toJson writes the superclass's
        // value last, so that value wins.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Leaves out static constants and synthetic fields, such as an inner class's
                // reference to its outer instance.
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
