/*
 * Drives the Bluetooth connect flows through MainActivity against DspDevice: scanning and tapping
 * the known device, typing the password in PasswordDialogFragment, linking straight to
 * DspDevice.ADDRESS with a stored password, and losing or dropping the link. Each test builds its
 * state in a fixed order: permissions, features and preferences first, then Host.launch, then a
 * user action, then DspDevice.settle and looper idling before any assertion. Results are read from
 * three places: the screen's views and toasts, the device's own loggedIn state, and the
 * sp_device_pass value in the sp_main_app preferences, where -1 means nothing was stored.
 */
package br.com.jalrolia.stx2436;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import br.com.jalrolia.stx2436.activity.MainActivity;
import br.com.jalrolia.stx2436.device.DspDevice;
import br.com.jalrolia.stx2436.device.Host;
import br.com.jalrolia.stx2436.fragments.PasswordDialogFragment;
import br.com.jalrolia.stx2436.utils.ProductVariant;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /**
     * The same Application object is used for permissions, preferences and the broadcast log, so
     * all of them see what the activity did.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private DspDevice dsp;

    @Before
    public void setUp() {
        // Every test starts with coarse location granted; the location test denies it again before
        // launching.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Preset 2 (Bass); master level 73 %
        dsp = DspDevice.install().setBlock(0, new byte[]{0, 2}).setBlock(11, new byte[]{0, 73}).setVariant(3);
    }

    /** Opens the scan screen with the Bluetooth button and taps the stand-in in the known list. */
    private MainActivity tapDeviceInScan() {
        // The scan list must hold exactly one known device, and its row must show DspDevice.NAME,
        // before the row is tapped.
        MainActivity activity = Host.launch().get();
        activity.findViewById(R.id.btnBluetooth).performClick();
        DspDevice.settle();
        ListView known = activity.findViewById(R.id.listViewKnownDevices);
        assertEquals(1, known.getCount());
        // Robolectric does not lay out list rows by itself, so the rows are built here; without
        // this, getChildAt(0) returns null.
        shadowOf(known).populateItems();
        assertEquals(DspDevice.NAME, ((TextView) known.getChildAt(0).findViewById(R.id.device_name)).getText().toString());
        known.performItemClick(known.getChildAt(0), 0, 0);
        // Advancing the main looper by one second runs work posted with a delay after the tap; the
        // settle that follows delivers the device's answers to it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DspDevice.settle();
        return activity;
    }

    /**
     * The dialog is looked up by its class name as the tag; null means no password dialog is
     * shown.
     */
    private PasswordDialogFragment dialog(MainActivity activity) {
        return (PasswordDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PasswordDialogFragment.class.getName());
    }

    /**
     * Writes the text into the dialog's input field and presses Confirm, then settles so the
     * device's answer to the login is handled before the caller asserts.
     */
    private void typePassword(MainActivity activity, String password) {
        DialogFragment dialog = dialog(activity);
        ((EditText) dialog.getDialog().findViewById(R.id.txt_your_name)).setText(password);
        dialog.getDialog().findViewById(R.id.buttonConfirm).performClick();
        DspDevice.settle();
    }

    private String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void scanConnectAndLogInShowTheDeviceValues() {
        MainActivity activity = tapDeviceInScan();
        assertNotNull(dialog(activity));
        typePassword(activity, "246810");
        assertTrue(dsp.loggedIn());
        assertEquals("Bass", text(activity, R.id.btnPreset));
        assertEquals("73 %", text(activity, R.id.lblValorVolumeGeral));
        // The variant number 3 given to the device in setUp must reach ProductVariant.variant
        // after the login.
        assertEquals(3, ProductVariant.variant);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnBluetooth).getVisibility());
        // remembered: the next link logs in by itself
        assertEquals(246810, app.getSharedPreferences("sp_main_app", Context.MODE_PRIVATE).getInt("sp_device_pass", -1));
    }

    @Test
    public void wrongPasswordAsksAgain() {
        // A refused password must replace the dialog with a new instance, not keep the first one
        // open, and must leave sp_device_pass unset.
        MainActivity activity = tapDeviceInScan();
        PasswordDialogFragment first = dialog(activity);
        typePassword(activity, "4321");
        assertFalse(dsp.loggedIn());
        assertNotNull(dialog(activity));
        assertTrue(dialog(activity) != first);
        assertEquals(-1, app.getSharedPreferences("sp_main_app", Context.MODE_PRIVATE).getInt("sp_device_pass", -1));
    }

    @Test
    public void emptyOrTooLongPasswordShowsAToastAndKeepsTheDialog() {
        // An empty entry and an 11-digit entry are both refused before anything reaches the
        // device; each shows its own toast and leaves the same dialog showing.
        MainActivity activity = tapDeviceInScan();
        typePassword(activity, "");
        assertEquals("Type a value first", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog(activity).getDialog().isShowing());
        typePassword(activity, "12345678901");
        assertEquals("Password too long", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog(activity).getDialog().isShowing());
        assertFalse(dsp.loggedIn());
    }

    @Test
    public void bleLinkLogsInWithTheStoredPasswordAndReadsABlock() {
        // Declares the BLE system feature for this run only; no other test in this class except
        // the out-of-range and refused-password tests sets it.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // With a password already stored, the link logs in without showing the dialog.
        app.getSharedPreferences("sp_main_app", Context.MODE_PRIVATE).edit().putInt("sp_device_pass", DspDevice.DEFAULT_PASSWORD).commit();
        MainActivity activity = Host.launch().get();
        activity.onAddressSelected(DspDevice.ADDRESS);
        DspDevice.settle();
        // Half a second of looper time plus a second settle lets the delayed steps after the link,
        // and the device's replies to them, finish before the level is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        DspDevice.settle();
        assertTrue(dsp.loggedIn());
        assertEquals("73 %", text(activity, R.id.lblValorVolumeGeral));

        // Disconnecting from the drawer must both end the login on the device and switch the
        // Bluetooth button back to its off animation.
        selectNavItem(activity, R.id.nav_disconnect);
        assertFalse(dsp.loggedIn());
        assertEquals(R.drawable.icon_bt_off_animation,
                shadowOf(activity.findViewById(R.id.btnBluetooth).getBackground()).getCreatedFromResId());
    }

    /**
     * Counts every broadcast the app has sent so far with the given action; the log is kept for
     * the whole test, so a count only grows.
     */
    private int broadcasts(String action) {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void bleLinkLostOutOfRangeIsReportedAsDisconnected() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        MainActivity activity = connectWithStoredPassword();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        DspDevice.settle();
        assertTrue(dsp.loggedIn());

        // Losing the device must produce exactly one disconnect broadcast, not one per failing
        // read or retry.
        dsp.outOfRange();
        DspDevice.settle();
        assertEquals(1, broadcasts("br.com.jalrolia.stx2436.classes.bluetooth.ACTION_DISCONNECTED"));
        assertEquals(R.drawable.icon_bt_off_animation,
                shadowOf(activity.findViewById(R.id.btnBluetooth).getBackground()).getCreatedFromResId());
    }

    @Test
    public void classicLinkLostEndsTheReaderWithNoStaleReplies() {
        // No BLE feature is set here, so this link is not the BLE one used in the two tests above.
        connectWithStoredPassword();
        assertTrue(dsp.loggedIn());
        String update = "br.com.jalrolia.stx2436.classes.bluetooth.ACTION_DATA_UPDATE";
        String read = "br.com.jalrolia.stx2436.classes.bluetooth.ACTION_DATA_AVAILABLE";

        dsp.outOfRange();
        DspDevice.settle();
        // Replies counted right after the loss become the baseline; a further settle must add no
        // update or data broadcast, so nothing is still reading from the lost link.
        int replies = broadcasts(update) + broadcasts(read);
        DspDevice.settle();
        assertEquals(replies, broadcasts(update) + broadcasts(read));
    }

    @Test
    public void bleRefusedPasswordIsNotRemembered() {
        // The password is typed into the dialog here, since nothing is stored first.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        MainActivity activity = Host.launch().get();
        activity.onAddressSelected(DspDevice.ADDRESS);
        DspDevice.settle();
        typePassword(activity, "4321");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        DspDevice.settle();
        assertFalse(dsp.loggedIn());
        assertEquals(-1, app.getSharedPreferences("sp_main_app", Context.MODE_PRIVATE).getInt("sp_device_pass", -1));
    }

    /**
     * Stores the password before launching, then links straight to the device's address with no
     * scan, so the login needs no dialog.
     */
    private MainActivity connectWithStoredPassword() {
        app.getSharedPreferences("sp_main_app", Context.MODE_PRIVATE).edit().putInt("sp_device_pass", DspDevice.DEFAULT_PASSWORD).commit();
        MainActivity activity = Host.launch().get();
        activity.onAddressSelected(DspDevice.ADDRESS);
        DspDevice.settle();
        return activity;
    }

    /**
     * Goes through MainActivity.selectNavItem with the drawer's menu item, as a tap in the drawer
     * would, then settles.
     */
    private void selectNavItem(MainActivity activity, int id) {
        activity.selectNavItem(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id));
        DspDevice.settle();
    }

    @Test
    public void drawerConnectMarksTheLinkedDeviceAndDisconnectDropsIt() {
        // With the device linked, the connect screen marks its row with the on icon.
        MainActivity activity = connectWithStoredPassword();
        assertTrue(dsp.loggedIn());
        selectNavItem(activity, R.id.nav_connect);
        ListView known = activity.findViewById(R.id.listViewKnownDevices);
        shadowOf(known).populateItems();
        ImageView icon = known.getChildAt(0).findViewById(R.id.device_connected);
        assertEquals(R.drawable.icon_bt_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // tapping the linked device only goes back
        known.performItemClick(known.getChildAt(0), 0, 0);
        // A tap on the linked device must not open another screen or drop the link: the back stack
        // is empty again and the login holds.
        DspDevice.settle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(dsp.loggedIn());

        selectNavItem(activity, R.id.nav_disconnect);
        assertFalse(dsp.loggedIn());
        assertEquals(R.drawable.icon_bt_off_animation,
                shadowOf(activity.findViewById(R.id.btnBluetooth).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aReusedRowOfTheLinkedDeviceShowsAnotherDeviceUnlinked() {
        // A second bonded device is announced with an ACTION_FOUND broadcast, making two rows in
        // the known list.
        MainActivity activity = connectWithStoredPassword();
        selectNavItem(activity, R.id.nav_connect);
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:DD:EE:FF");
        shadowOf(other).setBondState(BluetoothDevice.BOND_BONDED);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        DspDevice.settle();
        ListView known = activity.findViewById(R.id.listViewKnownDevices);
        assertEquals(2, known.getCount());
        shadowOf(known).populateItems();
        View linkedRow = known.getChildAt(0);

        // Passing the linked device's row as the view to reuse for row 1 checks that the adapter
        // resets the icon, so the other device shows the off icon and not the on icon left in the
        // reused row.
        View reused = known.getAdapter().getView(1, linkedRow, known);
        ImageView icon = reused.findViewById(R.id.device_connected);
        assertEquals(R.drawable.icon_bt_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void searchButtonStopsAndRestartsTheSearch() {
        MainActivity activity = Host.launch().get();
        activity.findViewById(R.id.btnBluetooth).performClick();
        DspDevice.settle();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        View search = activity.findViewById(R.id.btnSearchBluetooth);
        // The Bluetooth button starts discovery; each tap of the search button then flips it,
        // first stopping with a toast and then starting again.
        assertTrue(adapter.isDiscovering());
        search.performClick();
        assertFalse(adapter.isDiscovering());
        assertEquals("Search stopped", ShadowToast.getTextOfLatestToast());
        search.performClick();
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void scanWithBluetoothOffAsksToSwitchItOn() {
        // With the adapter off, the scan asks the system to switch it on and does not start
        // discovery.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity activity = Host.launch().get();
        activity.findViewById(R.id.btnBluetooth).performClick();
        DspDevice.settle();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        // Switched on from the search button: a later tap searches.
        View search = activity.findViewById(R.id.btnSearchBluetooth);
        // A search tap while the adapter is still off asks again; only the state after the two
        // taps with the adapter on is checked.
        search.performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        search.performClick();
        search.performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void locationAllowedFromThePromptLetsTheSearchFindTheDevice() {
        // With location denied, the search finds nothing; the snackbar's action asks for the
        // permission with request code 2.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = Host.launch().get();
        activity.findViewById(R.id.btnBluetooth).performClick();
        DspDevice.settle();
        ListView known = activity.findViewById(R.id.listViewKnownDevices);
        assertEquals(0, known.getCount());
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The grant is delivered by hand because Robolectric does not answer permission requests;
        // the same code 2 and permissions are passed back, and after settling the device appears.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        DspDevice.settle();
        assertEquals(1, known.getCount());
    }
}
