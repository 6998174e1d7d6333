package com.google.firebase.firestore;

import android.support.annotation.NonNull;

import java.io.File;

/**
 * Small working replacement of Cloud Firestore, a server that can't be had here. Each document is
 * a JSON file {dir}/{collection}/{id}.json in a local folder named by the system property
 * "firebase.firestore.dir" (default: the folder firebase-firestore under java.io.tmpdir), read at
 * each write.
 */
public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private FirebaseFirestore() {
    }

    @NonNull
    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    static File folder() {
        return new File(System.getProperty("firebase.firestore.dir",
                new File(System.getProperty("java.io.tmpdir"), "firebase-firestore").getPath()));
    }
}
