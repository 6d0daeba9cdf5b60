/*
 * Undo action for a swiped scan result. It puts the saved result back at its old index through the
 * fragment's resultAdapter, then scrolls there so the row is visible again.
 */
package sg.edu.nus.nuscard.fragments;

import android.view.View;

import sg.edu.nus.nuscard.model.ScanResult;

class UndoScanResultListener implements View.OnClickListener {
    final ScanResultSwipeCallback parent;
    final ScanResult card;
    final int position;

    UndoScanResultListener(ScanResultSwipeCallback parent, ScanResult card, int position) {
        this.parent = parent;
        this.card = card;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The index is the one recorded when the swipe happened.
        parent.fragment.resultAdapter.addItem(card, position);
        parent.fragment.resultRecyclerView.scrollToPosition(position);
    }
}
