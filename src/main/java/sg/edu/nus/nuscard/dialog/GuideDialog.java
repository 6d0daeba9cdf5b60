/*
 * Builds a title-less dialog from a layout whose btnClose view dismisses it through the dialog's
 * own click handler. The public constructor uses the guide layout, and the package-private one
 * lets a subclass show another layout with the same close behaviour.
 */
package sg.edu.nus.nuscard.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;

import sg.edu.nus.nuscard.R;

/**
 * Shows the guide text opened from the card page's guide button; the close button dismisses it.
 */
public class GuideDialog extends Dialog implements
        View.OnClickListener {

    private final int layout;

    public GuideDialog(Fragment fragment) {
        this(fragment, R.layout.guide_dialog);
    }

    GuideDialog(Fragment fragment, int layout) {
        super(fragment.getActivity());
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds the content, so this
        // order cannot be swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        findViewById(R.id.btnClose).setOnClickListener(this);
    }
}
