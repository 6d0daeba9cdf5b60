package sg.edu.nus.nuscard.api;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class ApiSuccessHandler implements com.android.volley.Response.Listener<JSONObject> {
    final ApiClient.ApiResponseCallback callback;

    ApiSuccessHandler(ApiClient.ApiResponseCallback callback2) {
        callback = callback2;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            if (response.getString("code").trim().equals("00000")) {
                callback.onSuccess(new JSONObject(response.getString("data")));
            } else if (response.getString("code").trim().equals("10007")) {
                String string = response.getString("msg");
                String string2 = response.getString("code");
                Log.e(ApiClient.TAG, string);
                callback.onError(string2, string);
            } else {
                String string3 = response.getString("msg");
                String string4 = response.getString("code");
                Log.e(ApiClient.TAG, string3);
                callback.onFailure(string4, string3);
            }
        } catch (JSONException exception) {
            Log.e(ApiClient.TAG, exception.getMessage(), exception);
            Log.e(ApiClient.TAG, "ResponseBody = " + response);
            callback.onFailure("", exception.getMessage());
        }
    }
}
