/*
 * When the owner's controls are disabled, sends a one-byte zero payload to the owner's current
 * module address; otherwise it does nothing.
 */
package br.com.jalrolia.stx2436.fragments;

class KeepAliveTask implements Runnable {
    final BaseFragment owner;

    KeepAliveTask(final BaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.controlsEnabled) {
            byte[] dummy = new byte[1];
            owner.sendPayload(owner.moduleAddress, dummy);
        }
    }

}
