/*
 * Converts between React Native bridge maps, org.json objects and plain Java maps. Each method
 * recurses into nested maps and hands arrays to ArrayUtil. Each method walks the keys once and
 * chooses a conversion by the value's type. Bridge numbers always come out as doubles, so a value
 * read by toMap(ReadableMap) and passed back through toWritableMap stays a double rather than
 * returning to an int.
 */
package com.ralvetix.Helpers;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.google.firebase.Timestamp;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapUtil {

    public static JSONObject toJSONObject(ReadableMap readableMap) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = readableMap.getType(key);
            switch (type) {
                case Null:
                    jsonObject.put(key, null);
                    break;
                case Boolean:
                    jsonObject.put(key, readableMap.getBoolean(key));
                    break;
                // The bridge gives no integer type here, so 3 is stored as 3.0.
                case Number:
                    jsonObject.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    jsonObject.put(key, readableMap.getString(key));
                    break;
                case Map:
                    jsonObject.put(key, toJSONObject(readableMap.getMap(key)));
                    break;
                case Array:
                    jsonObject.put(key, ArrayUtil.toJSONArray(readableMap.getArray(key)));
                    break;
            }
        }
        return jsonObject;
    }

    public static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> result = new HashMap<>();
        Iterator<String> keysItr = jsonObject.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            // get returns JSONObject.NULL as a sentinel object, and it is kept as is rather than
            // turned into Java null.
            Object value = jsonObject.get(key);
            // Nested objects are converted first, so nested objects in the result are Maps rather
            // than JSONObjects.
            if (value instanceof JSONObject)
                value = toMap((JSONObject) value);
            if (value instanceof JSONArray)
                value = ArrayUtil.toArray((JSONArray) value);
            result.put(key, value);
        }
        return result;
    }

    /**
     * Uses the same type dispatch as toJSONObject, but builds a HashMap and uses ArrayUtil.toArray
     * for arrays.
     */
    public static Map<String, Object> toMap(final ReadableMap readableMap) {
        Map<String, Object> bundle = new HashMap<>();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = readableMap.getType(key);
            switch (type) {
                case Null:
                    bundle.put(key, null);
                    break;
                case Boolean:
                    bundle.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    bundle.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    bundle.put(key, readableMap.getString(key));
                    break;
                case Map:
                    bundle.put(key, toMap(readableMap.getMap(key)));
                    break;
                case Array:
                    bundle.put(key, ArrayUtil.toArray(readableMap.getArray(key)));
                    break;
            }
        }
        return bundle;
    }

    /**
     * A null map gives an empty WritableMap. Long and Float are widened to double, while Integer
     * keeps putInt. Values of any type not listed are left out of the result. Each entry is
     * removed from the passed map once handled, so the caller's map is empty when this returns.
     */
    public static WritableMap toWritableMap(Map<String, Object> map) {
        WritableMap writableMap = Arguments.createMap();

        if (map == null) {
            return writableMap;
        }

        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry pair = (Map.Entry) iterator.next();
            Object value = pair.getValue();

            // Null values are written as explicit nulls, so the key still appears in the result.
            if (pair.getValue() == null) {
                writableMap.putNull((String)pair.getKey());
            } else {
                if (value instanceof Boolean) {
                    writableMap.putBoolean((String) pair.getKey(), (Boolean) value);
                } else if (value instanceof Double) {
                    writableMap.putDouble((String) pair.getKey(), (Double) value);
                } else if (value instanceof Long) {
                    writableMap.putDouble((String) pair.getKey(), (Long) value);
                } else if (value instanceof Float) {
                    writableMap.putDouble((String) pair.getKey(), (Float) value);
                } else if (value instanceof Integer) {
                    writableMap.putInt((String) pair.getKey(), (Integer) value);
                } else if (value instanceof String) {
                    writableMap.putString((String) pair.getKey(), (String) value);
                } else if (value instanceof Map) {
                    writableMap.putMap((String) pair.getKey(), toWritableMap((Map<String, Object>) value));
                } else if (value.getClass().isArray()) {
                    writableMap.putArray((String) pair.getKey(), ArrayUtil.toWritableArray((Object[]) value));
                } else if (value instanceof List) {
                    writableMap.putArray((String) pair.getKey(), ArrayUtil.toWritableArray(((List) value).toArray()));
                } else if (value instanceof Date) {
                    Timestamp timestamp = new Timestamp((Date) value);
                    WritableMap dateMap = Arguments.createMap();
                    dateMap.putDouble("_seconds", timestamp.getSeconds());
                    dateMap.putDouble("_nanoseconds", timestamp.getNanoseconds());
                    writableMap.putMap((String) pair.getKey(), dateMap);
                }
            }
            // Removal goes through the iterator, which is the way to delete from the map during
            // this loop without a ConcurrentModificationException.
            iterator.remove();
        }
        return writableMap;
    }
}
