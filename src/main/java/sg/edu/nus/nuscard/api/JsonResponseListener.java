/*
 * Routes a parsed JSON response to one ApiResultCallback method by its trimmed "code" field:
 * "00000" goes to onSuccess, "10007" goes to onExpired with the code and "msg", and any other code
 * goes to onAlternateSuccess. A missing "code", or a missing "msg" on the expired path, raises
 * JSONException, which is logged and reported through onFailure with an empty code.
 */
package sg.edu.nus.nuscard.api;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

class JsonResponseListener implements Response.Listener<JSONObject> {
    final ApiClient.ApiResultCallback callback;

    JsonResponseListener(ApiClient.ApiResultCallback apiResultCallback) {
        this.callback = apiResultCallback;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            if (response.getString("code").trim().equals("00000")) {
                this.callback.onSuccess(response);
            } else if (response.getString("code").trim().equals("10007")) {
                String message = response.getString("msg");
                String code = response.getString("code");
                Log.e(ApiClient.TAG, message);
                this.callback.onExpired(code, message);
            } else {
                this.callback.onAlternateSuccess(response);
            }
        } catch (JSONException e) {
            Log.e(ApiClient.TAG, e.getMessage(), e);
            Log.e(ApiClient.TAG, "ResponseBody = " + response);
            this.callback.onFailure("", e.getMessage());
        }
    }
}
