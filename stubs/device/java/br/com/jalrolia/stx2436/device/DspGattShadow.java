package br.com.jalrolia.stx2436.device;

import android.bluetooth.BluetoothGatt;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the phone's side of a GATT link, for Robolectric (part of the DSP device stand-in):
 * Robolectric's GATT only notes a close; this one also lets the stand-in device drop the link, as
 * a phone reports a closed link. Registered for every test in src/test/resources/robolectric.properties.
 */
@Implements(BluetoothGatt.class)
public class DspGattShadow extends ShadowBluetoothGatt {
    @RealObject
    private BluetoothGatt gatt;

    @Implementation
    @Override
    protected void close() {
        super.close();
        DspDevice.gattClosed(gatt);
    }
}
