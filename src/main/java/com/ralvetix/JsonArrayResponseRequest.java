package com.ralvetix;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

/**
 * Sends a JSON string as the body and answers the JSON array of the reply.
 */
public class JsonArrayResponseRequest extends JsonArrayRequest {
    public JsonArrayResponseRequest(int method, String url, String requestBody,
                                    Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }
}
