/*
 * Counts down the lifetime of a shown code on the fragment's counter label, then marks the code
 * stale and asks the fragment to generate a new one.
 */
package sg.edu.nus.nuscard.fragments;

import android.os.CountDownTimer;

class CodeCountdownTimer extends CountDownTimer {
    final CodeCallback parent;

    CodeCountdownTimer(CodeCallback parent, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.parent = parent;
    }

    @Override
    public void onFinish() {
        parent.fragment.counterText.setText("please regenerate code!");
        cancel();
        parent.fragment.generateCardCode();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (parent.fragment.counterText != null) {
            // Whole seconds come from integer division, e.g. 15400 ms shows 15s.
            parent.fragment.counterText.setText(millisUntilFinished / 1000 + "s");
        } else {
            // A null label means the view is gone, so ticking stops here.
            cancel();
        }
    }
}
