/*
 * Robolectric tests for MapUtil and ArrayUtil, which convert between React Native bridge maps and
 * arrays, JSONObject, and plain Java maps and arrays. The first test goes from bridge and JSON
 * values to JSON and Java values; the second goes from Java values to writable bridge values and
 * ends with a round trip through ArrayUtil. Both show numbers turning into doubles whenever they
 * pass through the bridge types, and how each direction treats null.
 */
package com.ralvetix.Helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapUtilTest {

    /**
     * Builds a bridge map holding a string, an int, a null and a mixed array with a nested map; a
     * fresh copy is built for each conversion.
     */
    private static WritableMap javaScriptObject() {
        WritableArray tags = Arguments.createArray();
        tags.pushString("a");
        tags.pushInt(2);
        tags.pushNull();
        WritableMap inner = Arguments.createMap();
        inner.putBoolean("ok", true);
        tags.pushMap(inner);
        WritableMap map = Arguments.createMap();
        map.putString("name", "x");
        map.putInt("count", 3);
        map.putNull("gone");
        map.putArray("tags", tags);
        return map;
    }

    @Test
    public void readableMapsAndArraysBecomeJsonAndJavaValues() throws Exception {
        JSONObject json = MapUtil.toJSONObject(javaScriptObject());
        assertEquals("x", json.getString("name"));
        // The bridge's int 3 comes back as the double 3.0 in the JSON.
        assertEquals(3.0, json.get("count"));
        // A null map entry is dropped from the JSON object, while a null inside an array stays as
        // JSON null.
        assertFalse(json.has("gone"));
        JSONArray tags = json.getJSONArray("tags");
        assertEquals(2.0, tags.get(1));
        assertTrue(tags.isNull(2));
        assertTrue(tags.getJSONObject(3).getBoolean("ok"));

        Map<String, Object> map = MapUtil.toMap(javaScriptObject());
        Object[] array = (Object[]) map.get("tags");
        // Bridge arrays become Java arrays, not lists, and their numbers are doubles here as well.
        assertEquals(Arrays.asList("a", 2.0, null), Arrays.asList(array).subList(0, 3));
        assertEquals(true, ((Map<?, ?>) array[3]).get("ok"));

        Map<String, Object> fromJson = MapUtil.toMap(new JSONObject("{\"list\":[1,{\"k\":\"v\"}],\"o\":{\"n\":null}}"));
        Object[] list = (Object[]) fromJson.get("list");
        // Numbers parsed from JSON keep their parsed type, so 1 stays an Integer, and JSON null
        // stays JSONObject.NULL rather than becoming a Java null.
        assertEquals(1, list[0]);
        assertEquals("v", ((Map<?, ?>) list[1]).get("k"));
        assertEquals(JSONObject.NULL, ((Map<?, ?>) fromJson.get("o")).get("n"));
    }

    @Test
    public void javaValuesBecomeWritableMapsAndArrays() {
        Map<String, Object> nested = new HashMap<>();
        nested.put("n", 5L);
        Map<String, Object> map = new HashMap<>();
        map.put("when", new Date(1500));
        map.put("list", new ArrayList<>(Arrays.asList("a", 1, nested)));
        map.put("array", new Object[]{true, 2.5f});
        map.put("none", null);

        ReadableMap result = MapUtil.toWritableMap(map);

        // toWritableMap empties the source map as it converts it.
        assertTrue(map.isEmpty());
        // Date(1500) is 1500 ms, so it becomes 1 in _seconds and the remaining 500 ms as
        // 500,000,000 in _nanoseconds.
        assertEquals(1, result.getMap("when").getDouble("_seconds"), 0);
        assertEquals(500000000, result.getMap("when").getDouble("_nanoseconds"), 0);
        assertEquals("a", result.getArray("list").getString(0));
        assertEquals(1, result.getArray("list").getInt(1));
        // The nested Long 5 comes out as a double, and lists and Java arrays both become bridge
        // arrays.
        assertEquals(5, result.getArray("list").getMap(2).getDouble("n"), 0);
        assertTrue(result.getArray("array").getBoolean(0));
        assertEquals(2.5, result.getArray("array").getDouble(1), 0);
        assertTrue(result.isNull("none"));

        Object[] back = ArrayUtil.toArray(ArrayUtil.toWritableArray(new Object[]{"s", 4, null}));
        // Through a writable array and back, the int 4 becomes 4.0, while the string and null are
        // unchanged.
        assertArrayEquals(new Object[]{"s", 4.0, null}, back);
    }
}
