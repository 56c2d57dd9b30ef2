/*
 * Bluetooth Low Energy transport built on BluetoothBase. connect opens a GATT link with
 * gattCallback, and a connected state starts service discovery. When discovery succeeds,
 * mapCharacteristics fills a slot array keyed by PayloadSizes.indexForUuid and then calls
 * requestAuthentication, which writes the stored password to slot 21. A successful write to slot
 * 21 sets authenticated, and only then do requestData and sendCommand accept other slots. Reads
 * and notifications go out as broadcast intents carrying the slot index and raw bytes, and the
 * Handler tasks post follow-up steps after writes to slots 20, 21 and 22.
 */
package br.com.jalrolia.stx2436.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import br.com.jalrolia.stx2436.utils.ByteUtils;
import br.com.jalrolia.stx2436.utils.PayloadSizes;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleBluetooth extends BluetoothBase {
	/**
	 * Slots indexed by PayloadSizes.indexForUuid. It is null until the first successful discovery,
	 * so every request method returns early before then. The code treats slot 21 as the device
	 * password, and slots 20 and 22 get timed follow-ups in sendCommand.
	 */
	private BluetoothGattCharacteristic[] characteristics;

	/**
	 * Non-null from a connect that reaches connectGatt until disconnect.
	 */
	private BluetoothGatt gatt;
	
	public BleBluetooth(Context context) {
		super(context);
	}
	
	private void broadcast(final String action) {
		final Intent intent = new Intent(action);
		this.context.sendBroadcast(intent);
	}
	
	/**
	 * The index extra is worked out again from the characteristic UUID, so receivers get the same
	 * slot number the array uses.
	 */
	private void broadcastCharacteristic(final BluetoothGattCharacteristic characteristic, final String action) {
		final byte[] data = characteristic.getValue();
		
		final Intent intent = new Intent(action);
		intent.putExtra("br.com.jalrolia.stx2436.classes.bluetooth.EXTRA_DATA_INDEX", PayloadSizes.indexForUuid( characteristic.getUuid().toString() ));
		intent.putExtra("br.com.jalrolia.stx2436.classes.bluetooth.EXTRA_DATA", data);
		
		this.context.sendBroadcast(intent);
	}
	
	private void mapCharacteristics( List<BluetoothGattService> gattServices) {
        if (gattServices == null) return;
        
        // Each successful discovery builds a new array, so references from an earlier connection
        // are dropped. indexForUuid must return 0 to 28 for every characteristic in the matched
        // services, or the store below throws ArrayIndexOutOfBoundsException.
        characteristics = new BluetoothGattCharacteristic[29];
        
        int index;
        // Loops through available GATT Services.
        for (BluetoothGattService gattService : gattServices) {
            final String uuid = gattService.getUuid().toString();
            // Only characteristics of these two service UUIDs are mapped, and all other services
            // are skipped.
            if ( uuid.equals("6acbbdbf-8cb6-4489-80e9-9b6963b54b55") || uuid.equals("554bb563-699b-e980-8944-b68cbfbdcb6a")) {
                final List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                
                // Loops through available Characteristics.
                for ( BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                	final String charUUID = gattCharacteristic.getUuid().toString();
                	
                	index = PayloadSizes.indexForUuid(charUUID);

                	// If two characteristics give the same index, the one visited later replaces
                	// the earlier one.
                	characteristics[index] = gattCharacteristic;
                	
                	final int props = gattCharacteristic.getProperties();
                	final ArrayList<BluetoothGattDescriptor> descriptors = new ArrayList<BluetoothGattDescriptor>();
                	
                	if ( charUUID.equals("64984842-abe6-460d-b646-c46a60c215d0")) { 
	                	for( BluetoothGattDescriptor descriptor : gattCharacteristic.getDescriptors()) {
	                	}
                	}
                }
            }
        }
        
        // Authentication comes after mapping because sendCommand(21, …) needs characteristics[21]
        // to be present.
        requestAuthentication();
    }
	
	// Various callback methods defined by the BLE API.
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange( BluetoothGatt gatt, int status, int newState) {
            String intentAction;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                intentAction = "br.com.jalrolia.stx2436.classes.bluetooth.ACTION_CONNECTED";
                // Only the discovery request is made here. Mapping and authentication continue in
                // onServicesDiscovered, and ACTION_CONNECTED is broadcast before discovery
                // finishes.
                gatt.discoverServices();
                
                broadcast(intentAction);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Connecting and disconnecting states produce no broadcast.
                broadcast("br.com.jalrolia.stx2436.classes.bluetooth.ACTION_DISCONNECTED");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        	// When discovery fails, characteristics keeps its previous value. On a first
        	// connection that is null, so nothing can be read or written.
        	if (status == BluetoothGatt.GATT_SUCCESS) {
        		mapCharacteristics( gatt.getServices() );
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        	// A refused read clears the authenticated flag, which blocks later requests for every
        	// slot except 21. The broadcast below still goes out whatever the status is, carrying
        	// whatever value the characteristic holds.
        	if (status == BluetoothGatt.GATT_READ_NOT_PERMITTED)
        		setAuthenticated(false);
        	
        	broadcastCharacteristic(characteristic, "br.com.jalrolia.stx2436.classes.bluetooth.ACTION_DATA_AVAILABLE");
        }
        
        @Override
        public void onCharacteristicChanged( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        	broadcastCharacteristic(characteristic, "br.com.jalrolia.stx2436.classes.bluetooth.ACTION_DATA_UPDATE");
        }
        
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        	// Device password characteristic written: the device is unlocked
        	if ( characteristics != null && characteristic == characteristics[21]) {
        		if (status == BluetoothGatt.GATT_SUCCESS) {
    			    // Notifications on the password slot are turned on when it reports any
    			    // property bits at all.
    			    if (characteristics[21].getProperties() !=0) {
    			    	gatt.setCharacteristicNotification(characteristics[21], true);
    			    }
    			    
    			    setAuthenticated(true);
                }
        	}
        }
    };
    
    /**
     * Returns true once a connection request has been made, not once the link is up; the link is
     * reported later by ACTION_CONNECTED. A repeat call with the same address reuses the existing
     * gatt through gatt.connect(). Any other address opens a new GATT link and records the
     * address.
     */
    public boolean connect( String address) {
        boolean ret = true;
        
        if (adapter == null || address == null)
            ret = false;
        else if ( this.address != null && address.equals(this.address) && gatt != null) {
        	if ( !gatt.connect())
        		ret = false;
        } else {
        	final BluetoothDevice device = adapter.getRemoteDevice(address);
        	if (device == null)
        		ret = false;
            else {
            	// We want to directly connect to the device, so we are setting the autoConnect parameter to false.
            	gatt = device.connectGatt( context, false, gattCallback);
            	this.address = address;
            }
        }
        
        return ret;
    }
	
	/**
	 * Closes the link and drops gatt but keeps address, so the next connect takes the connectGatt
	 * path. This method sends no broadcast itself.
	 */
	public void disconnect() {
		if (gatt != null) {
			gatt.close();
			gatt = null;
		}
	}
	
	/**
	 * Before authentication, only slot 21 can be read. The result arrives in onCharacteristicRead
	 * as ACTION_DATA_AVAILABLE.
	 */
	public void requestData(int index) {
		if ( adapter == null || gatt == null || characteristics == null) return;
		    
	    if ( characteristics[ index] == null) return;
	    
	    if ( authenticated == true || index == 21) {
		    final int props = characteristics[index].getProperties();
		    if (( props & BluetoothGattCharacteristic.PROPERTY_READ) > 0)
		        gatt.readCharacteristic(characteristics[index]);
	    }
	}
	
	/**
	 * For every slot the local notification switch is set. Only the characteristic with this UUID
	 * also gets its Client Characteristic Configuration descriptor (0x2902) written to the device.
	 */
	public void setNotification(int index, boolean enable) {
		if ( adapter == null || gatt == null || characteristics == null) return;
		
		gatt.setCharacteristicNotification( characteristics[index], enable);
		
		if ( characteristics[index].getUuid().equals(UUID.fromString("64984842-abe6-460d-b646-c46a60c215d0"))) {
			BluetoothGattDescriptor clientCharConfig = characteristics[index].getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
			clientCharConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(clientCharConfig);
		}
	}
	
	public List<BluetoothGattService> getServices() {
		return (gatt == null) ? null : gatt.getServices();
	}
	
	/**
	 * The do-while(false) block acts as a series of early exits, and ret stays false on any of
	 * them. Before authentication only slot 21 is accepted.
	 */
	public boolean sendCommand( int index, byte[] data, boolean needResponse) {
		boolean ret = false;
		
		do {
			if ( adapter == null || gatt == null || characteristics == null) break;
			
			if ( characteristics[index] == null) break;
			
			if ( authenticated == false && index != 21) break;
			
			boolean isDevicePass = (index == 21) ? true : false;
			boolean isPWRCTR = (index == 20) ? true : false;
			boolean isControl = (index == 22) ? true : false;
			
			// Byte 1 of a password frame selects its kind. Kind 1 is a log-in, where the password
			// is read plain from bytes 2 to 5. Kind 2 is a change, decoded by readNewPassword.
			// devicePass is only saved later, when setAuthenticated(true) runs.
			if ( isDevicePass) {
				int deviceType = data[1];
				if ( deviceType == 1)
					devicePass = ByteUtils.readBits( data, 2, 5);
				else if ( deviceType == 2)
					devicePass = readNewPassword( data);
			}
			
			// Password, slot 20 and slot 22 writes always go without a response, whatever the
			// caller asked for.
			if ( isDevicePass || isPWRCTR || isControl)
				needResponse = false;
			
			int props = characteristics[index].getProperties();
			// A slot without PROPERTY_WRITE is never written, and the method returns false.
			if (( props & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
				characteristics[index].setValue(data);
				if ( needResponse)
					characteristics[index].setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
				else
					characteristics[index].setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				ret = gatt.writeCharacteristic(characteristics[index]);
				// Follow-ups run only when the write was queued. 500 ms after a password write,
				// ackTask publishes a local {1, 1} value for slot 21. 100 ms after a slot 20
				// write, notifyTask enables notifications on slot 21. 100 ms after a slot 22
				// write, readTask reads slot 22 back.
				if ( ret) {
					if ( isDevicePass)
						handler.postDelayed(ackTask, 500);
					else if ( isPWRCTR)
						handler.postDelayed(notifyTask, 100);
					else if ( isControl)
						handler.postDelayed(readTask, 100);
				}
			}
		} while( false);
		
		return ret;
	}
	
	/**
	 * Bound to the Looper of the thread that constructs this object, so the three tasks run on
	 * that thread.
	 */
	private Handler handler = new Handler();
	private Runnable ackTask = new Runnable() {
		@Override
		public void run() {
			byte[] recv = { 1, 1 };
			// setValue only changes the local copy, and nothing is sent to the device. The
			// callback is invoked directly, so receivers see an ACTION_DATA_UPDATE for slot 21
			// holding {1, 1}.
			characteristics[21].setValue(recv);
			gattCallback.onCharacteristicChanged( gatt, characteristics[21]);
		}
	};
	
	private Runnable notifyTask = new Runnable() {
		@Override
		public void run() {
			gatt.setCharacteristicNotification( characteristics[21], true);
			BluetoothGattDescriptor clientCharConfig = characteristics[21].getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
			clientCharConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(clientCharConfig);
		}
	};
	
	private Runnable readTask = new Runnable() {
		@Override
		public void run() {
			gatt.readCharacteristic(characteristics[22]);
		}
	};
	
	/**
	 * A devicePass of -1 means no stored password, so the UI is asked for one. Otherwise a 12-byte
	 * log-in frame is built: kind 1 at byte 1, the password in bytes 2 to 5, and the other bytes
	 * zero.
	 */
	private void requestAuthentication() {
		if ( devicePass == -1)
			broadcast("br.com.jalrolia.stx2436.classes.bluetooth.ACTION_OPEN_DIALOG_PASS");
		else {
			final byte[] data = new byte[12];
			ByteUtils.writeBits(data, 2, 5, devicePass);
			data[1] = 1;
			
			sendCommand(21, data, false);
		}
	}
	
}
