/*
 * Confirming the dialog this listener is attached to calls the activity's onViewModeDisabled,
 * whichever button value arrives in which.
 */
package br.com.jalrolia.stx2436.activity;

import android.content.DialogInterface;

class DialogConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DialogConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.onViewModeDisabled();
    }
}
