/*
 * Applies the final visibility when a fade animation ends: VISIBLE after fading in, and GONE after
 * fading out so that a hidden view stops taking layout space.
 */
package sg.edu.nus.nuscard.api;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FadeVisibilityListener extends AnimatorListenerAdapter {
    final View view;
    final boolean visible;

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    FadeVisibilityListener(View view, boolean visible) {
        this.view = view;
        this.visible = visible;
    }
}
