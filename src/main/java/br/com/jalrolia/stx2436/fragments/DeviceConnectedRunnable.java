/*
 * Adds a device together with its connected flag to the owner's known-devices list and refreshes
 * the list. A device already in the list keeps the flag it had.
 */
package br.com.jalrolia.stx2436.fragments;

import android.bluetooth.BluetoothDevice;

class DeviceConnectedRunnable implements Runnable {
    final DeviceScanFragment owner;

    final BluetoothDevice device;
    final boolean connected;

    DeviceConnectedRunnable(DeviceScanFragment dscan, BluetoothDevice dev, boolean connected) {
        owner = dscan;
        device = dev;
        this.connected = connected;
    }

    @Override
    public void run() {
        owner.knownDevicesAdapter.addDeviceWithState(device, connected);
        owner.knownDevicesAdapter.notifyDataSetChanged();
    }
}
