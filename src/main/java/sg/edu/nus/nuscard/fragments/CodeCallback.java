/*
 * Receives a generated QR bitmap from CardManager, shows it in the fragment and starts a countdown
 * on it; a failure only shows the message as a long toast.
 */
package sg.edu.nus.nuscard.fragments;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import sg.edu.nus.nuscard.api.CardManager;

class CodeCallback implements CardManager.QrCallback {
    final NusCardFragment fragment;

    CodeCallback(NusCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onQrReady(Bitmap bitmap) {
        fragment.codeView.setImageBitmap(bitmap);
        fragment.codeLayout.setVisibility(View.VISIBLE);
        // Runs 31000 ms and ticks every 1000 ms, so the label starts near 30s and onFinish fires
        // after about 31 seconds.
        fragment.countDownTimer = new CodeCountdownTimer(this, 31000, 1000);
        fragment.countDownTimer.start();
    }

    @Override
    public void onQrError(String message) {
        Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_LONG).show();
    }
}
