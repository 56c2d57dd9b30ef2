/*
 * Robolectric tests that drive MainActivity's device-name, channel-name, password, about, settings
 * and manual screens. They check what the user sees (field text, toasts, fragments) and, when
 * linked, what reached the DspDevice. Linked tests go through connect: it installs a DspDevice,
 * puts the same password into the "sp_main_app" preferences, launches through Host and logs in.
 * The helpers then type, click or pick drawer items and drain the main looper with idle.
 * DspDevice.settle follows each action that talks to the device. Each test sets the shared dsp and
 * controller fields afresh, and every test calls start, directly or through connect, because
 * tearDown needs controller.
 */
package br.com.jalrolia.stx2436;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import br.com.jalrolia.stx2436.activity.MainActivity;
import br.com.jalrolia.stx2436.bluetooth.manual.ManualAppFragment;
import br.com.jalrolia.stx2436.bluetooth.manual.ManualCustomAppFragment;
import br.com.jalrolia.stx2436.bluetooth.manual.ManualProblemsFragment;
import br.com.jalrolia.stx2436.bluetooth.manual.ManualProblemsMenuFragment;
import br.com.jalrolia.stx2436.device.DspDevice;
import br.com.jalrolia.stx2436.device.Host;
import br.com.jalrolia.stx2436.fragments.ManualFragment;
import br.com.jalrolia.stx2436.fragments.PasswordDialogFragment;
import br.com.jalrolia.stx2436.fragments.SettingsFragment;
import br.com.jalrolia.stx2436.utils.DemoMode;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    /**
     * The Robolectric application, used here for shared preferences and the shadow package
     * manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by connect, so it stays null in tests that call start alone; name and logIn must
     * not be used there.
     */
    private DspDevice dsp;
    /**
     * Set by start and read by tearDown and by the BLE test's pause and resume.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // DemoMode.enabled is a static flag, so it is cleared here to keep it from carrying into
        // the next test.
        DemoMode.enabled = false;
        // Closes the link and lets the stand-in take it down before the next test
        controller.pause().stop().destroy();
        DspDevice.settle();
    }

    /**
     * Launches through Host and drains the looper, so anything posted while the activity was
     * created has run before the caller looks up views.
     */
    private MainActivity start() {
        controller = Host.launch();
        MainActivity activity = controller.get();
        idle();
        return activity;
    }

    /** The stand-in in range, its password remembered from an earlier log-in: the link logs in by itself. */
    private MainActivity connect(int password) {
        // The device is given the same password that the next line stores, so the log-in with the
        // remembered value matches.
        dsp = DspDevice.install().setPassword(password);
        // commit writes synchronously, unlike apply, so the value is in place before start
        // launches the activity.
        app.getSharedPreferences("sp_main_app", Context.MODE_PRIVATE).edit().putInt("sp_device_pass", password).commit();
        MainActivity activity = start();
        logIn(activity);
        return activity;
    }

    /**
     * Links and logs in with the remembered password; on a busy machine one settle() may end first,
     * or before the link is up, so one more lets the device's replies reach the app.
     */
    private void logIn(MainActivity activity) {
        activity.onAddressSelected(DspDevice.ADDRESS);
        // Up to five settle rounds, stopping as soon as the device reports a log-in; if five are
        // not enough, the assertTrue below fails the test.
        for (int i = 0; i < 5 && !dsp.loggedIn(); i++) {
            DspDevice.settle();
        }
        assertTrue(dsp.loggedIn());
        DspDevice.settle();
    }

    /** The name bytes of a block (from byte {@code from}), up to the first NUL. */
    private String name(int index, int from) {
        // Scans from index from to the first zero byte or the end of the block. For example, a
        // block {9, 'U', 'n', 'o', 0, 'g'} with from = 1 stops at index 4 and gives "Uno".
        byte[] block = dsp.block(index);
        int end = from;
        while (end < block.length && block[end] != 0) {
            end++;
        }
        // Decoded with the platform default charset, which is enough for the ASCII names these
        // tests write.
        return new String(Arrays.copyOfRange(block, from, end));
    }

    private static String text(MainActivity activity, int id) {
        // The id must name a TextView or a subclass such as EditText, or the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task due at the current looper time without moving the clock forward; delayed
        // steps need waitBle instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a drawer item, as a tap on it does. */
    private static void open(MainActivity activity, int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        // Idling here runs the fragment change the item starts, so the new screen's views can be
        // found straight away.
        idle();
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * No idle: the text is only read when a later click runs.
     */
    private static void type(MainActivity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void back(MainActivity activity) {
        // Going back through onBackPressed is how the tests pop one screen at a time.
        activity.onBackPressed();
        idle();
    }

    @Test
    public void deviceNameShowsTheStandInsAndWritesANewOne() {
        MainActivity activity = connect(DspDevice.DEFAULT_PASSWORD);
        open(activity, R.id.nav_device_name);
        DspDevice.settle();
        assertEquals(DspDevice.NAME, text(activity, R.id.edtDeviceCurrName));

        type(activity, R.id.edtDeviceNewName, "Car DSP");
        click(activity, R.id.btnSaveNewDeviceName);
        DspDevice.settle();
        // The name is read from block 24 starting at byte 1; byte 0 of that block is not part of
        // it.
        assertEquals("Car DSP", name(24, 1));
        assertEquals("Device name saved", ShadowToast.getTextOfLatestToast());

        // a shorter name leaves nothing of the longer one
        type(activity, R.id.edtDeviceNewName, "Uno");
        // Saving a shorter name must leave no trailing bytes of "Car DSP" before the first zero
        // byte, or name would return more than "Uno".
        click(activity, R.id.btnSaveNewDeviceName);
        DspDevice.settle();
        assertEquals("Uno", name(24, 1));
    }

    @Test
    public void channelNamesAreWrittenInTurnAndShowOnAModuleScreen() {
        MainActivity activity = connect(DspDevice.DEFAULT_PASSWORD);
        open(activity, R.id.nav_channel_names);
        // The four fields 0 to 3 map in order to blocks 25 to 28, as the asserts below check.
        type(activity, R.id.edtChannelName0, "Woofer");
        type(activity, R.id.edtChannelName1, "Tweeter");
        type(activity, R.id.edtChannelName2, "Midrange");
        type(activity, R.id.edtChannelName3, "Sub");
        click(activity, R.id.btnSaveChannelName);
        DspDevice.settle();
        assertEquals("Woofer", name(25, 0));
        assertEquals("Tweeter", name(26, 0));
        assertEquals("Midrange", name(27, 0));
        assertEquals("Sub", name(28, 0));
        assertEquals("Channel names saved", ShadowToast.getTextOfLatestToast());

        // Module 8's screen labels its channels with the saved names; the first and fourth labels
        // are checked.
        activity.selectModule(8);
        idle();
        assertEquals("Woofer", text(activity, R.id.txtPhaseChannel1));
        assertEquals("Sub", text(activity, R.id.txtPhaseChannel4));
    }

    /** Lets the BLE link's delayed steps (the faked log-in reply, the 700 ms between channel writes) run. */
    private static void waitBle() {
        // Four rounds, each moving the looper clock 700 ms (2800 ms in all), each followed by
        // settle so that replies sent in between reach the app.
        for (int i = 0; i < 4; i++) {
            ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
            DspDevice.settle();
        }
    }

    @Test
    public void bleChannelNamesGoOnThroughAPauseAndAfterAnEarlierWriteStopped() {
        // Set before connect launches the activity, so BLE support is already reported when the
        // app starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        MainActivity activity = connect(DspDevice.DEFAULT_PASSWORD);
        waitBle();
        open(activity, R.id.nav_channel_names);
        // The link drops after the first name is written: the writes stop there.
        type(activity, R.id.edtChannelName0, "Woofer");
        click(activity, R.id.btnSaveChannelName);
        DspDevice.settle();
        activity.onDisconnect();
        waitBle();
        // Only the first name is checked: it was written before the link dropped.
        assertEquals("Woofer", name(25, 0));

        // Relinks to the same address; the password still stored in the preferences lets the
        // log-in happen again.
        activity.onAddressSelected(DspDevice.ADDRESS);
        DspDevice.settle();
        waitBle();
        assertTrue(dsp.loggedIn());
        // Only field 3 is retyped, and its name is the one checked in block 28 afterwards.
        type(activity, R.id.edtChannelName3, "Sub");
        click(activity, R.id.btnSaveChannelName);
        DspDevice.settle();
        // The phone pauses the app while the names are written.
        controller.pause();
        waitBle();
        // The pause spans the whole of waitBle, so the writes and their delays all run while the
        // activity is paused.
        controller.resume();
        assertEquals("Sub", name(28, 0));
        assertEquals("Channel names saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordChangeIsTakenAndTheNextLogInUsesIt() {
        // A non-default password, so the change and the later log-in are checked against values
        // that differ from DEFAULT_PASSWORD.
        MainActivity activity = connect(123456);
        open(activity, R.id.nav_password);
        // a wrong current password: refused, and the link stays logged in
        type(activity, R.id.edtPassCurr, "111111");
        type(activity, R.id.edtPassNew, "654321");
        type(activity, R.id.edtPassConfirmNew, "654321");
        click(activity, R.id.btnSendPass);
        DspDevice.settle();
        assertEquals(123456, dsp.password());
        assertEquals("Password not changed", ShadowToast.getTextOfLatestToast());
        // The refusal must not add a PasswordDialogFragment; it is looked up with its class name
        // as the tag.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(PasswordDialogFragment.class.getName()));

        // Only the current password is retyped; the new and confirm fields still hold 654321.
        type(activity, R.id.edtPassCurr, "123456");
        click(activity, R.id.btnSendPass);
        DspDevice.settle();
        assertEquals(654321, dsp.password());
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        // The new password is also remembered under the key connect seeded, so the logIn below can
        // only succeed with 654321.
        assertEquals(654321, app.getSharedPreferences("sp_main_app", Context.MODE_PRIVATE).getInt("sp_device_pass", -1));

        activity.onDisconnect();
        DspDevice.settle();
        logIn(activity);
    }

    @Test
    public void aboutShowsTheVariantNameWhenConnected() {
        MainActivity activity = connect(DspDevice.DEFAULT_PASSWORD);
        open(activity, R.id.nav_about);
        assertEquals("bigbang", text(activity, R.id.txtCodeName));
    }

    @Test
    public void emptyOrUnchangedDeviceNameShowsItsWarning() {
        MainActivity activity = connect(DspDevice.DEFAULT_PASSWORD);
        open(activity, R.id.nav_device_name);
        DspDevice.settle();
        // Both warnings are checked straight after the click, with no settle in between.
        click(activity, R.id.btnSaveNewDeviceName);
        assertEquals("Type a new name", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.edtDeviceNewName, DspDevice.NAME);
        click(activity, R.id.btnSaveNewDeviceName);
        assertEquals("The new name is the current one", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void highContrastSettingBlackensTheNextScreen() {
        // Not linked, so dsp stays null here.
        MainActivity activity = start();
        open(activity, R.id.nav_about);
        // Checked first, so the later black colour can be credited to the setting.
        assertNotEquals(Color.BLACK, ((TextView) activity.findViewById(R.id.txtName)).getCurrentTextColor());
        back(activity);

        open(activity, R.id.nav_settings);
        RecyclerView list = ((SettingsFragment) activity.findVisibleFragment()).getListView();
        // The first row of the settings list is clicked; the About screen opened afterwards shows
        // the effect of that change.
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

        // Two clicks go two levels deep (app manual, then its third button), and each back press
        // pops one level.
        click(activity, R.id.btnApp);
        click(activity, R.id.button3);
        assertTrue(activity.findVisibleFragment() instanceof ManualCustomAppFragment);
        assertEquals("Crossover", ((TextView) activity.findVisibleFragment().getView().findViewById(R.id.txtTitle)).getText().toString());
        back(activity);
        assertTrue(activity.findVisibleFragment() instanceof ManualAppFragment);
        back(activity);

        // Back on the manual's first screen, the problems path is walked and unwound in the same
        // way.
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
        // No device is linked: each case below fails a check before anything is sent.
        MainActivity activity = start();
        open(activity, R.id.nav_password);
        type(activity, R.id.edtPassCurr, "1234");
        type(activity, R.id.edtPassNew, "654321");
        type(activity, R.id.edtPassConfirmNew, "654321");
        click(activity, R.id.btnSendPass);
        assertEquals("Passwords need at least 6 digits", ShadowToast.getTextOfLatestToast());

        // Fixes the short current password but makes the confirmation differ by one digit.
        type(activity, R.id.edtPassCurr, "123456");
        type(activity, R.id.edtPassConfirmNew, "654320");
        click(activity, R.id.btnSendPass);
        assertEquals("The new passwords do not match", ShadowToast.getTextOfLatestToast());

        // Now all three match, but the new value equals the current one.
        type(activity, R.id.edtPassNew, "123456");
        type(activity, R.id.edtPassConfirmNew, "123456");
        click(activity, R.id.btnSendPass);
        assertEquals("The new password is the current one", ShadowToast.getTextOfLatestToast());
    }
}
