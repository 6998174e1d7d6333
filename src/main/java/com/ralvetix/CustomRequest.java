package com.ralvetix;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Sends a JSON string as the body and answers the JSON object of the reply.
 */
public class CustomRequest extends JsonObjectRequest {
    public CustomRequest(int method, String url, String requestBody,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }
}
