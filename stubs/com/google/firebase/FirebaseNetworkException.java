package com.google.firebase;

/**
 * Plain stand-in of Firebase's network error: the exception a Firebase call fails with when the
 * network is down. The local stand-ins in stubs/ need no network, so none of them throws it; the
 * callers only check for this type.
 */
public class FirebaseNetworkException extends Exception {

    public FirebaseNetworkException(String message) {
        super(message);
    }
}
