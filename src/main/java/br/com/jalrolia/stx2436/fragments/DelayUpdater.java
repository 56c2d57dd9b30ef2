/*
 * Deferred task for DelayFragment. run sends the stored bar's current progress through sendDelay
 * with panel update, so setSeekBar must be called before posting it.
 */
package br.com.jalrolia.stx2436.fragments;

import android.widget.SeekBar;

class DelayUpdater implements Runnable {

    private SeekBar seekBar;
    /** The DelayFragment */
    final DelayFragment owner;

    DelayUpdater(DelayFragment parent){
        owner = parent;
    }

    public void setSeekBar(SeekBar bar) {
        seekBar = bar;
    }

    @Override
    public void run() {
        owner.sendDelay(seekBar, seekBar.getProgress(), true);
    }
}
