/*
 * Routes a parsed server reply by its "code" field: "00000" goes to onSuccess with the nested
 * data, "10007" goes to onError, and any other code goes to onFailure with the server's msg.
 */
package sg.edu.nus.nuscard.api;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class ApiSuccessHandler implements com.android.volley.Response.Listener<JSONObject> {
    final ApiClient.ApiResponseCallback callback;

    ApiSuccessHandler(ApiClient.ApiResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            if (response.getString("code").trim().equals("00000")) {
                // The data field holds JSON as a string, so it is parsed again into its own
                // object.
                callback.onSuccess(new JSONObject(response.getString("data")));
            } else if (response.getString("code").trim().equals("10007")) {
                String message = response.getString("msg");
                // The code is trimmed only for the comparison; the callback receives it exactly as
                // sent.
                String code = response.getString("code");
                Log.e(ApiClient.TAG, message);
                callback.onError(code, message);
            } else {
                String message = response.getString("msg");
                String code = response.getString("code");
                Log.e(ApiClient.TAG, message);
                callback.onFailure(code, message);
            }
        } catch (JSONException exception) {
            Log.e(ApiClient.TAG, exception.getMessage(), exception);
            Log.e(ApiClient.TAG, "ResponseBody = " + response);
            // A missing field or an unparsable data string lands here, reported with an empty
            // code.
            callback.onFailure("", exception.getMessage());
        }
    }
}
