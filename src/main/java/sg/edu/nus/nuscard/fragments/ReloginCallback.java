/*
 * Handles a scan result for a re-login: on failure it shows the card cached for the given login
 * id, on success it passes the card JSON to the listener's onOpenUrl.
 */
package sg.edu.nus.nuscard.fragments;

import org.json.JSONObject;

import sg.edu.nus.nuscard.api.QrCodeHelper;
import sg.edu.nus.nuscard.api.VcardSubmitter;

class ReloginCallback implements VcardSubmitter.ScanCallback {
    final NusCardFragment fragment;
    final String loginId;

    ReloginCallback(NusCardFragment fragment, String loginId) {
        this.fragment = fragment;
        this.loginId = loginId;
    }

    @Override
    public void onError(String message) {
        QrCodeHelper.setVisibleAnimated(false, fragment.progressView);
        fragment.showCachedCardFor(loginId);
    }

    @Override
    public void onSuccess(JSONObject card) {
        QrCodeHelper.setVisibleAnimated(false, fragment.progressView);
        fragment.listener.onOpenUrl(card);
    }
}
