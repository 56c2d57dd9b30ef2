package br.com.jalrolia.stx2436.fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.activity.MainActivity;

public class DeviceScanFragment extends BaseSimpleFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    //the address of the device
    String address;
    //whether the device was connected
    boolean connected;
    //connection listener
    ConnectionListener listener;
    //the adapter for know devices
    DeviceListAdapter knownDevicesAdapter;
    //the adapter for new devices
    DeviceListAdapter newDevicesAdapter;
    //a background animation to show user when we are searching
    AnimationDrawable searchAnimation;
    //search button
    ImageButton searchButton;
    //the Bluetooth button, hidden while this fragment is shown
    private ImageButton bluetoothButton;
    //scanning for devices
    boolean scanning;
    //bluetooth activated
    private boolean bluetoothEnabled;
    //whether the phone uses BLE (the host's flag); the device list picks its icons by it
    boolean bleSupported;
    //the receiver for Bluetooth broadcasts
    private final BroadcastReceiver scanReceiver = new DiscoveryReceiver(this);

    public static DeviceScanFragment newInstance(boolean connected, String address) {
        DeviceScanFragment fragment = new DeviceScanFragment();
        Bundle args = new Bundle();
        args.putString("br.com.jalrolia.stx2436.fragments.DeviceScanFragment.ARG_ADDRESS", address);
        args.putBoolean("br.com.jalrolia.stx2436.fragments.DeviceScanFragment.ARG_CONNECTED", connected);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bleSupported = ((MainActivity) getActivity()).isBleSupported();
        if (getArguments() != null){
            connected = getArguments().getBoolean("br.com.jalrolia.stx2436.fragments.DeviceScanFragment.ARG_CONNECTED");
            address = getArguments().getString("br.com.jalrolia.stx2436.fragments.DeviceScanFragment.ARG_ADDRESS");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ConnectionListener; otherwise attaching fails at once.
        if(!(context instanceof ConnectionListener))
            throw new ClassCastException(context.toString() + " must implement ConnectionListener");
        listener = (ConnectionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so listener calls after this point would fail.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        //register for Scan receiver
        getActivity().registerReceiver(scanReceiver, createScanFilter());

        //clear the known and new device lists
        knownDevicesAdapter.clear();
        newDevicesAdapter.clear();

        // Scanning and the search animation start only if Bluetooth could be enabled; otherwise
        // the search button tries to enable it again.
        bluetoothEnabled = listener.enableBluetooth();

        if (bluetoothEnabled){
            //start scanning for devices
            listener.setScanning(true);

            //start searching and the effect
            scanning = true;
            searchAnimation.start();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        //restore the Bluetooth button
        bluetoothButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.GONE);
        //stop searching
        listener.setScanning(false);
        //clear the known and new device lists
        knownDevicesAdapter.clear();
        newDevicesAdapter.clear();
        //unregister the receiver
        getActivity().unregisterReceiver(scanReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_scan, container, false);

        //build the adapters
        knownDevicesAdapter = new DeviceListAdapter(this);
        newDevicesAdapter = new DeviceListAdapter(this);
        //hide the Bluetooth button and get the search button
        bluetoothButton = (ImageButton) getActivity().findViewById(R.id.btnBluetooth);
        bluetoothButton.setVisibility(View.GONE);
        searchButton = (ImageButton) getActivity().findViewById(R.id.btnSearchBluetooth);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(this);
        //show a background animation to show that we are searching for devices
        searchButton.setBackgroundResource(R.drawable.icon_search_animation);
        // The animation is fetched from the background just set, so it must be fetched again
        // whenever the background resource changes.
        searchAnimation = (AnimationDrawable) searchButton.getBackground();


        // Get existing devices
        ListView knownDevices = (ListView) rootView.findViewById(R.id.listViewKnownDevices);
        knownDevices.setAdapter(knownDevicesAdapter);
        knownDevices.setOnItemClickListener(this);
        // Get the new devices
        ListView newDevices = (ListView) rootView.findViewById(R.id.listViewNewDevices);
        newDevices.setAdapter(newDevicesAdapter);
        newDevices.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id){
        //get the item that was clicked
        BluetoothDevice device;
        boolean connected;
        //here we check if the device is on known devices
        if (((ListView) adapterView).getId() == R.id.listViewKnownDevices) {
            // Lookup uses the row id rather than the position; a null device means nothing is
            // done.
            device =  knownDevicesAdapter.getDevice((int) id);
            connected = knownDevicesAdapter.isDeviceConnected((int) id);
        } else { //if not, so the device is on new devices
            device = newDevicesAdapter.getDevice((int) id);
            connected = newDevicesAdapter.isDeviceConnected((int) id);
        }

        //if device was selected, we can try to connect with them
        if (device != null) {
            //stop scanning
            listener.setScanning(false);
            //the device was already connected?
            if (!connected) {
                //notify the listener before connecting to the selected device
                listener.onDeviceSelected();
                //get the address of selected device
                String address = device.getAddress();
                //if the address is not null, go connect when is possible
                if (address != null) {
                    //connect with a delay of 1 second
                    new Handler().postDelayed(new ConnectRunnable(this, address), 1000);
                } else {
                    Toast.makeText(getActivity(), R.string.address_null, Toast.LENGTH_SHORT).show();
                }
            }
            else {
                //the device was already connected so go just to next fragment
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnSearchBluetooth){
            //is Bluetooth enabled?
            if(bluetoothEnabled){
                //search for new device
                //the button changes both icon and background animation
                if  (scanning){
                    //stop the search
                    listener.setScanning(false);
                    //the next click shall start to search
                    scanning = false;
                    //set the icon
                    searchButton.setBackgroundResource(R.drawable.ic_search);
                    //stop the animation
                    searchAnimation.stop();
                    //show that we are not searching anymore
                    Toast.makeText(getActivity(), getString(R.string.scan_fragment_stop_scan),
                            Toast.LENGTH_SHORT).show();
                }
                else {
                    //start the search
                    listener.setScanning(true);
                    scanning = true;
                    //set the icon
                    searchButton.setBackgroundResource(R.drawable.icon_search_animation);
                    searchAnimation = (AnimationDrawable) searchButton.getBackground();
                    searchAnimation.start();
                    //show that we started the search
                    Toast.makeText(getActivity(), getString(R.string.scan_fragment_start_scan), Toast.LENGTH_SHORT).show();
                }
            }
            else {
                //try to activate Bluetooth
                bluetoothEnabled = listener.enableBluetooth();
            }
        }
    }

    /**
     * Both helpers post onto the UI thread, so they can be called from the broadcast receiver.
     */
    void updateDeviceState(BluetoothDevice device, boolean connected){
        //update the device
        getActivity().runOnUiThread(new DeviceConnectedRunnable(this, device, connected));
    }

    void addDevice(BluetoothDevice device){
        //add the device
        getActivity().runOnUiThread(new DeviceFoundRunnable(this, device));
    }

    /**
     * Create a filter for all intents that this fragment scans for.
     *
     * @return The newly created IntentFilter.
     */
    private static IntentFilter createScanFilter() {
        final IntentFilter filter = new IntentFilter();

        /* Bluetooth specific actions */
        // Device has connected
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        // User requested a disconnecting of this device
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        // Device has disconnected
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Device searching has finished
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Device searching has finished
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Device searching has finished
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Device searching has started
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        // Remote Device has been found
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        //app action
        filter.addAction("br.com.jalrolia.stx2436.classes.bluetooth.ACTION_STOP_SCAN");
        return filter;
    }

}
