/*
 * Runs the app's single screen host: it binds BluetoothService, listens for link and data
 * broadcasts, and stacks each screen over the previous one in the content container. Drawer items,
 * the Bluetooth button and module numbers from the menus all open screens through showScreen.
 * Device replies come back through the DataCallback methods into handleResponse. That method
 * routes each reply by module index and mode to whichever screen is visible, so a reply for a
 * screen not in view is dropped. The login answer on index 21 and channel names on 25 to 28 are
 * handled whatever screen shows. The static DemoMode and ReadOnlyMode flags, toggled here, are
 * read by the screens and the home refresh.
 */
package br.com.jalrolia.stx2436.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.fragments.AboutFragment;
import br.com.jalrolia.stx2436.fragments.BatteryFragment;
import br.com.jalrolia.stx2436.fragments.ChangeChannelNameFragment;
import br.com.jalrolia.stx2436.fragments.ChangeDeviceNameFragment;
import br.com.jalrolia.stx2436.fragments.ChangePassFragment;
import br.com.jalrolia.stx2436.fragments.ConnectionListener;
import br.com.jalrolia.stx2436.fragments.CrossoverFragment;
import br.com.jalrolia.stx2436.fragments.DataCallback;
import br.com.jalrolia.stx2436.fragments.DelayFragment;
import br.com.jalrolia.stx2436.fragments.DeviceScanFragment;
import br.com.jalrolia.stx2436.fragments.EqualizerFragment;
import br.com.jalrolia.stx2436.fragments.GenerateContainerFragment;
import br.com.jalrolia.stx2436.fragments.GenerateSweepFragment;
import br.com.jalrolia.stx2436.fragments.GenerateToneFragment;
import br.com.jalrolia.stx2436.fragments.LevelFragment;
import br.com.jalrolia.stx2436.fragments.LimiterFragment;
import br.com.jalrolia.stx2436.fragments.LoadDataFragment;
import br.com.jalrolia.stx2436.fragments.LoadDataModuleFragment;
import br.com.jalrolia.stx2436.fragments.MainMenuFragment;
import br.com.jalrolia.stx2436.fragments.MainMenuSimplesFragment;
import br.com.jalrolia.stx2436.fragments.ManualFragment;
import br.com.jalrolia.stx2436.fragments.ModuleSelectListener;
import br.com.jalrolia.stx2436.fragments.OnDataSavedListener;
import br.com.jalrolia.stx2436.fragments.ParamEqualizerFragment;
import br.com.jalrolia.stx2436.fragments.PasswordDialogFragment;
import br.com.jalrolia.stx2436.fragments.PasswordDialogListener;
import br.com.jalrolia.stx2436.fragments.PhaseFragment;
import br.com.jalrolia.stx2436.fragments.RouterFragment;
import br.com.jalrolia.stx2436.fragments.SettingsFragment;
import br.com.jalrolia.stx2436.fragments.ShareFileListFragment;
import br.com.jalrolia.stx2436.fragments.ShareSaveFragment;
import br.com.jalrolia.stx2436.services.BluetoothService;
import br.com.jalrolia.stx2436.utils.DemoMode;
import br.com.jalrolia.stx2436.utils.ProductVariant;
import br.com.jalrolia.stx2436.utils.ReadOnlyMode;

/**
 * The app's one activity: a drawer, a toolbar with the Bluetooth buttons and the screen container.
 * It holds the link to the device through BluetoothService and hands each reply to the screen
 * that shows.
 */
