package com.google.firebase.storage;

import java.io.File;

/**
 * Small working replacement of Firebase Storage, a server that can't be had here. Objects are
 * files in a local folder named by the system property "firebase.storage.dir" (default: the
 * folder firebase-storage under java.io.tmpdir), read at each upload: the object at path a/b is
 * the file {dir}/a/b, and its custom metadata the JSON object in {dir}/a/b.metadata.json.
 */
public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /**
     * The root of the storage.
     */
    public StorageReference getReference() {
        return new StorageReference("");
    }

    static File folder() {
        return new File(System.getProperty("firebase.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath()));
    }
}
