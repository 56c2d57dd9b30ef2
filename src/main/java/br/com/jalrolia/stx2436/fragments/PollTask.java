package br.com.jalrolia.stx2436.fragments;

class PollTask implements Runnable {

    final br.com.jalrolia.stx2436.fragments.LimiterFragment fragment;

    PollTask(LimiterFragment limiterfragment) {
        fragment = limiterfragment;
    }

    @Override
    public void run() {
        // Request 22 carries the last action bitmask; the reply arrives through updateActionIcon.
        fragment.listener.sendCommand(22, fragment.actionState, true);
        // Reposts itself every 700 ms; onStop stops it by removing the callback.
        fragment.handler.postDelayed(this, 700L);
    }
}
