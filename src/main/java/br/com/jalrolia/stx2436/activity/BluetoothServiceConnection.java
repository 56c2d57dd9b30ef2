/*
 * Reacts to binding with the Bluetooth service: it stores the service and the bound flag on the
 * activity and asks the service to initialize. On success it starts the blinking disconnected icon
 * and goes on to the location permission check when Bluetooth is on. Otherwise it shows a
 * not-supported toast.
 */
package br.com.jalrolia.stx2436.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.IBinder;
import android.widget.Toast;

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.services.LocalBinder;

class BluetoothServiceConnection implements ServiceConnection {
    final MainActivity activity;

    BluetoothServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.bluetoothService = ((LocalBinder) service).getService();
        this.activity.bound = true;
        // The result of initialize, given whether the device supports BLE, chooses the branch
        // below and is kept in btRequested for the activity.
        this.activity.btRequested = this.activity.bluetoothService.initialize(this.activity.isBleSupported());
        if (this.activity.btRequested) {
            this.activity.deviceConnected = false;
            this.activity.bluetoothButton.setBackgroundResource(R.drawable.icon_bt_off_animation);
            // The animation is taken from the background that was just set, so the resource must
            // be assigned before this cast.
            this.activity.iconAnimation=((AnimationDrawable) this.activity.bluetoothButton.getBackground());
            this.activity.iconAnimation.start();
            if (this.activity.isBluetoothEnabled()) {
                this.activity.checkLocationPermission();
            }
        } else {
            Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.error_bluetooth_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.activity.bluetoothService = null;
    }
}
