/*
 * Routes CardManager card-data outcomes into the fragment: general errors go to showError, loaded
 * JSON goes to loadCardData, and a card error hides progress, shows a short toast and asks the
 * listener for the card page.
 */
package sg.edu.nus.nuscard.fragments;

import android.widget.Toast;

import org.json.JSONObject;

import sg.edu.nus.nuscard.api.CardManager;
import sg.edu.nus.nuscard.api.QrCodeHelper;

class ResultCallback implements CardManager.CardDataListener {
    final NusCardFragment fragment;

    ResultCallback(NusCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(String message) {
        fragment.showError(message);
    }

    @Override
    public void onSuccess(JSONObject card) {
        fragment.loadCardData(card);
    }

    @Override
    public void onCardError(String message) {
        QrCodeHelper.setVisibleAnimated(false, fragment.progressView);
        Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_SHORT).show();
        fragment.listener.onCardPageRequested();
    }
}
