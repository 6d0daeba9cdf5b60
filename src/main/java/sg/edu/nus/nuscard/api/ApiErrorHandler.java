/*
 * Turns a Volley error into a single onFailure call with an empty code. It uses the error's own
 * message when there is one, and otherwise the JSON body the server returned.
 */
package sg.edu.nus.nuscard.api;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

class ApiErrorHandler implements com.android.volley.Response.ErrorListener {
    final ApiClient.ApiResponseCallback callback;

    ApiErrorHandler(ApiClient.ApiResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        String errorMessage;
        if (error.getMessage() != null) {
            Log.e(ApiClient.TAG, "fail: " + error.getMessage(), error);
            errorMessage = error.getMessage();
        } else {
            com.android.volley.NetworkResponse networkResponse = error.networkResponse;
            errorMessage = "";
            // errors such as timeouts carry no response
            if (networkResponse != null) {
                try {
                    // Decodes the body with the charset named in the response headers, falling
                    // back to UTF-8, then re-serializes it as JSON. A body that is not a JSON
                    // object leaves the message empty.
                    errorMessage = new JSONObject(new String(networkResponse.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"))).toString();
                    Log.e(ApiClient.TAG, errorMessage);
                } catch (UnsupportedEncodingException e) {
                    Log.e(ApiClient.TAG, e.getMessage(), e);
                    errorMessage = "";
                } catch (JSONException e2) {
                    Log.e(ApiClient.TAG, e2.getMessage(), e2);
                    errorMessage = "";
                }
            }
        }
        // onError of the callback is never reached from this handler.
        this.callback.onFailure("", errorMessage);
    }
}
