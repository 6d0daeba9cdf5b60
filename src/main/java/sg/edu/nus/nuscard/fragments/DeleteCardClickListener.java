/*
 * Deletes one stored scan result by the id captured when the detail page was built, then notifies
 * the host through the fragment's listener via onListCleared.
 */
package sg.edu.nus.nuscard.fragments;

import android.view.View;

import sg.edu.nus.nuscard.storage.ScanResultStore;

class DeleteCardClickListener implements View.OnClickListener {
    final ScanResultFragment fragment;
    final String scanId;

    DeleteCardClickListener(ScanResultFragment fragment, String scanId) {
        this.fragment = fragment;
        this.scanId = scanId;
    }

    @Override
    public void onClick(View view) {
        // A new store is opened on each click from the fragment's current activity.
        ScanResultStore cardStore = new ScanResultStore(fragment.getActivity());
        cardStore.removeResultById(scanId);
        fragment.listener.onListCleared();
    }
}
