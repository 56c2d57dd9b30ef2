/*
 * After each back stack change it finds the main menu fragment by its tag. Only when that fragment
 * exists and is visible does it refresh it, using the limited refresh while demo or read-only mode
 * is on.
 */
package br.com.jalrolia.stx2436.activity;

import android.support.v4.app.FragmentManager;

import br.com.jalrolia.stx2436.fragments.MainMenuSimplesFragment;
import br.com.jalrolia.stx2436.utils.DemoMode;
import br.com.jalrolia.stx2436.utils.ReadOnlyMode;

class MenuFragmentRefresher implements FragmentManager.OnBackStackChangedListener {
    final MainActivity activity;

    MenuFragmentRefresher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackStackChanged() {
        MainMenuSimplesFragment menuFragment = (MainMenuSimplesFragment) this.activity.getSupportFragmentManager().findFragmentByTag("br.com.jalrolia.stx2436.fragments.MainMenuSimplesFragment");
        if ((menuFragment != null) && (menuFragment.isVisible())) {
            // Either mode alone is enough to select the limited menu.
            if ((DemoMode.enabled) || (ReadOnlyMode.enabled)) {
                menuFragment.refreshMenuLimited();
                return;
            }
            menuFragment.refreshMenu();
        }
    }
}
