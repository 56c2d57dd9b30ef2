package br.com.jalrolia.stx2436.fragments;

/**
 * Callbacks for connecting to a selected device.
 */
public interface ConnectionListener {
    /**
     * Called with the chosen device address.
     */
    void onAddressSelected(String address);

    void setScanning(boolean value);

    void onDisconnect();

    boolean isBluetoothEnabled();

    /**
     * Asks to switch Bluetooth on when it is off; returns whether it is on.
     */
    boolean enableBluetooth();

    /**
     * Called before a newly chosen device is connected, to drop the current link.
     */
    void onDeviceSelected();
}
