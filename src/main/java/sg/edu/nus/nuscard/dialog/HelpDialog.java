package sg.edu.nus.nuscard.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;

import sg.edu.nus.nuscard.R;

/**
 * Shows the help text opened from the user id field's help icon; the close button dismisses it.
 */
public class HelpDialog extends Dialog implements
        View.OnClickListener {

    public HelpDialog(Fragment fragment) {
        super(fragment.getActivity());
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help_dialog);
        findViewById(R.id.btnClose).setOnClickListener(this);
    }
}
