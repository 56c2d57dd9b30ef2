/*
 * Runnable that calls the owning fragment's sendGain when the handler runs it.
 */
package br.com.jalrolia.stx2436.fragments;

class ToneReleaseTask implements Runnable {

    final GenerateToneFragment owner;

    ToneReleaseTask(GenerateToneFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.sendGain();
    }
}
