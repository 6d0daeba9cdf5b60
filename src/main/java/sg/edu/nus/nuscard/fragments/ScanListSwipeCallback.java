package sg.edu.nus.nuscard.fragments;

import android.content.Context;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import sg.edu.nus.nuscard.model.ScanEntry;

class ScanListSwipeCallback extends SwipeDeleteCallback {
    final ScanListFragment fragment;

    ScanListSwipeCallback(ScanListFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        // get the removed item name to display it in snack bar
        int position = viewHolder.getAdapterPosition();
        // Read the entry before removeItem, because afterwards this index points at the next item.
        ScanEntry entry = fragment.cardAdapter.getItems().get(position);

        // backup of removed item for undo purpose
        // remove the item from recycler view
        fragment.cardAdapter.removeItem(position);

        // showing snack bar with Undo option
        Snackbar snackbar = Snackbar
                .make(fragment.snackbarContainer, "Item was removed from the list.", Snackbar.LENGTH_LONG);
        // The undo listener keeps both the entry and its old index so the same position can be
        // restored.
        snackbar.setAction("UNDO", new UndoCardListener(this, entry, position));
        snackbar.setActionTextColor(Color.YELLOW);
        snackbar.show();
    }
}
