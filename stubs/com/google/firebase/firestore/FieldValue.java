package com.google.firebase.firestore;

import android.support.annotation.NonNull;

/**
 * Part of the small working replacement of Cloud Firestore (see FirebaseFirestore): a marker put
 * in a document's data in place of a value. Only serverTimestamp() is needed: the time of the
 * write.
 */
public final class FieldValue {
    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    @NonNull
    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
