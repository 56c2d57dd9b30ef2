/*
 * Requests a reading at the battery screen's address, then re-posts itself on the owner's handler
 * so it repeats every 700 ms.
 */
package br.com.jalrolia.stx2436.fragments;

class PeriodicChartTask implements Runnable {
    final BatteryFragment owner;

    PeriodicChartTask(final BatteryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.requestReading(owner.address, true);
        owner.handler.postDelayed(this, 700L);
    }

}
