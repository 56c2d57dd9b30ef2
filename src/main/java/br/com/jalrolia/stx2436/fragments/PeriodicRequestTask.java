package br.com.jalrolia.stx2436.fragments;

/**
 * Polls the battery screen every 700 ms by re-posting itself until its callbacks are removed.
 */
class PeriodicRequestTask implements Runnable {
    final BatteryFragment owner;

    PeriodicRequestTask(final BatteryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.requestReading(owner.address, true);
        owner.handler.postDelayed(this, 700L);
    }
}
