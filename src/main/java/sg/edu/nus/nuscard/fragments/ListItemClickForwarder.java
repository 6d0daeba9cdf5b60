package sg.edu.nus.nuscard.fragments;

import android.view.View;
import android.widget.AdapterView;

class ListItemClickForwarder implements AdapterView.OnItemClickListener {
    final ScanListFragment screen;

    @Override
    public void onItemClick(AdapterView v, View view, int pos, long arg) {
        screen.listener.onNewListNamed((String) screen.savedLists.get(pos));
    }

    ListItemClickForwarder(ScanListFragment f) {
        screen = f;
    }
}
