package br.com.jalrolia.stx2436.device;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Stand-in for the phone's Bluetooth discovery, for Robolectric (part of the DSP device stand-in):
 * Robolectric's adapter only notes that a discovery runs; this one also reports the stand-in
 * device when it is in range, as a phone reports the devices it finds. Registered for every test
 * in src/test/resources/robolectric.properties.
 */
@Implements(BluetoothAdapter.class)
public class DspAdapterShadow extends ShadowBluetoothAdapter {

    @Implementation
    @Override
    protected boolean startDiscovery() {
        boolean started = super.startDiscovery();
        DspDevice.discovered();
        return started;
    }

    @Resetter
    public static void reset() {
        ShadowBluetoothAdapter.reset();
        DspDevice.reset();
    }
}
