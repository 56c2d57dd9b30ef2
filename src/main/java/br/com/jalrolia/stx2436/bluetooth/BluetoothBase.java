/*
 * State and behaviour shared by the BLE and classic transports: the context, the authenticated
 * flag, the adapter, and a password loaded from shared preferences. The transport methods here are
 * defaults that subclasses override. setAuthenticated(true) saves the current password so the next
 * connection can log in without asking. scan runs classic discovery and schedules StopScanTask to
 * end it 12 seconds later.
 */
package br.com.jalrolia.stx2436.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

import br.com.jalrolia.stx2436.utils.ByteUtils;

public class BluetoothBase {
	protected Context	context;
	protected boolean	authenticated;
	protected boolean	busy;
	
	protected String	address;
	/**
	 * Password used for automatic log-in; -1 means none is stored.
	 */
	protected int 		devicePass;
	
	protected BluetoothAdapter	adapter;
	protected BluetoothManager	manager;
	
	private Handler handler;
	protected BluetoothBase(Context context) {
		this.context = context;
		
		busy = false;
		authenticated = false;
		
		SharedPreferences sharedPref = this.context.getSharedPreferences( "sp_main_app", Context.MODE_PRIVATE);
		devicePass = sharedPref.getInt("sp_device_pass", -1);
	}
	
	/**
	 * The new password of a change frame on 21: it travels scrambled in bytes 6 to 9, while the
	 * log-in frame sends its password plain.
	 */
	protected static int readNewPassword(byte[] data) {
		// The copy is scrambled, so the caller's frame is still sent as it was built.
		final byte[] plain = data.clone();
		ByteUtils.scramble( plain, 6, 9);
		return ByteUtils.readBits( plain, 6, 9);
	}

	/**
	 * Must succeed before connect or scan, since both use adapter. From API 18 the adapter comes
	 * from BluetoothManager, and below that from the default adapter.
	 */
	public boolean initAdapter() {
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if ( manager == null) {
				manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
				if (manager == null)
					return false;
			}
			adapter = manager.getAdapter();
		} else {
			adapter = BluetoothAdapter.getDefaultAdapter();
		}
		return (adapter != null);
	}
	
	/**
	 * Requires a prior successful initAdapter, because adapter is used without a null check.
	 */
	public boolean isBluetoothEnabled() {
		return adapter.isEnabled();
	}
	
	public boolean connect(String address) {
		return false;
	}
	
	public void disconnect() {
	}
	
	public void requestData(int index) {
	}
	
	public void setNotification(int index, boolean enable) {
	}
	
	public boolean sendCommand(int index, byte[] data, boolean checkAckFlag) {
		return false;
	}
	
	/**
	 * Only a successful log-in saves the password; clearing the flag leaves the stored value as it
	 * is.
	 */
	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
		
		if ( authenticated) {
			SharedPreferences sharedPref = context.getSharedPreferences( "sp_main_app", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt( "sp_device_pass", devicePass);
			editor.commit();
		}
	}
	
	/**
	 * Shared with StopScanTask, which clears it when the timeout fires.
	 */
	boolean scanning;
	private Runnable stopScanTask = new StopScanTask(this);
	/**
	 * Starting a scan cancels any discovery already running and restarts it, with a stop scheduled
	 * 12000 ms ahead. Stopping removes the pending stop, so StopScanTask does not fire later.
	 */
	public void scan(boolean scanning) {
		if ( handler == null) {
			handler = new Handler();
		}

		if (scanning) {
			handler.postDelayed( stopScanTask, 12000L);
			this.scanning = true;
			if ( adapter.isDiscovering())
				adapter.cancelDiscovery();
			adapter.startDiscovery();
		} else {
			this.scanning = false;
			if (adapter != null)
				adapter.cancelDiscovery();
			handler.removeCallbacks(stopScanTask);
		}
	}

}
