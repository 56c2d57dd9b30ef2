/*
 * A click asks the system for permission to write external storage; request code 3 lets the
 * activity's result callback tell it apart from the location request.
 */
package br.com.jalrolia.stx2436.activity;

import android.view.View;

class StoragePermissionListener implements View.OnClickListener {
    final MainActivity activity;

    StoragePermissionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        android.support.v4.app.ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 3);
    }
}
