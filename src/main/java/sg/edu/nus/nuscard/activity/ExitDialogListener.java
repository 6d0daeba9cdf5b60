package sg.edu.nus.nuscard.activity;

import android.content.DialogInterface;

/**
 * ExitDialogListener - Click listener which closes the activity when the dialog button
 * is clicked.
 */
class ExitDialogListener implements DialogInterface.OnClickListener {

    final NUSCardActivity activity;

    ExitDialogListener(NUSCardActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Any button this listener is attached to finishes NUSCardActivity. The dialog and id are
     * ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }
}
