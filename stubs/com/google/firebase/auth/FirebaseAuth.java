package com.google.firebase.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain stand-in of the Firebase sign-in service, which is not rebuilt here. It keeps one
 * signed-in user in memory. signInWithCustomToken signs in the user the token names (the "uid"
 * claim of a JWT's payload, or else the token string itself) and checks no signature; an empty
 * token fails. signOut forgets the user. Auth state listeners are told of each sign-in and
 * sign-out at once, on the calling thread. The Tasks returned are completed through a
 * TaskCompletionSource, so their listeners run on the main thread.
 */
public final class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final List<AuthStateListener> authStateListeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * Null while no user is signed in.
     */
    @Nullable
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String uid = uidOf(token);
        if (uid == null) {
            source.setException(new IllegalArgumentException("The custom token is empty or names no uid"));
            return source.getTask();
        }
        FirebaseUser user = new FirebaseUser(uid);
        currentUser = user;
        notifyAuthStateListeners();
        source.setResult(new AuthResult(user));
        return source.getTask();
    }

    public void signOut() {
        currentUser = null;
        notifyAuthStateListeners();
    }

    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        authStateListeners.add(listener);
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        authStateListeners.remove(listener);
    }

    /**
     * The signed-in user's ID token; fails while no user is signed in.
     */
    public Task<GetTokenResult> getAccessToken(boolean forceRefresh) {
        FirebaseUser user = currentUser;
        if (user == null) {
            TaskCompletionSource<GetTokenResult> source = new TaskCompletionSource<>();
            source.setException(new IllegalStateException("No user is signed in"));
            return source.getTask();
        }
        return user.getIdToken(forceRefresh);
    }

    private void notifyAuthStateListeners() {
        for (AuthStateListener listener : authStateListeners) {
            listener.onAuthStateChanged(this);
        }
    }

    /**
     * The uid a custom token names: the "uid" claim when the token is a JWT (three parts joined by
     * dots, the middle one base64url JSON), else the token itself. Null for a null or empty token
     * and for a JWT without a uid.
     */
    private static String uidOf(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        String[] parts = token.split("\\.", -1);
        if (parts.length != 3) {
            return token;
        }
        try {
            String payload = new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8);
            String uid = new JSONObject(payload).optString("uid");
            return uid.isEmpty() ? null : uid;
        } catch (IllegalArgumentException | JSONException e) {
            return token;
        }
    }
}
