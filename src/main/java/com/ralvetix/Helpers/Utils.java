package com.ralvetix.Helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

/**
 * Helpers shared by the modules, services and jobs.
 */
public class Utils {
    private static final String TAG = "Utils";

    /**
     * The device's Android id, which stays the same for this app on this device.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }
}
