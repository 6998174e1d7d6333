/*
 * Writes log lines as documents in the Firestore "user_logs" collection. Each document is tagged
 * with the device id, a module name, the signed-in user's uid and a server timestamp. getLogger
 * reads the device id once and fixes the default module, and log(String) uses that module.
 * log(String, String) builds the document through createData and writes it under a generated id.
 * Writes are not awaited, and failures only reach the local log.
 */
package com.ralvetix.Helpers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class Logger {
    private static final String LOG_COLLECTION = "user_logs";
    private static final String TAG = "Logger";
    private CollectionReference logsRef;
    private String module;
    private String deviceId;

    private Logger(@NotNull String module, @NotNull String deviceId) {
        this.module = module;
        this.deviceId = deviceId;

        logsRef = FirebaseFirestore.getInstance().collection(LOG_COLLECTION);
    }

    private String getUserId() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // Null when no user is signed in, which makes log drop the entry.
        return firebaseUser != null ? firebaseUser.getUid() : null;
    }

    public static Logger getLogger(@NotNull Context context, @NotNull String module) {
        String deviceUniqueId = Utils.getDeviceUniqueId(context);
        return new Logger(module, deviceUniqueId);
    }

    @NonNull
    private Map<String, Object> createData(@NotNull String firebaseUid, @NotNull String deviceId, @NotNull String module, @NotNull String log) {
        Map<String, Object> res = new HashMap<>();

        Map<String, Object> user = new HashMap<>();
        user.put("firebaseUid", firebaseUid);

        res.put("device", deviceId);
        // A placeholder that Firestore replaces with the server's time on write, so the stored
        // time does not come from the device clock.
        res.put("_createdOn", FieldValue.serverTimestamp());
        res.put("user", user);
        res.put("module", module);
        res.put("log", log);
        return res;
    }

    public void log(String log) {
        log(this.module, log);
    }

    public void log(String module, String log) {
        String userId = getUserId();
        // Any missing value drops the entry without a write or an error.
        if (userId == null || module == null || log == null || deviceId == null) {
            return;
        }

        logsRef.document().set(createData(userId, deviceId, module, log)).addOnFailureListener(e -> {
            Log.d(TAG, "onFailure: " + e.getMessage());
        });
    }
}
