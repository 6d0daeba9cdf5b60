/*
 * A title-less dialog that offers to open settings and reports the request to the Context it was
 * created with. onCreate binds the close and settings buttons, and onClick calls
 * onSettingsRequested for the settings button and then dismisses.
 */
package sg.edu.nus.nuscard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import sg.edu.nus.nuscard.R;

public class FingerprintDialog extends Dialog implements
        View.OnClickListener {

    public Context context;

    private FingerprintListener listener;

    public FingerprintDialog(Context context) {

        super(context);
        this.context = context;
        // The cast is on the Context itself, so the Context must implement FingerprintListener or
        // a ClassCastException is thrown here.
        listener = (FingerprintListener)context;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnSettings:
               listener.onSettingsRequested();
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
        setContentView(R.layout.enable_fingerprint_dialog);
        findViewById(R.id.btnClose).setOnClickListener(this);
        findViewById(R.id.btnSettings).setOnClickListener(this);
    }

    public interface FingerprintListener{
        void onSettingsRequested();
    }
}
