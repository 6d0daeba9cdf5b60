package sg.edu.nus.nuscard.api;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns every Volley error into exactly one onFailure call with an empty code.
 */
class ResponseErrorListener implements Response.ErrorListener {
    final ApiClient.ApiResultCallback callback;

    ResponseErrorListener(ApiClient.ApiResultCallback apiResultCallback) {
        this.callback = apiResultCallback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String errorMessage = "";
        // The error's own message takes precedence. The response body is read only when there is
        // no message.
        if (error.getMessage() != null) {
            String str = ApiClient.TAG;
            String str2 = "fail: ";
            StringBuilder sb5 = (sb5 = new StringBuilder());
            StringBuilder sb32 = sb5.append(str2);
            String message = error.getMessage();
            String str4 = sb32.append(message).toString();
            Log.e(str, str4, error);
            errorMessage = error.getMessage();
        } else if (error.networkResponse != null) {
            NetworkResponse response = error.networkResponse;
            try {
                // The body is decoded with the header charset, defaulting to utf-8, and must parse
                // as a JSON object. If decoding or parsing fails, the message stays "".
                String charset = HttpHeaderParser.parseCharset(response.headers, "utf-8");
                String str5 = new String(response.data, charset);
                JSONObject jsonObject = new JSONObject(str5);
                String str6 = ApiClient.TAG;
                String jsonStr = jsonObject.toString();
                Log.e(str6, jsonStr);
                errorMessage = jsonObject.toString();
            } catch (UnsupportedEncodingException e) {
                String mError = ApiClient.TAG;
                String message2 = e.getMessage();
                Log.e(mError, message2, e);
            } catch (JSONException e2) {
                String mError2 = ApiClient.TAG;
                String message3 = e2.getMessage();
                Log.e(mError2, message3, e2);
            }
        }
        // Runs on every path, even when errorMessage is still empty.
        this.callback.onFailure("", errorMessage);
    }
}
