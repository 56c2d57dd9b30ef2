package br.com.jalrolia.stx2436.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import br.com.jalrolia.stx2436.activity.MainActivity;
import br.com.jalrolia.stx2436.services.BluetoothService;

/**
 * Stand-in for the phone's system side under Robolectric (the host here): Android would create
 * BluetoothService and hand its binder to the activity that binds it; Robolectric hands a null
 * binder unless told which service answers, so this creates the service and registers it before
 * the app starts.
 */
public final class Host {
    private Host() {
    }

    public static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothService service = Robolectric.setupService(BluetoothService.class);
        Intent intent = new Intent(app, BluetoothService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, BluetoothService.class), service.onBind(intent));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }
}
