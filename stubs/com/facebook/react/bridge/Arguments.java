/*
 * Plain stand-in of React Native, the host that loads this project's modules and does not run here:
 * only the members this project calls, so the modules can run under a test or the example.
 */
package com.facebook.react.bridge;

/** Makes the maps and arrays that native code hands to JavaScript; here they are plain Java ones. */
public class Arguments {

    public static WritableMap createMap() {
        return new JavaMap();
    }

    public static WritableArray createArray() {
        return new JavaArray();
    }

    static ReadableType typeOf(Object value) {
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof String) {
            return ReadableType.String;
        } else if (value instanceof ReadableMap) {
            return ReadableType.Map;
        } else if (value instanceof ReadableArray) {
            return ReadableType.Array;
        }
        throw new IllegalArgumentException("not a JavaScript value: " + value.getClass());
    }

    /** A nested map or array as plain Java collections, the rest as it is. */
    static Object toJava(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        } else if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }
}
