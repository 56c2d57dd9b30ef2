/*
 * Adds a found device to the owner's new-devices list and refreshes the list; a device already in
 * the list is skipped.
 */
package br.com.jalrolia.stx2436.fragments;

import android.bluetooth.BluetoothDevice;

class DeviceFoundRunnable  implements Runnable {

    final DeviceScanFragment owner;
    final BluetoothDevice device;

    DeviceFoundRunnable(DeviceScanFragment dscan, BluetoothDevice dev) {
        owner = dscan;
        device = dev;
    }

    @Override
    public void run() {
        owner.newDevicesAdapter.addDevice(device);
        owner.newDevicesAdapter.notifyDataSetChanged();
    }
}
