/*
 * Opens NUSCardActivity and finishes TokenActivity whatever the outcome. On success it passes the
 * whole response as a JSON string under "access_token". On error it only logs the message, and the
 * activity starts without that extra.
 */
package sg.edu.nus.nuscard.activity;

import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

import sg.edu.nus.nuscard.api.AuthManager;

/**
 * TokenFallbackCallback - Fallback callback; opens the NUS Card activity on success and on error.
 */
class TokenFallbackCallback implements AuthManager.AuthCallback {

    final TokenActivity activity;

    TokenFallbackCallback(TokenActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject response) {
        Intent intent = new Intent(activity, NUSCardActivity.class);
        intent.putExtra("access_token", response.toString());
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onError(String message) {
        Log.e(TokenActivity.TAG, message);
        // Unlike LaunchNusCardCallback, an error still moves on instead of staying on
        // TokenActivity.
        Intent intent = new Intent(activity, NUSCardActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
