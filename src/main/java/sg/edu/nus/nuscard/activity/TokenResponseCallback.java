/*
 * Takes the "access_token" string from a successful response and hands it to
 * TokenActivity.exchangeEToken. An error response is logged and shown as a toast.
 */
package sg.edu.nus.nuscard.activity;

import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import sg.edu.nus.nuscard.api.AuthManager;

/**
 * TokenResponseCallback - Passes the received access token on to the token activity.
 */
class TokenResponseCallback implements AuthManager.AuthCallback {

    final TokenActivity tokenActivity;

    TokenResponseCallback(TokenActivity tokenActivity)
    {
        this.tokenActivity = tokenActivity;
    }

    @Override
    public void onSuccess(JSONObject response) {
        String eToken;
        try {
            // getString throws JSONException when the key is missing, so a response without a
            // token is only logged and no exchange starts.
            eToken = response.getString("access_token");
            if(eToken != null)
            {
                tokenActivity.exchangeEToken(eToken);
            }
        } catch (JSONException e) {
            Log.e(TokenActivity.TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onError(String message) {
        Log.e(TokenActivity.TAG, message);
        Toast.makeText(tokenActivity, message, Toast.LENGTH_SHORT).show();
    }
}
