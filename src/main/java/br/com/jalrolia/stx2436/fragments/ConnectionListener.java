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

    boolean isConnected();
}
