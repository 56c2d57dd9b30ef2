/*
 * Runnable that re-enables the given RouterFragment's controls each time it runs.
 */
package br.com.jalrolia.stx2436.fragments;

class RouterEnableTask implements Runnable {

    final RouterFragment owner;

    RouterEnableTask(RouterFragment routerFragment) {
        owner = routerFragment;
    }

    @Override
    public void run() {
        owner.setControlsEnabled(true);
    }
}
