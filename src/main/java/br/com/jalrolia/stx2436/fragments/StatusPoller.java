/*
 * Polls the fragment on its handler every 700 ms: four ticks send a one-byte frame to address 22,
 * and the fifth sends one to address 20. If the controls are still locked on that fifth tick, it
 * re-requests full state instead.
 */
package br.com.jalrolia.stx2436.fragments;

class StatusPoller implements Runnable {
    final MainMenuSimplesFragment fragment;

    StatusPoller(MainMenuSimplesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if(fragment.pollCount == 4)
        {
            // This branch does not post again, so the loop stays stopped until refreshStatus posts
            // runBateria.
            if(!fragment.controlsEnabled) //some command didn't finish
                fragment.sendCommand(new byte[17], 0);
            else {
                fragment.sendRaw(new byte[1], true, 20);
                fragment.handler.postDelayed(this, 700);
            }
            fragment.pollCount = 0;
        }
        else
        {
            fragment.sendRaw(new byte[1], true, 22);
            fragment.pollCount++;
            fragment.handler.postDelayed(this, 700);
        }
    }
}
