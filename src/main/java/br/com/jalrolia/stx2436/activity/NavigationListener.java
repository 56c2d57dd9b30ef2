package br.com.jalrolia.stx2436.activity;

import android.support.design.widget.NavigationView;
import android.view.MenuItem;

/**
 * Forwards navigation item selection to the activity.
 */
class NavigationListener implements NavigationView.OnNavigationItemSelectedListener {
    final MainActivity activity;

    NavigationListener(MainActivity paramMainActivity) {
        this.activity = paramMainActivity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem paramMenuItem) {
        this.activity.selectNavItem(paramMenuItem);
        // Returning true marks the item as handled and selected.
        return true;
    }
}
