/*
 * Handles the result of a biometric auth request for NUSCardActivity. On success it stores the
 * response as the session, hides the activity's progress view and confirms with a toast. On any
 * failure it hides progress, returns to the home fragment and shows the message.
 */
package sg.edu.nus.nuscard.activity;

import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

import sg.edu.nus.nuscard.R;
import sg.edu.nus.nuscard.api.AuthManager;
import sg.edu.nus.nuscard.api.QrCodeHelper;

/**
 * BiometricCallback - Callback to update biometric fingerprint token.
 */
class BiometricCallback implements AuthManager.AuthCallback {

    final NUSCardActivity activity;

    BiometricCallback(NUSCardActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject response) {
        try{
            // A throw here skips the success toast and goes to the catch block, which handles it
            // like an error response.
            AuthManager.updateSession(activity, response);
            QrCodeHelper.setVisibleAnimated(false, activity.progressView);
            Toast.makeText(activity.getApplicationContext(),
                    activity.getString(R.string.biometric_success), Toast.LENGTH_LONG).show();
        }catch(Exception ex)
        {
            QrCodeHelper.setVisibleAnimated(false, activity.progressView);
            activity.showHomeFragment();
            Log.e(NUSCardActivity.TAG, ex.getMessage(), ex);
            Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError(String error) {
        QrCodeHelper.setVisibleAnimated(false, activity.progressView);
        activity.showHomeFragment();
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
    }
}
