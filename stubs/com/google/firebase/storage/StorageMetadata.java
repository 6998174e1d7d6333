package com.google.firebase.storage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Part of the small working replacement of Firebase Storage (see FirebaseStorage): an object's
 * custom metadata, key to value. An upload writes it beside the object as a JSON object.
 */
public class StorageMetadata {
    final Map<String, String> customMetadata;

    private StorageMetadata(Map<String, String> customMetadata) {
        this.customMetadata = customMetadata;
    }

    @Nullable
    public String getCustomMetadata(@NonNull String key) {
        return customMetadata.get(key);
    }

    @NonNull
    public Set<String> getCustomMetadataKeys() {
        return customMetadata.keySet();
    }

    public static class Builder {
        private final Map<String, String> customMetadata = new LinkedHashMap<>();

        @NonNull
        public Builder setCustomMetadata(@NonNull String key, @Nullable String value) {
            customMetadata.put(key, value);
            return this;
        }

        @NonNull
        public StorageMetadata build() {
            return new StorageMetadata(new LinkedHashMap<>(customMetadata));
        }
    }
}
