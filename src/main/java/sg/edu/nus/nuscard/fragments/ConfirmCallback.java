/*
 * Handles a VcardSubmitter scan result by hiding the fragment's progress view and then passing
 * either the error message or the returned JSON to the fragment's listener.
 */
package sg.edu.nus.nuscard.fragments;

import org.json.JSONObject;

import sg.edu.nus.nuscard.api.QrCodeHelper;
import sg.edu.nus.nuscard.api.VcardSubmitter;

class ConfirmCallback implements VcardSubmitter.ScanCallback {
    final NusCardFragment fragment;

    ConfirmCallback(NusCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(String message) {
        QrCodeHelper.setVisibleAnimated(false, fragment.progressView);
        fragment.listener.onCardError(message);
    }

    @Override
    public void onSuccess(JSONObject data) {
        QrCodeHelper.setVisibleAnimated(false, fragment.progressView);
        fragment.listener.onCardDataLoaded(data);
    }
}
