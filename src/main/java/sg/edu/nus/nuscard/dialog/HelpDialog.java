package sg.edu.nus.nuscard.dialog;

import androidx.fragment.app.Fragment;

import sg.edu.nus.nuscard.R;

/**
 * Shows the help text opened from the user id field's help icon, in the guide's plain dialog.
 */
public class HelpDialog extends GuideDialog {

    public HelpDialog(Fragment fragment) {
        super(fragment, R.layout.help_dialog);
    }
}
