/*
 * A title-less confirmation dialog that tells the fragment which opened it, through
 * DeleteListListener, when the confirm button is pressed. The constructor casts the fragment to
 * the listener, onCreate inflates the list-deletion layout and binds both buttons, and onClick
 * calls the listener only for the confirm button before closing.
 */
package sg.edu.nus.nuscard.dialog;

import androidx.fragment.app.Fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import sg.edu.nus.nuscard.R;

/**
 * Confirms deleting a list. The hosting fragment must implement DeleteListListener.
 */
public class DeleteListDialog extends Dialog implements
        View.OnClickListener {

    public Fragment fragment;
    private DeleteListListener listener;

    public DeleteListDialog(Fragment fragment) {

        // The dialog is built on fragment.getActivity().
        super(fragment.getActivity());
        this.fragment = fragment;
        // This throws ClassCastException if the fragment does not implement DeleteListListener.
        listener = (DeleteListListener)fragment;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId() ) {

            // The confirm button uses the same id as in the delete-all dialog, so each layout
            // supplies its own view with that id.
            case R.id.btnConfirmDeleteAll:
               listener.onDeleteListConfirmed();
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
        setContentView(R.layout.delete_scanlist_dialog);
        // delete_scanlist_dialog must contain a view with this id; otherwise findViewById returns
        // null and setting the listener throws.
        findViewById(R.id.btnConfirmDeleteAll).setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);
    }

    /**
     * Implemented by the hosting fragment; the callback takes no arguments.
     */
    public interface DeleteListListener{
        void onDeleteListConfirmed();
    }


}
