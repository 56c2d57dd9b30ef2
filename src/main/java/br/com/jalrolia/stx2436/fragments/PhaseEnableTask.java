/*
 * Runnable that re-enables the given PhaseFragment's controls each time it runs.
 */
package br.com.jalrolia.stx2436.fragments;

class PhaseEnableTask implements Runnable {

    final PhaseFragment owner;

    PhaseEnableTask(PhaseFragment phaseFragment) {
        owner = phaseFragment;
    }

    @Override
    public void run() {
        owner.setControlsEnabled(true);
    }
}
