/*
 * Runnable that the fragment posts after a chart drag ends, which then sends the final gain.
 */
package br.com.jalrolia.stx2436.fragments;

class ParamEqReleaseTask implements Runnable {
    final ParamEqualizerFragment fragment;

    ParamEqReleaseTask(ParamEqualizerFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        fragment.sendGain();
    }
}
