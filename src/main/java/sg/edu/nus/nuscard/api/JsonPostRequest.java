/*
 * A Volley JSON request that sends a JSON content type and HTTP Basic credentials, built the same
 * way as in BasicAuthJsonRequest; postJson sends through it.
 */
package sg.edu.nus.nuscard.api;

import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class JsonPostRequest extends com.android.volley.toolbox.JsonObjectRequest {

    JsonPostRequest(int method, String url, JSONObject jsonRequest, com.android.volley.Response.Listener<JSONObject> listener, com.android.volley.Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap headers = new HashMap();
        headers.put("Content-Type", "application/json");
        // The credentials are joined as user:password and Base64-encoded without line wrapping, as
        // the Basic scheme needs.
        String authorization = "Basic " + Base64.encodeToString(String.format("%s:%s", "YOUR_API_USER", "YOUR_API_PASSWORD").getBytes(), Base64.NO_WRAP);
        headers.put("Authorization", authorization);
        return headers;
    }
}
