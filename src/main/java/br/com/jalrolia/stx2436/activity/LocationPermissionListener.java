/*
 * A click asks the system for coarse location permission; request code 2 is the value the
 * activity's permission result callback receives for this request.
 */
package br.com.jalrolia.stx2436.activity;

import android.view.View;

class LocationPermissionListener implements View.OnClickListener {
    final MainActivity activity;

    LocationPermissionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        android.support.v4.app.ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 2);
    }
}
