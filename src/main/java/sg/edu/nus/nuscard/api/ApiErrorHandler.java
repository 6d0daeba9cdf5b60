package sg.edu.nus.nuscard.api;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

class ApiErrorHandler implements com.android.volley.Response.ErrorListener {
    final ApiClient.ApiResponseCallback callback;

    ApiErrorHandler(ApiClient.ApiResponseCallback callback2) {
        this.callback = callback2;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        String str3;
        if (error.getMessage() != null) {
            Log.e(ApiClient.TAG, "fail: " + error.getMessage(), error);
            str3 = error.getMessage();
        } else {
            com.android.volley.NetworkResponse networkResponse = error.networkResponse;
            str3 = "";
            // errors such as timeouts carry no response
            if (networkResponse != null) {
                try {
                    str3 = new JSONObject(new String(networkResponse.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"))).toString();
                    Log.e(ApiClient.TAG, str3);
                } catch (UnsupportedEncodingException e) {
                    Log.e(ApiClient.TAG, e.getMessage(), e);
                    str3 = "";
                } catch (JSONException e2) {
                    Log.e(ApiClient.TAG, e2.getMessage(), e2);
                    str3 = "";
                }
            }
        }
        this.callback.onFailure("", str3);
    }
}
