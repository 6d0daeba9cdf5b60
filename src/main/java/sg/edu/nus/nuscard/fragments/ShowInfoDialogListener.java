/*
 * Opens the delete-all confirmation for ScanResultFragment. The fragment is the dialog's listener,
 * so a confirmation returns as onDeleteAllConfirmed, which clears the store and the adapter.
 */
package sg.edu.nus.nuscard.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import sg.edu.nus.nuscard.dialog.DeleteAllDialog;

class ShowInfoDialogListener implements View.OnClickListener {
    final ScanResultFragment fragment;

    ShowInfoDialogListener(ScanResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Dialog dialog = new DeleteAllDialog(fragment);
        // The transparent window background lets the dialog layout draw its own shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }
}
