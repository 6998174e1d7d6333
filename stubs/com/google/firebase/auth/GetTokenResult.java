package com.google.firebase.auth;

/**
 * Plain stand-in of the result of a Firebase ID token request: the token string.
 */
public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
