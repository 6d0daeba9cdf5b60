/*
 * Undo action for a swiped scan-list entry. It puts the saved entry back at its old index through
 * the fragment's adapter, then scrolls there so the restored row is visible.
 */
package sg.edu.nus.nuscard.fragments;

import android.view.View;

import sg.edu.nus.nuscard.model.ScanEntry;

class UndoCardListener implements View.OnClickListener {
    final ScanListSwipeCallback parent;
    final ScanEntry card;
    final int position;

    UndoCardListener(ScanListSwipeCallback parent, ScanEntry card, int position) {
        this.parent = parent;
        this.card = card;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The index is the one recorded when the swipe happened.
        parent.fragment.cardAdapter.addItem(card, position);
        parent.fragment.recyclerView.scrollToPosition(position);
    }
}
