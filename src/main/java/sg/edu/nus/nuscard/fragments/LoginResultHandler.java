/*
 * Bridges AuthManager's login callback to LoginFragment: an error message goes to
 * handleLoginError, and a JSON response goes to handleLoginResponse.
 */
package sg.edu.nus.nuscard.fragments;

import org.json.JSONObject;

import sg.edu.nus.nuscard.api.AuthManager;

class LoginResultHandler implements AuthManager.AuthCallback {
    final LoginFragment loginFragment;

    LoginResultHandler(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void onError(String message) {
        loginFragment.handleLoginError(message);
    }

    @Override
    public void onSuccess(JSONObject response) {
        loginFragment.handleLoginResponse(response);
    }
}
