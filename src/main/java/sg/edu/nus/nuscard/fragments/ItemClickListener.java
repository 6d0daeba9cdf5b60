/*
 * Ties one CardSummary to a view so that a click submits that card through the fragment that built
 * the listener.
 */
package sg.edu.nus.nuscard.fragments;

import android.view.View;

import sg.edu.nus.nuscard.model.CardSummary;

class ItemClickListener implements View.OnClickListener {
    final NusCardFragment fragment;
    final CardSummary item;

    ItemClickListener(NusCardFragment fragment, CardSummary item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        fragment.submitCard(item);
    }
}
