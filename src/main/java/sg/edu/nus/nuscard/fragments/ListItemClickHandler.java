/*
 * Handles a row tap by looking up the name at the tapped position in savedLists and passing it to
 * the fragment's listener, exactly as ListItemClickForwarder does.
 */
package sg.edu.nus.nuscard.fragments;

import android.view.View;
import android.widget.AdapterView;

class ListItemClickHandler implements AdapterView.OnItemClickListener{
    final ScanListFragment screen;

    ListItemClickHandler(ScanListFragment fragment) {
        screen=fragment;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int position, long id) {
        String listName = screen.savedLists.get(position);
        screen.listener.onNewListNamed(listName);
    }
}
