package com.google.firebase.firestore;

import android.support.annotation.NonNull;

import java.security.SecureRandom;

/**
 * Part of the small working replacement of Cloud Firestore (see FirebaseFirestore): a collection
 * of documents.
 */
public class CollectionReference {
    private static final String ID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    /**
     * A new document with a random id of 20 letters and digits.
     */
    @NonNull
    public DocumentReference document() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARACTERS.charAt(RANDOM.nextInt(ID_CHARACTERS.length())));
        }
        return document(id.toString());
    }

    @NonNull
    public DocumentReference document(@NonNull String documentPath) {
        return new DocumentReference(path + "/" + documentPath);
    }
}
