package com.google.firebase.auth;

/**
 * Plain stand-in of the result of a Firebase sign-in: the user signed in.
 */
public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
