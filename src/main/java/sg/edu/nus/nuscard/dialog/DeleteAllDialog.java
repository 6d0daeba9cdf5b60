/*
 * A title-less confirmation dialog that tells the fragment which opened it, through
 * DeleteAllListener, when the confirm button is pressed. The constructor casts the fragment to the
 * listener, onCreate inflates the layout and binds both buttons, and onClick calls the listener
 * only for the confirm button before closing.
 */
package sg.edu.nus.nuscard.dialog;

import androidx.fragment.app.Fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import sg.edu.nus.nuscard.R;

/**
 * Confirms deleting everything. The hosting fragment must implement DeleteAllListener.
 */
public class DeleteAllDialog extends Dialog implements
        View.OnClickListener {

    public Fragment fragment;

    private DeleteAllListener listener;

    public DeleteAllDialog(Fragment fragment) {

        // The dialog is built on fragment.getActivity().
        super(fragment.getActivity());
        this.fragment = fragment;
        // This throws ClassCastException if the fragment does not implement DeleteAllListener.
        listener = (DeleteAllListener)fragment;
    }


    @Override
    public void onClick(View v) {
        // Whichever button is pressed, the dialog is dismissed after the switch, so confirming
        // also closes it.
        switch (v.getId()) {

            case R.id.btnConfirmDeleteAll:
               listener.onDeleteAllConfirmed();
                break;
            case R.id.btnClose:
                dismiss();
                break;
            default:
                break;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.delete_allmsg_dialog);
        findViewById(R.id.btnConfirmDeleteAll).setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);
    }

    /**
     * The callback takes no arguments; what gets deleted is left to the implementing fragment.
     */
    public interface DeleteAllListener{
        void onDeleteAllConfirmed();
    }

}
