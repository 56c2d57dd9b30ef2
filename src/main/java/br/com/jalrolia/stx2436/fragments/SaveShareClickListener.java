/*
 * Positive-button handler for the save/share name dialog. It stores the file name on the owning
 * screen and starts reading the selected modules, or in demo mode only shows a toast.
 */
package br.com.jalrolia.stx2436.fragments;

import android.content.DialogInterface;
import android.widget.Toast;

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.utils.DemoMode;
import br.com.jalrolia.stx2436.utils.MyEditText;

import java.text.SimpleDateFormat;
import java.util.Date;

class SaveShareClickListener implements DialogInterface.OnClickListener {
    final ShareSaveFragment owner;
    final MyEditText nameInput;

    SaveShareClickListener(final ShareSaveFragment owner, final MyEditText nameInput) {
        this.owner = owner;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!DemoMode.enabled) {
            String fName = nameInput.getText().toString();
            // A blank name falls back to "STX2436-" plus the current time as two-digit year, month
            // and day, then hours, minutes and seconds.
            if (fName.equals("")) {
                SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd-HHmmss");
                owner.fileName = "STX2436-" + sdf.format(new Date());
            } else {
                owner.fileName = fName;
            }
            // The owner's list of ticked boxes is non-empty here, because the dialog opens only
            // when something is ticked.
            owner.sendNextSelected();
        } else {
            Toast.makeText(owner.getActivity(), owner.getString(R.string.share_load_save_demo), Toast.LENGTH_SHORT).show();
        }
    }
}
