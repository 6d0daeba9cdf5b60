/*
 * Counts down a coupon's validity on the fragment's counter label, showing whole seconds left on
 * each tick. On finish it shows "Expired!" and hides the two animated shapes.
 */
package sg.edu.nus.nuscard.fragments;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

class ExpiryCountdownTimer extends CountDownTimer {
    final DiningCouponFragment fragment;
    final ImageView firstShape;
    final ImageView secondShape;

    ExpiryCountdownTimer(DiningCouponFragment fragment, long millisInFuture, long countDownInterval, ImageView firstShape, ImageView secondShape) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
        this.firstShape = firstShape;
        this.secondShape = secondShape;
    }

    @Override
    public void onFinish() {
        fragment.counterText.setText("Expired!");
        cancel();
        firstShape.setVisibility(View.GONE);
        secondShape.setVisibility(View.GONE);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The timer stops itself when the fragment has no counter label to write to.
        if (fragment.counterText != null) {
            fragment.counterText.setText((millisUntilFinished / 1000) + "s");
        } else {
            cancel();
        }

    }
}
