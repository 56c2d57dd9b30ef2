/*
 * Polls the device status through the activity's shared handler. Attempts are counted in the
 * activity's waitCount, and canUpdate is set once the limit is reached.
 */
package br.com.jalrolia.stx2436.activity;

// Re-sends request 19 once per second until 70 attempts have been made.
class StatusPollRunnable implements Runnable {
    final MainActivity activity;

    StatusPollRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.waitCount == 70) {
            this.activity.canUpdate = true;
            this.activity.handler.removeCallbacks(this);
            return;
        }
        this.activity.requestData(19);
        this.activity.handler.postDelayed(this, 1000L);
        // The count rises after the repost, so a run that sees 69 still sends, and the next run
        // stops.
        this.activity.waitCount++;
    }
}
