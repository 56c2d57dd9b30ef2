/*
 * Handles Bluetooth broadcasts for DeviceScanFragment. Found devices are split by bond state:
 * bonded ones go to updateDeviceState with a connected flag, and others go to addDevice. A custom
 * stop-scan action resets the search button and its animation. Discovery start and finish, and
 * connection-change broadcasts, cause no action.
 */
package br.com.jalrolia.stx2436.fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.jalrolia.stx2436.R;

class DiscoveryReceiver extends BroadcastReceiver {

    final DeviceScanFragment owner;

    DiscoveryReceiver(DeviceScanFragment dscan) {
        owner = dscan;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Ignore bluetooth started, finished scan
        if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action) ||
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
            return;

        // One new device found
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {

            // The device extra is used without a null check.
            BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // A bonded device is marked connected only when the owner is connected and the
            // addresses match. If owner.address equals the found address, updateDeviceState gets
            // owner.connected, which is true; any other bonded device gets false.
            if (dev.getBondState() == BluetoothDevice.BOND_BONDED) {
                if (owner.connected && dev.getAddress().equals(owner.address)) {
                    owner.updateDeviceState(dev,  owner.connected);
                } else {
                    owner.updateDeviceState(dev,  false);
                }
            } else {
                owner.addDevice(dev);
            }

        // Changed connection status of one device
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) ||
                BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action) ||
                BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
            // connection state changes need no handling here

        // Scan stopped
        } else if ("br.com.jalrolia.stx2436.classes.bluetooth.ACTION_STOP_SCAN".equals(action)) {
            // Stopping the animation, restoring the search icon and clearing the scanning flag are
            // all done together.
            owner.searchAnimation.stop();
            owner.searchButton.setBackgroundResource(R.drawable.ic_search);
            owner.scanning = false;
        }
    }
}
