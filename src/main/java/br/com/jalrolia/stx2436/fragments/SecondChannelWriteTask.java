/*
 * Delayed job that sends one prepared 9-byte name through its owning screen; onWriteStep posts it
 * after step 26 for the third channel.
 */
package br.com.jalrolia.stx2436.fragments;

class SecondChannelWriteTask implements Runnable {
    final ChangeChannelNameFragment owner;
    final byte[] data;

    SecondChannelWriteTask(final ChangeChannelNameFragment owner, final byte[] data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        owner.sendBytes(data, true);
    }
}
