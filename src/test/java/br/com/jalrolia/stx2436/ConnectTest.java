package br.com.jalrolia.stx2436;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.jalrolia.stx2436.activity.MainActivity;
import br.com.jalrolia.stx2436.device.DspDevice;
import br.com.jalrolia.stx2436.device.Host;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    @Test
    public void scratch() {
        DspDevice dsp = DspDevice.install();
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_main_app", Context.MODE_PRIVATE)
                .edit().putInt("sp_device_pass", 1234).commit();
        MainActivity activity = Host.launch().get();
        DspDevice.settle();
        long t = System.currentTimeMillis();
        activity.onAddressSelected(DspDevice.ADDRESS);
        DspDevice.settle();
        System.out.println("settled in " + (System.currentTimeMillis() - t));
        assertTrue(dsp.loggedIn());
    }
}
