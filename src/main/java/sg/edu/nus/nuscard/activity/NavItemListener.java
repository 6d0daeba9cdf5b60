package sg.edu.nus.nuscard.activity;

import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import sg.edu.nus.nuscard.R;

/**
 * NavItemListener - Switches the shown fragment when a bottom navigation item is selected.
 */
class NavItemListener implements BottomNavigationView.OnNavigationItemSelectedListener {

    final NUSCardActivity activity;

    NavItemListener(NUSCardActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int currentSelectedItem = activity.bottomNavigation.getSelectedItemId();
        int newSelectedItem = item.getItemId();

        // True only when a different item is picked. Reselecting the current item passes false to
        // the show methods.
        boolean woke = newSelectedItem != currentSelectedItem;

        switch (newSelectedItem)
        {
            case R.id.action_nuscard_nuscard:
                activity.getSupportFragmentManager().popBackStack(null, 1);
                activity.showFragmentAnimated(1, woke);
                break;

            case R.id.action_nuscard_scancard:
                activity.getSupportFragmentManager().popBackStack(null, 1);
                // The scan card item uses the detail variant with 1, unlike the other two items.
                activity.showDetailFragmentAnimated(1, woke);
                break;

            case R.id.action_nuscard_more:
                activity.getSupportFragmentManager().popBackStack(null, 1);
                activity.showFragmentAnimated(3, woke);
                break;

            default:
                break;
        }

        // Returns true for every item, including unknown ids that hit the default case, so the
        // selection is always accepted.
        return true;
    }
}
