/*
 * Lets a dialog send a command buffer through its host activity.
 */
package br.com.jalrolia.stx2436.fragments;

public interface PasswordDialogListener {
    void sendCommand(int index, byte[] payload, boolean withPassword);
}
