/*
 * Turns Bluetooth broadcasts into activity state. Link and connection events switch
 * deviceConnected and swap the button between the steady on icon and the blinking off animation.
 * Data events go to handleResponse, and a password request opens the dialog. Every branch either
 * returns or ends the if-else chain, so each broadcast is handled by at most one branch.
 */
package br.com.jalrolia.stx2436.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;

import br.com.jalrolia.stx2436.R;

class BluetoothStateReceiver extends BroadcastReceiver {
    final MainActivity activity;

    BluetoothStateReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The device extra is read only in the two link branches; the custom actions below never
        // touch it.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            this.activity.deviceConnected = true;
            this.activity.iconAnimation.stop();
            this.activity.bluetoothButton.setBackgroundResource(R.drawable.icon_bt_on);
            // The address of the device that linked last is kept so a later disconnect can be
            // matched against it.
            this.activity.deviceAddress = device.getAddress();
            return;
        }
        if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            // A link drop from any other device is ignored, so the icon and deviceConnected stay
            // as they were.
            if (device.getAddress().equals(this.activity.deviceAddress)) {
                this.activity.bluetoothButton.setBackgroundResource(R.drawable.icon_bt_off_animation);
                this.activity.deviceConnected = false;
                this.activity.iconAnimation=((AnimationDrawable) this.activity.bluetoothButton.getBackground());
                this.activity.iconAnimation.start();
                return;
            }
            return;
        }
        if ("br.com.jalrolia.stx2436.classes.bluetooth.ACTION_CONNECTED".equals(action)) {
            this.activity.deviceConnected = true;
            this.activity.iconAnimation.stop();
            this.activity.bluetoothButton.setBackgroundResource(R.drawable.icon_bt_on);
            return;
        }
        if ("br.com.jalrolia.stx2436.classes.bluetooth.ACTION_DISCONNECTED".equals(action)) {
            this.activity.bluetoothButton.setBackgroundResource(R.drawable.icon_bt_off_animation);
            this.activity.deviceConnected = false;
            this.activity.iconAnimation=((AnimationDrawable) this.activity.bluetoothButton.getBackground());
            this.activity.iconAnimation.start();


        } else if ("br.com.jalrolia.stx2436.classes.bluetooth.ACTION_DATA_AVAILABLE".equals(action)) {
            // Data events pass the index extra, or 0 when it is absent, and the raw payload. The
            // last argument is 0 here and 1 for an update, which is how handleResponse tells the
            // two apart.
            activity.handleResponse(intent.getIntExtra("br.com.jalrolia.stx2436.classes.bluetooth.EXTRA_DATA_INDEX", 0), intent.getByteArrayExtra("br.com.jalrolia.stx2436.classes.bluetooth.EXTRA_DATA"), 0);

        } else if ("br.com.jalrolia.stx2436.classes.bluetooth.ACTION_DATA_UPDATE".equals(action)) {
            activity.handleResponse(intent.getIntExtra("br.com.jalrolia.stx2436.classes.bluetooth.EXTRA_DATA_INDEX", 0), intent.getByteArrayExtra("br.com.jalrolia.stx2436.classes.bluetooth.EXTRA_DATA"), 1);

        } else if ("br.com.jalrolia.stx2436.classes.bluetooth.ACTION_OPEN_DIALOG_PASS".equals(action)) {
            this.activity.showPasswordDialog();
            return;
        }
    }
}
