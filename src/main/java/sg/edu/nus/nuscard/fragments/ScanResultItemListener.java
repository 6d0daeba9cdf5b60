/*
 * Connects ResultAdapter events to storage and to the host. Removals delete by scan id and adds
 * store the result again, each through a new ScanResultStore. Clicks choose a host callback by
 * card type. The fragment's listener must be attached when a click arrives.
 */
package sg.edu.nus.nuscard.fragments;

import sg.edu.nus.nuscard.adapter.ResultAdapter;
import sg.edu.nus.nuscard.model.ScanDetails;
import sg.edu.nus.nuscard.model.ScanResult;
import sg.edu.nus.nuscard.storage.ScanResultStore;

class ScanResultItemListener implements ResultAdapter.ResultListener {
    final ScanResultFragment fragment;

    ScanResultItemListener(ScanResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemRemoved(ScanResult result) {
        // Deletion uses the scan id, so it removes the stored result with that id.
        String scanId = result.getScanId();
        ScanResultStore cardStore = new ScanResultStore(fragment.getActivity());
        cardStore.removeResultById(scanId);
    }

    @Override
    public void onItemAdded(ScanResult result, int position) {
        ScanResultStore cardStore = new ScanResultStore(fragment.getActivity());
        // Stores the whole result again; the position is not passed to the store.
        cardStore.addResult(result);
    }

    @Override
    public void onItemClicked(ScanResult item) {
        // trim() tolerates padding around the type, but the match is case-sensitive, and a null
        // card type throws; for example " DINING_SYSTEM " still opens the dining view.
        if(item.getCardType().trim().equals("DINING_SYSTEM")) {
            ScanDetails details = item.getDetails();
            fragment.listener.onDiningCardOpened(details, item);
        } else {
            fragment.listener.onCardOpened(item);
        }
    }
}
