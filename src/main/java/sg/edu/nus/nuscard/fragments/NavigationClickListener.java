/*
 * On click, asks the LogoutFragment's listener to log out, and does nothing when no listener is
 * set.
 */
package sg.edu.nus.nuscard.fragments;

import android.view.View;

class NavigationClickListener implements View.OnClickListener {

    final LogoutFragment container;

    NavigationClickListener(LogoutFragment container) {
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        if (container.listener != null) {
            container.listener.onLogout();
        }
    }
}
