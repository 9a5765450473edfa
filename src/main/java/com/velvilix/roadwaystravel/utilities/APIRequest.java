/*
 * Wraps Volley's JsonObjectRequest so that every call carries the headers from
 * AppUtils.getAuthorization. The shorter constructor sends no body, as for a GET.
 */
package com.velvilix.roadwaystravel.utilities;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * A JSON request to the operator's server, sent with the app's headers.
 */
public class APIRequest extends JsonObjectRequest {

    public APIRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, null, listener, errorListener);
    }

    public APIRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Replaces Volley's empty default headers with a new map on each call, so no header set is
        // shared between requests.
        return AppUtils.getAuthorization();
    }
}
