package com.google.firebase.firestore;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.Timestamp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the small working replacement of Cloud Firestore (see FirebaseFirestore): one document.
 * set() writes it at once, on the calling thread, as a JSON object; FieldValue.serverTimestamp()
 * becomes the time of the write as {"_seconds": ..., "_nanoseconds": ...}. The Task it returns is
 * completed through a TaskCompletionSource, so its listeners run on the main thread.
 */
public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    @NonNull
    public Task<Void> set(@NonNull Map<String, Object> data) {
        TaskCompletionSource<Void> completion = new TaskCompletionSource<>();
        File file = new File(FirebaseFirestore.folder(), path + ".json");
        try {
            file.getParentFile().mkdirs();
            String json = toJson(data, new Timestamp(new Date())).toString();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            completion.setResult(null);
        } catch (IOException | JSONException e) {
            completion.setException(e);
        }
        return completion.getTask();
    }

    private static Object toJson(Object value, Timestamp now) throws JSONException {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.put(String.valueOf(entry.getKey()), toJson(entry.getValue(), now));
            }
            return object;
        }
        if (value == FieldValue.serverTimestamp()) {
            return new JSONObject().put("_seconds", now.getSeconds()).put("_nanoseconds", now.getNanoseconds());
        }
        return JSONObject.wrap(value);
    }
}
