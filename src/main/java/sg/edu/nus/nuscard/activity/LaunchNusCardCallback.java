/*
 * On a successful token exchange, opens NUSCardActivity with the whole response as a JSON string
 * under the "access_token" extra, then finishes TokenActivity. On error it logs and toasts the
 * message and leaves TokenActivity open.
 */
package sg.edu.nus.nuscard.activity;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

import sg.edu.nus.nuscard.api.AuthManager;

/**
 * LaunchNusCardCallback - Callback which opens the NUS Card activity with the received token.
 */
class LaunchNusCardCallback implements AuthManager.AuthCallback {

    final TokenActivity activity;

    LaunchNusCardCallback(TokenActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject response) {
        Intent intent = new Intent(activity, NUSCardActivity.class);
        intent.putExtra("access_token", response.toString());
        activity.startActivity(intent);
        // Finishing removes TokenActivity, so going back does not return to it.
        activity.finish();
    }

    @Override
    public void onError(String message) {
        Log.e(TokenActivity.TAG, message);
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
