/*
 * Runnable that, once posted on the fragment's handler, makes the fragment resend its current
 * frame.
 */
package br.com.jalrolia.stx2436.fragments;

class RefreshTask implements Runnable {
    final br.com.jalrolia.stx2436.fragments.LimiterFragment fragment;

    RefreshTask(LimiterFragment limiterfragment) {
        fragment = limiterfragment;
    }

    @Override
    public void run() {
        fragment.resendFrame();
    }
}
