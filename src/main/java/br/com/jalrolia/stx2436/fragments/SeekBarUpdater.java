/*
 * Posted Runnable that makes its LevelFragment send the last given seek bar immediately;
 * setSeekBar must come before each post.
 */
package br.com.jalrolia.stx2436.fragments;

import android.widget.SeekBar;

class SeekBarUpdater implements Runnable {

    final LevelFragment owner;

    private SeekBar seekBar;

    SeekBarUpdater(LevelFragment owner) {
        this.owner = owner;
    }

    public void setSeekBar(SeekBar bar) {
        this.seekBar = bar;
    }

    @Override
    public void run() {
        owner.sendSeekBarValue(seekBar, true);
    }

}
