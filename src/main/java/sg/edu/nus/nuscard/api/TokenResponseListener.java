/*
 * Parses the raw body from the token endpoint into JSON for fetchOAuthToken's callback. A body
 * that is not a JSON object is logged under AuthManager's tag and reported through onError with
 * the parser's message.
 */
package sg.edu.nus.nuscard.api;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class TokenResponseListener implements com.android.volley.Response.Listener<String> {

    final AuthManager.AuthCallback callback;

    TokenResponseListener(AuthManager.AuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        // Logs only that a reply arrived, not its contents.
        Log.e("Response", "Token response received");
        JSONObject json;
        try {
            json = new JSONObject(response);
            callback.onSuccess(json);
        } catch (JSONException e) {
            Log.e(AuthManager.TAG, e.getMessage(), e);
            callback.onError(e.getMessage());
        }
    }
}
