package br.com.jalrolia.stx2436;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import br.com.jalrolia.stx2436.activity.MainActivity;
import br.com.jalrolia.stx2436.bluetooth.manual.ManualAppFragment;
import br.com.jalrolia.stx2436.bluetooth.manual.ManualCustomAppFragment;
import br.com.jalrolia.stx2436.bluetooth.manual.ManualProblemsFragment;
import br.com.jalrolia.stx2436.bluetooth.manual.ManualProblemsMenuFragment;
import br.com.jalrolia.stx2436.device.Host;
import br.com.jalrolia.stx2436.fragments.ManualFragment;
import br.com.jalrolia.stx2436.fragments.SettingsFragment;
import br.com.jalrolia.stx2436.utils.DemoMode;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    @After
    public void tearDown() {
        DemoMode.enabled = false;
    }

    private static MainActivity start() {
        MainActivity activity = Host.launch().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a drawer item, as a tap on it does. */
    private static void open(MainActivity activity, int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void type(MainActivity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void back(MainActivity activity) {
        activity.onBackPressed();
        idle();
    }

    @Test
    public void highContrastSettingBlackensTheNextScreen() {
        MainActivity activity = start();
        open(activity, R.id.nav_about);
        assertNotEquals(Color.BLACK, ((TextView) activity.findViewById(R.id.txtName)).getCurrentTextColor());
        back(activity);

        open(activity, R.id.nav_settings);
        RecyclerView list = ((SettingsFragment) activity.findVisibleFragment()).getListView();
        list.getChildAt(0).performClick();
        idle();
        back(activity);

        open(activity, R.id.nav_about);
        assertEquals(Color.BLACK, ((TextView) activity.findViewById(R.id.txtName)).getCurrentTextColor());
    }

    @Test
    public void manualPagesOpenOverTheManualAndBackReturns() {
        MainActivity activity = start();
        open(activity, R.id.nav_manual);
        assertTrue(activity.findVisibleFragment() instanceof ManualFragment);

        click(activity, R.id.btnApp);
        click(activity, R.id.button3);
        assertTrue(activity.findVisibleFragment() instanceof ManualCustomAppFragment);
        assertEquals("Crossover", ((TextView) activity.findVisibleFragment().getView().findViewById(R.id.txtTitle)).getText().toString());
        back(activity);
        assertTrue(activity.findVisibleFragment() instanceof ManualAppFragment);
        back(activity);

        click(activity, R.id.btnProblem);
        click(activity, R.id.btnSound);
        assertTrue(activity.findVisibleFragment() instanceof ManualProblemsFragment);
        assertEquals("There is no sound", ((TextView) activity.findVisibleFragment().getView().findViewById(R.id.txtTitle)).getText().toString());
        back(activity);
        assertTrue(activity.findVisibleFragment() instanceof ManualProblemsMenuFragment);
        back(activity);
        assertTrue(activity.findVisibleFragment() instanceof ManualFragment);
    }

    @Test
    public void passwordFieldsNeedSixDigitsAMatchAndANewValue() {
        MainActivity activity = start();
        open(activity, R.id.nav_password);
        type(activity, R.id.edtPassCurr, "1234");
        type(activity, R.id.edtPassNew, "654321");
        type(activity, R.id.edtPassConfirmNew, "654321");
        click(activity, R.id.btnSendPass);
        assertEquals("Passwords need at least 6 digits", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.edtPassCurr, "123456");
        type(activity, R.id.edtPassConfirmNew, "654320");
        click(activity, R.id.btnSendPass);
        assertEquals("The new passwords do not match", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.edtPassNew, "123456");
        type(activity, R.id.edtPassConfirmNew, "123456");
        click(activity, R.id.btnSendPass);
        assertEquals("The new password is the current one", ShadowToast.getTextOfLatestToast());
    }
}
