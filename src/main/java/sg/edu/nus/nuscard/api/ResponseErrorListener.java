/*
 * Turns a Volley error into a single onFailure call with an empty code. The error's own message is
 * used first. Only when that is null is the raw response body decoded with the charset from its
 * headers (UTF-8 by default) and parsed as JSON, and that JSON text becomes the message.
 */
package sg.edu.nus.nuscard.api;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseErrorListener implements Response.ErrorListener {
    final ApiClient.ApiResultCallback callback;

    ResponseErrorListener(ApiClient.ApiResultCallback apiResultCallback) {
        this.callback = apiResultCallback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String errorMessage = "";
        if (error.getMessage() != null) {
            Log.e(ApiClient.TAG, "fail: " + error.getMessage(), error);
            errorMessage = error.getMessage();
        } else if (error.networkResponse != null) {
            NetworkResponse response = error.networkResponse;
            try {
                String charset = HttpHeaderParser.parseCharset(response.headers, "utf-8");
                JSONObject jsonObject = new JSONObject(new String(response.data, charset));
                Log.e(ApiClient.TAG, jsonObject.toString());
                errorMessage = jsonObject.toString();
            } catch (UnsupportedEncodingException e) {
                Log.e(ApiClient.TAG, e.getMessage(), e);
            } catch (JSONException e) {
                Log.e(ApiClient.TAG, e.getMessage(), e);
            }
        }
        // Reached on every path, so the callback fires exactly once. If neither source yields
        // text, or decoding or JSON parsing fails, the message is an empty string.
        this.callback.onFailure("", errorMessage);
    }
}
