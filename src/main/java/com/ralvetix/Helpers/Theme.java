package com.ralvetix.Helpers;

import android.graphics.Color;
import android.util.Log;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The look JavaScript hands to initialize: the notification colour, the uris of the music and doc
 * icons, and the app's version data sent with upload API requests.
 */
public class Theme {
    private static final String TAG = "Theme";
    private static final Theme INSTANCE = new Theme();

    private int color;
    private String musicIcon;
    private String docIcon;
    private JSONObject versionData;

    private Theme() {
    }

    public static Theme getInstance() {
        return INSTANCE;
    }

    /**
     * Reads "color" (a colour string such as "#7A27A8"), "musicIcon", "docIcon" and "versionData"
     * (an object). Keys that are absent leave their value as it was.
     */
    public synchronized void createData(ReadableMap data) {
        if (data == null) {
            return;
        }
        try {
            if (data.hasKey("color") && data.getType("color") == ReadableType.String) {
                color = Color.parseColor(data.getString("color"));
            }
            if (data.hasKey("musicIcon")) {
                musicIcon = data.getString("musicIcon");
            }
            if (data.hasKey("docIcon")) {
                docIcon = data.getString("docIcon");
            }
            if (data.hasKey("versionData") && data.getType("versionData") == ReadableType.Map) {
                versionData = MapUtil.toJSONObject(data.getMap("versionData"));
            }
        } catch (IllegalArgumentException | JSONException e) {
            Log.d(TAG, "createData: " + e);
        }
    }

    public int getColor() {
        return color;
    }

    public String getMusicIcon() {
        return musicIcon;
    }

    public String getDocIcon() {
        return docIcon;
    }

    public JSONObject getVersionData() {
        return versionData;
    }
}
