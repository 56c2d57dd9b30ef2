/*
 * Passes each selected drawer item to the activity's selectNavItem and returns true, which tells
 * the navigation view to show that item as selected.
 */
package br.com.jalrolia.stx2436.activity;

import android.support.design.widget.NavigationView;
import android.view.MenuItem;

class NavigationListener implements NavigationView.OnNavigationItemSelectedListener {
    final MainActivity activity;

    NavigationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        this.activity.selectNavItem(item);
        return true;
    }
}
