/*
 * Handles bottom-navigation selections in NUSCardActivity. For each of the three known items it
 * clears the whole fragment back stack, then asks the activity to show the matching screen,
 * passing whether the selection differs from the current one.
 */
package sg.edu.nus.nuscard.activity;

import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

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

        // This is read before the view moves its selection, so it still holds the previously
        // selected item.
        int currentSelectedItem = activity.bottomNavigation.getSelectedItemId();
        int newSelectedItem = item.getItemId();

        boolean itemChanged = newSelectedItem != currentSelectedItem;

        switch (newSelectedItem)
        {
            case R.id.action_nuscard_nuscard:
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the new screen
                // starts from an empty back stack.
                activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                activity.showFragmentAnimated(1, itemChanged);
                break;

            case R.id.action_nuscard_scancard:
                activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                activity.showDetailFragmentAnimated(1, itemChanged);
                break;

            case R.id.action_nuscard_more:
                activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                activity.showFragmentAnimated(3, itemChanged);
                break;

            default:
                break;
        }

        // Returning true lets the view mark the item as selected, even for unknown ids that change
        // nothing.
        return true;
    }
}
