/*
 * Forwards a tap on a saved-list row to the fragment's listener as the list name at that position,
 * so savedLists must keep the adapter's row order.
 */
package sg.edu.nus.nuscard.fragments;

import android.view.View;
import android.widget.AdapterView;

class ListItemClickForwarder implements AdapterView.OnItemClickListener {
    final ScanListFragment screen;

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        screen.listener.onNewListNamed(screen.savedLists.get(position));
    }

    ListItemClickForwarder(ScanListFragment f) {
        screen = f;
    }
}
