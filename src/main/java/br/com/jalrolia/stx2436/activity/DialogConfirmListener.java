package br.com.jalrolia.stx2436.activity;

import android.content.DialogInterface;

/**
 * Dialog button handler that leaves view mode through the activity.
 */
class DialogConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DialogConfirmListener(MainActivity paramMainActivity) {
        this.activity = paramMainActivity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        this.activity.onViewModeDisabled();
    }
}
