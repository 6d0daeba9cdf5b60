/*
 * Adapts ApiClient's response callback to an AuthManager.AuthCallback for the USSO token request:
 * success passes the JSON through, and both failure kinds become onError with the message only.
 */
package sg.edu.nus.nuscard.api;

import org.json.JSONObject;

class UssoTokenCallback implements ApiClient.ApiResponseCallback {

    final AuthManager.AuthCallback callback;

    UssoTokenCallback(AuthManager.AuthCallback callback) {
        this.callback = callback;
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
        callback.onError(message);
    }
}
