/*
 * Runs when the login form's fade animation ends and sets the form's final visibility to match the
 * alpha it faded to: gone when hide is true, visible otherwise.
 */
package sg.edu.nus.nuscard.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FormVisibilityAnimatorListener extends AnimatorListenerAdapter {
    final LoginFragment loginFragment;
    final boolean hide;

    FormVisibilityAnimatorListener(LoginFragment loginFragment, boolean hide) {
        this.loginFragment = loginFragment;
        this.hide = hide;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        loginFragment.formView.setVisibility(hide ? View.GONE : View.VISIBLE);
    }
}
