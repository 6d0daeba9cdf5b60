/*
 * Forwards the progress view's new visibility and animation time to
 * LoginFragment.animateFormVisibility after a failed login, so the form returns as progress hides.
 */
package sg.edu.nus.nuscard.fragments;

import sg.edu.nus.nuscard.api.QrCodeHelper;

class HideProgressOnErrorListener implements QrCodeHelper.VisibilityAnimationCallback {
    final LoginFragment loginFragment;

    HideProgressOnErrorListener(LoginFragment loginFragment) {

        this.loginFragment = loginFragment;
    }

    @Override
    public void onVisibilityChanged(boolean visible, int shortAnimTime) {
        loginFragment.animateFormVisibility(visible, shortAnimTime);
    }
}
