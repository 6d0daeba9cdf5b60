/*
 * Persists a scan list's adapter events. A removal deletes the matching entry and an add stores
 * the entry again. Each call opens a new ScanCardStore keyed by the fragment's groupId as it
 * stands at call time, and the insert position is not passed to the store.
 */
package sg.edu.nus.nuscard.fragments;

import sg.edu.nus.nuscard.adapter.ScanCardAdapter;
import sg.edu.nus.nuscard.model.ScanEntry;
import sg.edu.nus.nuscard.storage.ScanCardStore;

class ScanListDeleteListener implements ScanCardAdapter.ScanCardListener {
    final ScanListFragment fragment;

    ScanListDeleteListener(ScanListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemRemoved(ScanEntry entry) {
        ScanCardStore store = new ScanCardStore(fragment.getActivity(), fragment.groupId);
        store.removeMatchingScanCard(entry);
    }

    @Override
    public void onItemAdded(ScanEntry entry, int position) {
        ScanCardStore store = new ScanCardStore(fragment.getActivity(), fragment.groupId);
        store.addScanCard(entry);
    }
}