public class MainActivity extends AppCompatActivity implements DataCallback, ConnectionListener,
        ModuleSelectListener, OnDataSavedListener, PasswordDialogListener {

    /**
     * The ConnectionListener methods and handleLogIn call this directly, while setNotification,
     * sendCommand and requestData skip their call when it is null.
     */
    BluetoothService bluetoothService;
    /**
     * onDestroy unbinds only while this is true and clears it afterwards, so the service
     * connection is released at most once.
     */
    boolean bound;
    boolean btRequested;
    /**
     * Passed, with deviceAddress, to the scan screen and, alone, to the About screen each time one
     * of them opens.
     */
    boolean deviceConnected;
    ImageButton bluetoothButton;
    AnimationDrawable iconAnimation;
    String deviceAddress;
    /**
     * Created on the thread that builds the activity, so the sweep poll posted on it runs on the
     * main thread.
     */
    final Handler handler = new Handler();
    /**
     * Reset to zero each time sendCommand starts a sweep poll.
     */
    int waitCount;
    /**
     * True lets the next sweep start post a poll; sendCommand sets it false so a second start does
     * not post a second, parallel poll.
     */
    boolean canUpdate = true;
    /** The file screen asked for while the storage permission was missing (request code 3). */
    private int pendingFileScreen;

    private final BluetoothServiceConnection serviceConnection = new BluetoothServiceConnection(this);
    /**
     * Registered in onCreate for the actions in the filter and unregistered in onDestroy, so its
     * lifetime matches the activity's.
     */
    private final BluetoothStateReceiver stateReceiver = new BluetoothStateReceiver(this);
    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationListener(this));

        bluetoothButton = (ImageButton) findViewById(R.id.btnBluetooth);
        bluetoothButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scan screen gets the current link state and address, so it can show the
                // connected device.
                showScreen(DeviceScanFragment.newInstance(deviceConnected, deviceAddress));
            }
        });
        // Fires on every back stack change, including the pop that returns to the home screen, so
        // the home screen can reload.
        getSupportFragmentManager().addOnBackStackChangedListener(new MenuFragmentRefresher(this));

        // Covers both the system's ACL link events and the service's own broadcasts for
        // connection, data and the password prompt.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction("br.com.jalrolia.stx2436.classes.bluetooth.ACTION_CONNECTED");
        filter.addAction("br.com.jalrolia.stx2436.classes.bluetooth.ACTION_DISCONNECTED");
        filter.addAction("br.com.jalrolia.stx2436.classes.bluetooth.ACTION_DATA_AVAILABLE");
        filter.addAction("br.com.jalrolia.stx2436.classes.bluetooth.ACTION_DATA_UPDATE");
        filter.addAction("br.com.jalrolia.stx2436.classes.bluetooth.ACTION_OPEN_DIALOG_PASS");
        registerReceiver(stateReceiver, filter);
        // BIND_AUTO_CREATE creates the service if it is not running; binding completes
        // asynchronously, after onCreate has returned.
        bindService(new Intent(this, BluetoothService.class), serviceConnection, Context.BIND_AUTO_CREATE);

        // On recreation the fragment manager restores the screens itself, so adding the home
        // screen again would put a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flContent, new MainMenuSimplesFragment(), MainMenuSimplesFragment.class.getName())
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered first, so no broadcast reaches the activity once the
        // service is unbound.
        unregisterReceiver(stateReceiver);
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }
        // Inside the generator Back first returns through its own screens, down to its menu.
        Fragment visible = findVisibleFragment();
        if (visible instanceof GenerateContainerFragment) {
            FragmentManager children = visible.getChildFragmentManager();
            // More than one entry means a tone or sweep screen is above the generator's menu; the
            // first entry is kept, so a further Back falls through to the activity's own stack.
            if (children.getBackStackEntryCount() > 1) {
                children.popBackStack();
                return;
            }
        }
        // Back on the home screen in view mode asks to leave view mode rather than the app.
        if (ReadOnlyMode.enabled && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                    .setTitle(R.string.view_mode)
                    .setMessage(R.string.view_mode_leave_message)
                    .setPositiveButton(R.string.view_mode_leave, new DialogConfirmListener(this))
                    .setNegativeButton(R.string.view_mode_stay, null)
                    .show();
            return;
        }
        // Pops the top screen, or leaves the activity when the stack is empty.
        super.onBackPressed();
    }

    /**
     * Whether the phone speaks BLE; the same flag picks the transport and goes to every screen.
     */
    public boolean isBleSupported() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * The password dialog sends the password only for version 0, the one version there is.
     */
    public int getPreferredVersion() {
        return 0;
    }

    /**
     * The screen shown in the container, or null before the first one is added.
     */
    public Fragment findVisibleFragment() {
        // The id test keeps out fragments not placed in the container, such as the password
        // dialog; the list can also hold null slots, which are skipped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible() && fragment.getId() == R.id.flContent) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Hides the shown screen and adds the new one over it, on the back stack, as the screens open
     * each other.
     */
    void showScreen(Fragment fragment) {
        // The home screen saves its state before it is hidden, since it stays in the container
        // under the new screen.
        Fragment visible = findVisibleFragment();
        if (visible instanceof MainMenuSimplesFragment) {
            ((MainMenuSimplesFragment) visible).saveState();
        }
        // The class name serves as both the fragment tag and the back stack entry's name.
        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (visible != null) {
            // Hiding rather than replacing keeps the covered screen's views alive; popping the
            // entry shows it again as it was. Example: home, then Modules, then Equalizer leaves
            // two entries with the home screen at the bottom.
            transaction.hide(visible);
        }
        transaction.add(R.id.flContent, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * Back to the home screen, with every screen above it closed.
     */
    void showHome() {
        // Popping with a null name and the inclusive flag removes every entry; like any pop it is
        // applied asynchronously.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Each drawer item opens a screen or changes a mode, and the drawer is closed at the end in
     * every case.
     */
    public void selectNavItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_home:
                showHome();
                break;
            case R.id.nav_modules:
                showScreen(new MainMenuFragment());
                break;
            case R.id.nav_connect:
                showScreen(DeviceScanFragment.newInstance(deviceConnected, deviceAddress));
                break;
            case R.id.nav_disconnect:
                onDisconnect();
                break;
            case R.id.nav_demo:
                // Flips the static flag the screens read, for example to stop the battery screen's
                // polling.
                DemoMode.enabled = !DemoMode.enabled;
                item.setChecked(DemoMode.enabled);
                refreshHome();
                break;
            case R.id.nav_device_name:
                showScreen(new ChangeDeviceNameFragment());
                break;
            case R.id.nav_channel_names:
                showScreen(ChangeChannelNameFragment.newInstance(isBleSupported()));
                break;
            case R.id.nav_password:
                showScreen(new ChangePassFragment());
                break;
            case R.id.nav_settings:
                showScreen(new SettingsFragment());
                break;
            case R.id.nav_manual:
                showScreen(new ManualFragment());
                break;
            case R.id.nav_about:
                showScreen(AboutFragment.newInstance(deviceConnected));
                break;
            case R.id.nav_save:
            case R.id.nav_share:
            case R.id.nav_load:
            case R.id.nav_view_file:
                // Without the storage permission a prompt is shown instead, and the item is kept
                // so the grant for request code 3 can open its screen.
                if (checkStoragePermission()) {
                    showFileScreen(item.getItemId());
                } else {
                    pendingFileScreen = item.getItemId();
                }
                break;
        }
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * The settings file screens: save, share, load into the device, view.
     */
    private void showFileScreen(int itemId) {
        switch (itemId) {
            case R.id.nav_save:
                showScreen(ShareSaveFragment.newInstance(0));
                break;
            case R.id.nav_share:
                showScreen(new ShareFileListFragment());
                break;
            case R.id.nav_load:
                showScreen(new LoadDataFragment());
                break;
            case R.id.nav_view_file:
                showScreen(br.com.jalrolia.stx2436.bluetooth.loaddata.LoadDataFragment.newInstance(2));
                break;
        }
    }

    /**
     * Shows the home screen again and has it reload: from the store in demo and view mode, from
     * the device otherwise.
     */
    private void refreshHome() {
        // When screens are stacked, showHome's pop fires the back stack listener, which reloads
        // the home screen.
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            showHome();
            return;
        }
        // With an empty stack no back stack change happens, so the refresher is called directly.
        new MenuFragmentRefresher(this).onBackStackChanged();
    }

    @Override
    public void selectModule(int moduleNumber) {
        // Module numbers 1 to 10 each open one screen; any other number opens nothing.
        boolean ble = isBleSupported();
        switch (moduleNumber) {
            case 1: showScreen(EqualizerFragment.newInstance(ble)); break;
            case 2: showScreen(ParamEqualizerFragment.newInstance(ble)); break;
            case 3: showScreen(CrossoverFragment.newInstance(ble)); break;
            case 4: showScreen(RouterFragment.newInstance(ble)); break;
            case 5: showScreen(LevelFragment.newInstance(ble)); break;
            case 6: showScreen(LimiterFragment.newInstance(ble)); break;
            case 7: showScreen(DelayFragment.newInstance(ble)); break;
            case 8: showScreen(PhaseFragment.newInstance(ble)); break;
            case 9: showScreen(GenerateContainerFragment.newInstance(ble)); break;
            case 10: showScreen(BatteryFragment.newInstance(ble)); break;
        }
    }

    @Override
    public void onDataSaved() {
        // After settings are saved the app moves into view mode and the home screen reloads from
        // the store.
        ReadOnlyMode.enabled = true;
        refreshHome();
    }

    public void onViewModeDisabled() {
        ReadOnlyMode.enabled = false;
        refreshHome();
    }

    public void showPasswordDialog() {
        new PasswordDialogFragment().show(getSupportFragmentManager(), PasswordDialogFragment.class.getName());
    }

    /**
     * Hands a reply to the screen that shows: mode 0 answers a read, mode 1 a write or a change.
     */
    public void handleResponse(int index, byte[] data, int mode) {
        // A null payload passed on by the DataCallback methods is ignored here.
        if (data == null) {
            return;
        }
        // The login answer is handled before routing, whatever screen is shown.
        if (index == 21) {
            handleLogIn(data);
            return;
        }
        // Channel names are stored whatever screen shows, then also routed to the channel name
        // screen below.
        if (index >= 25 && index <= 28) {
            storeChannelName(index, data);
        }
        // Only the visible screen is given the reply. Example: index 22 updates the limiter icons
        // on the home screen but the action icon on the limiter screen, and no other screen uses
        // it.
        Fragment visible = findVisibleFragment();
        if (visible instanceof MainMenuSimplesFragment) {
            MainMenuSimplesFragment home = (MainMenuSimplesFragment) visible;
            // The home screen takes modules 0, 11, 20 and 22; other indexes are dropped while it
            // shows.
            switch (index) {
                case 0:
                    if (mode == 0) {
                        home.applyStatus(data);
                    } else {
                        home.updatePreset(data);
                    }
                    break;
                case 11:
                    if (mode == 0) {
                        home.refreshStatus(data);
                    } else {
                        home.updateStatus(data);
                    }
                    break;
                case 20:
                    home.updateBatteryLevel(data);
                    break;
                case 22:
                    home.updateLimiterIcons(data);
                    break;
            }
        } else if (visible instanceof EqualizerFragment) {
            if (index == 0) {
                if (mode == 0) {
                    ((EqualizerFragment) visible).updateFromFrame(data);
                } else {
                    ((EqualizerFragment) visible).receiveFrame(data);
                }
            }
        } else if (visible instanceof ParamEqualizerFragment) {
            if (index >= 1 && index <= 5) {
                if (mode == 0) {
                    ((ParamEqualizerFragment) visible).showParams(data);
                } else {
                    ((ParamEqualizerFragment) visible).loadParams(data);
                }
            }
        } else if (visible instanceof CrossoverFragment) {
            if (index >= 6 && index <= 9) {
                if (mode == 0) {
                    ((CrossoverFragment) visible).onChannelDataReceived(data, index);
                } else {
                    ((CrossoverFragment) visible).setChannelData(data, index);
                }
            }
        } else if (visible instanceof LimiterFragment) {
            if (index >= 12 && index <= 15) {
                if (mode == 0) {
                    ((LimiterFragment) visible).applyFrame(data);
                } else {
                    ((LimiterFragment) visible).receiveFrame(data);
                }
            } else if (index == 22) {
                ((LimiterFragment) visible).updateActionIcon(data);
            }
        } else if (visible instanceof RouterFragment) {
            if (index == 10) {
                if (mode == 0) {
                    ((RouterFragment) visible).updateRouting(data);
                } else {
                    ((RouterFragment) visible).applyRouting(data);
                }
            }
        } else if (visible instanceof LevelFragment) {
            if (index == 11) {
                if (mode == 0) {
                    ((LevelFragment) visible).setSettings(data);
                } else {
                    ((LevelFragment) visible).applySettings(data);
                }
            }
        } else if (visible instanceof DelayFragment) {
            if (index == 16) {
                if (mode == 0) {
                    ((DelayFragment) visible).applyStatus(data);
                } else {
                    ((DelayFragment) visible).refreshStatus(data);
                }
            }
        } else if (visible instanceof GenerateContainerFragment) {
            // The tone and sweep screens live in the container's own fragment manager.
            Fragment child = visible.getChildFragmentManager().findFragmentById(R.id.child_fragment_container);
            if (index == 18 && child instanceof GenerateToneFragment) {
                if (mode == 0) {
                    ((GenerateToneFragment) child).applyFrame(data);
                } else {
                    ((GenerateToneFragment) child).onFrameReceived(data);
                }
            } else if (index == 19 && child instanceof GenerateSweepFragment) {
                if (mode == 0) {
                    ((GenerateSweepFragment) child).applyFrame(data);
                } else {
                    ((GenerateSweepFragment) child).setFrame(data);
                }
            }
        } else if (visible instanceof BatteryFragment) {
            if (index == 20) {
                ((BatteryFragment) visible).updateBatteryLevel(data);
            }
        } else if (visible instanceof PhaseFragment) {
            if (index == 17) {
                if (mode == 0) {
                    ((PhaseFragment) visible).updateButtons(data);
                } else {
                    ((PhaseFragment) visible).applyPhaseState(data);
                }
            }
        } else if (visible instanceof ChangeDeviceNameFragment) {
            if (index == 24) {
                if (mode == 0) {
                    ((ChangeDeviceNameFragment) visible).setCurrentName(data);
                } else {
                    ((ChangeDeviceNameFragment) visible).showSuccess(data);
                }
            }
        } else if (visible instanceof ChangeChannelNameFragment) {
            // Only writes advance this screen; names read back are just stored above.
            if (index >= 25 && index <= 28 && mode == 1) {
                ((ChangeChannelNameFragment) visible).onWriteStep(index);
            }
        } else if (visible instanceof ShareSaveFragment) {
            // The save screen collects reads of the settings modules so it can write them to a
            // file.
            if (index <= 19 && mode == 0) {
                ((ShareSaveFragment) visible).onDataReceived(index, data);
            }
        } else if (visible instanceof LoadDataModuleFragment) {
            if (index == 23) {
                ((LoadDataModuleFragment) visible).showResult(data);
            }
        }
    }

    /**
     * The device's answer on 21: [0] 1 logged in, 3 password changed, else refused; [1] the
     * product variant. Once in, the home screen reads its blocks; refused, the password is asked
     * again.
     */
    private void handleLogIn(byte[] data) {
        // Expects at least one byte, and two when the first is 1, since the variant is read from
        // the second.
        Fragment visible = findVisibleFragment();
        // The Classic transport never marks itself logged in nor keeps a new password: the activity
        // does. BLE fakes {1,1} after any write on 21 and marks itself when the device takes the write.
        if ((data[0] == 1 || data[0] == 3) && !isBleSupported()) {
            bluetoothService.setAuthenticated(true);
        }
        // Only a plain login stores the variant and has the home screen refresh its menu.
        if (data[0] == 1) {
            ProductVariant.variant = data[1];
            if (visible instanceof MainMenuSimplesFragment) {
                ((MainMenuSimplesFragment) visible).refreshMenu();
            }
        } else if (visible instanceof ChangePassFragment) {
            ((ChangePassFragment) visible).handleResponse(data);
        } else if (data[0] != 3) {
            // Any other code counts as refused unless the password screen shows. Example: {2,..}
            // on the home screen reopens the dialog, while {3,..} elsewhere than the password
            // screen does nothing more.
            showPasswordDialog();
        }
    }

    /**
     * Keeps a channel name read or written on 25..28 (its bytes up to the first NUL) for the
     * screens that show the names.
     */
    private void storeChannelName(int index, byte[] data) {
        int length = 0;
        // The length stops at the first zero byte or the array's end. Example: {'A','B',0,'C'}
        // keeps "AB".
        while (length < data.length && data[length] != 0) {
            length++;
        }
        // Index 25 is stored under sp_channel_1 and 28 under sp_channel_4; apply writes
        // asynchronously.
        getSharedPreferences("sp_main_app", Context.MODE_PRIVATE).edit()
                .putString("sp_channel_" + (index - 24), new String(data, 0, length)).apply();
    }

    // DataCallback

    @Override
    public void onPayloadSent(int address, byte[] payload, boolean withPassword) {
        // Mode 1 marks a sent frame; the copy keeps a screen that changes its array from touching
        // the caller's buffer.
        handleResponse(address, payload == null ? null : payload.clone(), 1);
    }

    @Override
    public void onPayloadReceived(int address, byte[] payload) {
        // Mode 0 marks data read from the device; the payload is copied as in onPayloadSent.
        handleResponse(address, payload == null ? null : payload.clone(), 0);
    }

    @Override
    public void setNotification(int moduleAddress, boolean enable) {
        if (bluetoothService != null) {
            bluetoothService.setNotification(moduleAddress, enable);
        }
    }

    @Override
    public void sendCommand(int index, byte[] payload, boolean force) {
        if (bluetoothService != null) {
            bluetoothService.writeFrame(index, payload, force);
            // A sweep started: poll its frame until it reports the end (StatusPollRunnable allows a
            // new poll again after its last request).
            if (index == 19 && payload[8] != 0 && canUpdate) {
                canUpdate = false;
                waitCount = 0;
                // Posted after the write was sent, so the first poll runs once the current main
                // thread message ends.
                handler.post(new StatusPollRunnable(this));
            }
        }
    }

    @Override
    public void requestData(int moduleAddress) {
        if (bluetoothService != null) {
            bluetoothService.requestData(moduleAddress);
        }
    }

    // ConnectionListener

    @Override
    public void onAddressSelected(String address) {
        // Requires the service to be bound; bluetoothService is used without a null check.
        bluetoothService.connect(address);
    }

    @Override
    public void setScanning(boolean value) {
        bluetoothService.scan(value);
    }

    @Override
    public void onDisconnect() {
        bluetoothService.disconnect();
    }

    @Override
    public boolean isBluetoothEnabled() {
        return bluetoothService.isBluetoothEnabled();
    }

    /**
     * Asks the user to switch Bluetooth on when it is off; true when it is on already.
     */
    @Override
    public boolean enableBluetooth() {
        if (isBluetoothEnabled()) {
            return true;
        }
        // Request code 1; the user's answer arrives later, so false here means only that Bluetooth
        // is not on yet.
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
        return false;
    }

    /**
     * Drops the current link before a new device is connected.
     */
    @Override
    public void onDeviceSelected() {
        // The current link is dropped first, so a new connection never starts while the old one is
        // still up.
        bluetoothService.disconnect();
    }

    /**
     * Scans need the location permission; without it a prompt offers to ask for it.
     */
    void checkLocationPermission() {
        // Scans for Bluetooth devices return results only with a location permission on newer
        // Android versions; the indefinite snackbar stays until it is acted on or dismissed.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Snackbar.make(findViewById(R.id.flContent), R.string.permission_location, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.permission_allow, new LocationPermissionListener(this))
                    .show();
        }
    }

    /**
     * Settings files need the storage permission; without it a prompt offers to ask for it.
     */
    boolean checkStoragePermission() {
        // True lets the file screen open at once; false means it is deferred until the permission
        // is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        Snackbar.make(findViewById(R.id.flContent), R.string.permission_storage, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.permission_allow, new StoragePermissionListener(this))
                .show();
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is cancelled, counts as refused.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode) {
            case 2:
                // Location: a search shown now can find devices; without it the prompt stays.
                if (granted && findVisibleFragment() instanceof DeviceScanFragment) {
                    setScanning(true);
                } else {
                    checkLocationPermission();
                }
                break;
            case 3:
                // Storage: open the file screen that asked for it.
                if (granted) {
                    showFileScreen(pendingFileScreen);
                }
                break;
        }
    }

}
