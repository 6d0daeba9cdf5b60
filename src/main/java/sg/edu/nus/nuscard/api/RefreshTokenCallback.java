/*
 * Forwards refresh-token replies to an AuthCallback. A server-reported error also clears the
 * stored session and adds the log-in-again hint to the message.
 */
package sg.edu.nus.nuscard.api;

import android.content.Context;

import org.json.JSONObject;

import sg.edu.nus.nuscard.R;

class RefreshTokenCallback implements ApiClient.ApiResponseCallback {

    final AuthManager.AuthCallback callback;
    final Context context;

    RefreshTokenCallback(AuthManager.AuthCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onFailure(String code, String message) {
        callback.onError(message);
    }

    @Override
    public void onSuccess(JSONObject responseObject) {
        callback.onSuccess(responseObject);
    }

    @Override
    public void onError(String code, String message) {
        // The session is cleared before the callback runs, so a caller that reads LoginStore
        // inside onError already sees it cleared. For example, the message "expired" arrives as
        // "expired; " followed by the hint.
        AuthManager.clearSessionData(context);
        String errorMessage = message + "; " + context.getString(R.string.msg_login_with_userid_passwd);
        callback.onError(errorMessage);
    }
}
