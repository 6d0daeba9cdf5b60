/*
 * Bridges a VcardSubmitter scan result back to the fragment that issued the request.
 */
package sg.edu.nus.nuscard.fragments;

import org.json.JSONObject;

import sg.edu.nus.nuscard.api.QrCodeHelper;
import sg.edu.nus.nuscard.api.VcardSubmitter;

/**
 * Hides the progress view, then forwards the outcome to the listener's onCardError or
 * onCardDataLoaded.
 */
class RequestCallback implements VcardSubmitter.ScanCallback {
    /**
     * The fragment's listener is dereferenced in both callbacks without a null check, so it must
     * be set before the request finishes.
     */
    final NusCardFragment fragment;

    RequestCallback(NusCardFragment fragment) {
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
