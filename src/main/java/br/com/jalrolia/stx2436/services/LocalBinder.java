/*
 * Hands the bound BluetoothService to clients in the same process; getService returns the instance
 * given at construction.
 */
package br.com.jalrolia.stx2436.services;

import android.os.Binder;

public class LocalBinder extends Binder {
    final BluetoothService service;

    public LocalBinder(BluetoothService _service) {
        service = _service;
    }

    public BluetoothService getService() {
        return service;
    }
}
