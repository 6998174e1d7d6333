/*
 * Converts arrays between the React Native bridge types, org.json and plain Object arrays,
 * choosing each element's conversion by its type. Nested arrays recurse back into this class, and
 * nested maps go to MapUtil's matching method, which can call back here. The conversions to JSON
 * and to Object keep one element for every element read, holding null in place. toWritableArray
 * instead drops the values it cannot map.
 */
package com.ralvetix.Helpers;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The counterparts of MapUtil for arrays.
 */
public class ArrayUtil {

    /**
     * Walks the array by index, so the output keeps the input's order and length.
     */
    public static JSONArray toJSONArray(ReadableArray readableArray) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                // JSONObject.NULL is stored, not Java null, so the index still gets a JSON null
                // entry.
                case Null:
                    jsonArray.put(JSONObject.NULL);
                    break;
                case Boolean:
                    jsonArray.put(readableArray.getBoolean(i));
                    break;
                case Number:
                    // Every number becomes a double, as in MapUtil.toJSONObject.
                    jsonArray.put(readableArray.getDouble(i));
                    break;
                case String:
                    jsonArray.put(readableArray.getString(i));
                    break;
                case Map:
                    // Maps are converted by MapUtil, which can recurse back into this class for
                    // arrays inside them.
                    jsonArray.put(MapUtil.toJSONObject(readableArray.getMap(i)));
                    break;
                case Array:
                    // Nested arrays recurse, so the depth is limited only by the call stack.
                    jsonArray.put(toJSONArray(readableArray.getArray(i)));
                    break;
            }
        }
        return jsonArray;
    }

    /**
     * Nested objects and arrays are converted recursively. JSONObject.NULL is kept as it is.
     */
    public static Object[] toArray(JSONArray jsonArray) throws JSONException {
        Object[] array = new Object[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            // A JSONObject becomes a map; the next check then fails for it, so at most one
            // conversion applies to each element.
            if (value instanceof JSONObject) {
                value = MapUtil.toMap((JSONObject) value);
            }
            if (value instanceof JSONArray) {
                value = toArray((JSONArray) value);
            }
            array[i] = value;
        }
        return array;
    }

    /**
     * Bridge values become plain Java objects: null, Boolean, Double, String, Map or Object[].
     */
    public static Object[] toArray(ReadableArray readableArray) {
        Object[] array = new Object[readableArray.size()];
        for (int i = 0; i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                case Null:
                    array[i] = null;
                    break;
                case Boolean:
                    array[i] = readableArray.getBoolean(i);
                    break;
                case Number:
                    // Numbers always come out as Double; for example, 3 becomes 3.0.
                    array[i] = readableArray.getDouble(i);
                    break;
                case String:
                    array[i] = readableArray.getString(i);
                    break;
                case Map:
                    array[i] = MapUtil.toMap(readableArray.getMap(i));
                    break;
                case Array:
                    array[i] = toArray(readableArray.getArray(i));
                    break;
            }
        }
        return array;
    }

    /**
     * Values of any unlisted type are skipped, as in MapUtil.toWritableMap.
     */
    public static WritableArray toWritableArray(Object[] array) {
        WritableArray writableArray = Arguments.createArray();
        for (Object value : array) {
            // Null is checked first, because the later getClass call would throw on it.
            if (value == null) {
                writableArray.pushNull();
            } else if (value instanceof Boolean) {
                writableArray.pushBoolean((Boolean) value);
            } else if (value instanceof Double) {
                writableArray.pushDouble((Double) value);
            } else if (value instanceof Long) {
                // A Long is widened to double, which loses precision above 2^53.
                writableArray.pushDouble((Long) value);
            } else if (value instanceof Float) {
                writableArray.pushDouble((Float) value);
            } else if (value instanceof Integer) {
                // Only an Integer keeps an int push; every other number type goes in as a double.
                writableArray.pushInt((Integer) value);
            } else if (value instanceof String) {
                writableArray.pushString((String) value);
            } else if (value instanceof Map) {
                // The cast assumes string keys; MapUtil converts the values.
                writableArray.pushMap(MapUtil.toWritableMap((Map<String, Object>) value));
            } else if (value.getClass().isArray()) {
                writableArray.pushArray(toWritableArray((Object[]) value));
            } else if (value instanceof List) {
                // A List is copied to an array and then converted like one.
                writableArray.pushArray(toWritableArray(((List) value).toArray()));
            }
        }
        return writableArray;
    }
}
