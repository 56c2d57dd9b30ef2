package br.com.jalrolia.stx2436.fragments;

/**
 * Callbacks between the fragments and the device link.
 */
public interface DataCallback {
    void onPayloadSent(int address, byte[] payload, boolean b);
    void onPayloadReceived(int address, byte[] payload);
    void onFlagReceived(int moduleAddress, boolean expectedFlag);
    void sendCommand(int byteCount, byte[] payload, boolean force);
    void onIndexChanged(int moduleAddress);
}
