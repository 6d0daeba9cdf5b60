package sg.edu.nus.nuscard.fragments;

import android.content.Context;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import sg.edu.nus.nuscard.model.ScanResult;

class ScanResultSwipeCallback extends SwipeDeleteCallback {
    final ScanResultFragment fragment;

    ScanResultSwipeCallback(ScanResultFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        // get the removed item name to display it in snack bar
        int position = viewHolder.getAdapterPosition();
        // Read the result before removeItem, because afterwards this index points at the next
        // item.
        ScanResult result = fragment.resultAdapter.getItems().get(position);

        // backup of removed item for undo purpose
        // remove the item from recycler view
        fragment.resultAdapter.removeItem(position);

        // showing snack bar with Undo option
        Snackbar snackbar = Snackbar
                .make(fragment.snackbarContainer, "Item was removed from the list.", Snackbar.LENGTH_LONG);
        // The undo listener keeps both the result and its old index so the same position can be
        // restored.
        snackbar.setAction("UNDO", new UndoScanResultListener(this, result, position));
        snackbar.setActionTextColor(Color.YELLOW);
        snackbar.show();
    }
}
