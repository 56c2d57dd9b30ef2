/*
 * Contract for sending and receiving payloads tagged with an address, toggling notifications and
 * requesting a module's data.
 */
package br.com.jalrolia.stx2436.fragments;

public interface DataCallback {
    void onPayloadSent(int address, byte[] payload, boolean withPassword);
    void onPayloadReceived(int address, byte[] payload);
    void setNotification(int moduleAddress, boolean enable);
    void sendCommand(int address, byte[] payload, boolean force);
    void requestData(int moduleAddress);
}
