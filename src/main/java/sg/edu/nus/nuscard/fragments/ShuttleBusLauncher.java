/*
 * Opens the shuttle bus app from a button in the fragment after a long toast, falling back to its
 * store listing when the app cannot be launched.
 */
package sg.edu.nus.nuscard.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

class ShuttleBusLauncher implements View.OnClickListener {
    final NusCardFragment fragment;

    ShuttleBusLauncher(NusCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Toast.makeText(fragment.getActivity(), "More Functions for Alumni Card!", Toast.LENGTH_LONG).show();
        Intent intent = fragment.getActivity().getPackageManager().getLaunchIntentForPackage("nus.ais.mobile.android.shuttlebus");
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry.
        if (intent == null) {
            //not installed, open the store listing
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=nus.ais.mobile.android.shuttlebus"));
        }
        fragment.startActivity(intent);
    }
}
