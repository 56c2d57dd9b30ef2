package br.com.jalrolia.stx2436.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import br.com.jalrolia.stx2436.bluetooth.BleBluetooth;
import br.com.jalrolia.stx2436.bluetooth.BluetoothBase;
import br.com.jalrolia.stx2436.bluetooth.ClassicBluetooth;

/**
 * Bound service holding at most one Bluetooth transport; most methods other than initialize,
 * disconnect and setAuthenticated assume initialize has already created it.
 */
public class BluetoothService extends Service {
    private final IBinder binder = new LocalBinder(this);
    private BluetoothBase bt;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Dropping the last client closes any open link so it does not outlive the UI.
        disconnect();
        return super.onUnbind(intent);
    }

    /**
     * The transport type is fixed by the first call; later calls reuse it even if boolBLE differs.
     */
    public boolean initialize(boolean boolBLE) {
        if (bt == null) {
            if (boolBLE) {
                bt = new BleBluetooth(getApplicationContext());
            } else {
                bt = new ClassicBluetooth(getApplicationContext());
            }
        }
        return bt.initAdapter();
    }

    /**
     * Reports whether the adapter is enabled, not whether a device link is open; throws if initialize
     * was never called.
     */
    public boolean isBluetoothEnabled() {
        return bt.isBluetoothEnabled();
    }

    public void scan(boolean start) {
        bt.scan(start);
    }

    public boolean connect(String address) {
        return bt.connect(address);
    }

    public void disconnect() {
        if (bt != null) {
            bt.disconnect();
        }
    }

    public void requestData(int charNumber) {
        bt.requestData(charNumber);
    }

    public void setNotification(int charNumber, boolean enable) {
        bt.setNotification(charNumber, enable);
    }

    public boolean writeFrame(int charNumber, byte[] data, boolean response) {
        return bt.sendCommand(charNumber, data, response);
    }

    public void setAuthenticated(boolean authenticated) {
        if (bt != null)
            bt.setAuthenticated(authenticated);
    }
}
