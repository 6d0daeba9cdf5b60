/*
 * A title-less dialog that reads a list name from a text field and hands it to the fragment that
 * opened it through CreateListListener. The constructor casts the fragment to the listener,
 * onCreate inflates the layout and wires both buttons to onClick, and onClick reports the name on
 * the create button and then closes the dialog.
 */
package sg.edu.nus.nuscard.dialog;

import androidx.fragment.app.Fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import sg.edu.nus.nuscard.R;

/**
 * Asks for a list name and passes it to the hosting fragment, which must implement
 * CreateListListener.
 */
public class CreateListDialog  extends Dialog implements
        View.OnClickListener {

    public Fragment fragment;
    private EditText nameInput;

    private CreateListListener listener;

    public CreateListDialog(Fragment fragment) {

        // The dialog is built on fragment.getActivity().
        super(fragment.getActivity());
        this.fragment = fragment;
        // This throws ClassCastException if the fragment does not implement CreateListListener.
        listener = (CreateListListener)fragment;
    }


    /**
     * Every click ends in the dismiss() after the switch, so pressing create reports the name and
     * closes the dialog without a separate call.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnCreateList:
                // The text is passed as typed, so an empty field reports an empty string;
                // nameInput is assigned in onCreate, which runs before any button can be clicked.
                String listName = nameInput.getText().toString();
                listener.onNameEntered(listName);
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
        setContentView(R.layout.create_scanlist_dialog);
        findViewById(R.id.btnCreateList).setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);
        nameInput = findViewById(R.id.editName);
    }

    /**
     * Implemented by the hosting fragment and called once per create click with the field's text.
     */
    public interface CreateListListener{
        void onNameEntered(String name);
    }
}
