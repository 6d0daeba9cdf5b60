/*
 * Starts LoginFragment.attemptLogin when the sign-in button is tapped; validation and the request
 * happen there.
 */
package sg.edu.nus.nuscard.fragments;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
    final LoginFragment loginFragment;

    LoginClickListener(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void onClick(View view) {
        loginFragment.attemptLogin();
    }
}
