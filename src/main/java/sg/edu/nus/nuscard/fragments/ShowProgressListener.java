/*
 * Forwards the progress view's visibility change to LoginFragment.animateFormVisibility when a
 * login starts, so the login form hides while progress shows.
 */
package sg.edu.nus.nuscard.fragments;

import sg.edu.nus.nuscard.api.QrCodeHelper;

class ShowProgressListener implements QrCodeHelper.VisibilityAnimationCallback {
    final LoginFragment loginFragment;

    ShowProgressListener(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void onVisibilityChanged(boolean visible, int shortAnimTime) {

        loginFragment.animateFormVisibility(visible, shortAnimTime);
    }
}
