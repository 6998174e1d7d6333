package com.google.firebase.auth;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Plain stand-in of a signed-in Firebase user: its uid and an ID token for it. The token is an
 * unsigned JWT whose payload is {"uid": uid}, so signing in with it as a custom token gives the
 * same user.
 */
public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        TaskCompletionSource<GetTokenResult> source = new TaskCompletionSource<>();
        source.setResult(new GetTokenResult(encode("{\"alg\":\"none\",\"typ\":\"JWT\"}")
                + "." + encode("{\"uid\":" + JSONObject.quote(uid) + "}") + "."));
        return source.getTask();
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
