package sg.edu.nus.nuscard.api;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes a decoded response to the callback by its trimmed "code" field.
 */
class JsonResponseListener implements Response.Listener<JSONObject> {
    final ApiClient.ApiResultCallback callback;

    JsonResponseListener(ApiClient.ApiResultCallback apiResultCallback) {
        this.callback = apiResultCallback;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // "00000" goes to onSuccess. "10007" goes to onExpired with the code and "msg". Any
            // other code goes to onAlternateSuccess.
            if (response.getString("code").trim().equals("00000")) {
                this.callback.onSuccess(response);
            } else if (response.getString("code").trim().equals("10007")) {
                String str = "msg";
                String message = response.getString(str);
                String str2 = "code";
                String code = response.getString(str2);
                String str32 = ApiClient.TAG;
                String message2 = message;
                Log.e(str32, message2);
                this.callback.onExpired(code, message);
            } else {
                this.callback.onAlternateSuccess(response);
            }
        } catch (JSONException e) {
            // A missing "code", or a missing "msg" on 10007, ends up here. It is reported through
            // onFailure with an empty code.
            String str4 = ApiClient.TAG;
            JSONException jSONException = e;
            String message3 = jSONException.getMessage();
            Log.e(str4, message3, jSONException);
            String str42 = ApiClient.TAG;
            String str5 = "ResponseBody = ";
            StringBuilder sb5 = (sb5 = new StringBuilder());
            String str6 = sb5.append(str5).append(response).toString();
            Log.e(str42, str6);
            ApiClient.ApiResultCallback apiResultCallback = this.callback;
            String str7 = "";
            String message4 = e.getMessage();
            apiResultCallback.onFailure(str7, message4);
        }
    }
}
