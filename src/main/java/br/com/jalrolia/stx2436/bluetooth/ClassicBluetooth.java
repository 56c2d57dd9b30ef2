/*
 * RFCOMM transport built on BluetoothBase. connect hands the device to a ConnectTask thread, which
 * opens the socket and streams, starts ReadLoop, and sends the log-in. Every frame has a 3-byte
 * header of type or flag, slot index and payload length, followed by the payload. Outgoing frames
 * use flag 1 or 0 for writes and type 3 for reads. Incoming frames of type 4 are broadcast as
 * ACTION_DATA_AVAILABLE and type 2 as ACTION_DATA_UPDATE.
 */
package br.com.jalrolia.stx2436.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import br.com.jalrolia.stx2436.utils.ByteUtils;
import br.com.jalrolia.stx2436.utils.PayloadSizes;

public class ClassicBluetooth extends BluetoothBase {
	/**
	 * The three stream fields are set by ConnectTask on its own thread and cleared by disconnect.
	 */
	DataInputStream	input;
	DataOutputStream output;
	BluetoothSocket	socket;
	
	public ClassicBluetooth(Context context) {
		super(context);
	}
	
	void broadcast(final String action) {
		final Intent intent = new Intent(action);
		this.context.sendBroadcast(intent);
	}
	
	private void broadcastData(final byte[] data, final int index, final String action) {
		final Intent intent = new Intent(action);
		intent.putExtra("br.com.jalrolia.stx2436.classes.bluetooth.EXTRA_DATA_INDEX", index);
		intent.putExtra("br.com.jalrolia.stx2436.classes.bluetooth.EXTRA_DATA", data);
		this.context.sendBroadcast(intent);
	}
	
	private ConnectTask	connectTask;
	private Thread	connectThread;
	
	/**
	 * Returns true as soon as a connect thread exists. While connectThread is non-null, further
	 * calls start nothing and still return true. The same ConnectTask is reused across
	 * connections.
	 */
	public boolean connect(String address) {
		boolean ret = false;
		
		do {
			if ((adapter == null) || (address == null))
		        break;
			
			final BluetoothDevice device = adapter.getRemoteDevice(address);
		    if ( device == null)
		        break;
		    
			if ( connectTask == null)
				connectTask = new ConnectTask(this);
			
			if ( connectThread == null) {
				connectThread = new Thread(connectTask);
				connectTask.setTarget(device, address);
				connectThread.start();
			}
			
			ret = true;
		} while( false);
		
		return ret;
	}
	
	/**
	 * Streams are closed before the socket. Clearing the thread fields lets the next connect
	 * create fresh threads. ACTION_DISCONNECTED is sent even when nothing was open.
	 */
	public void disconnect() {
		if (output != null) {
			try {
				output.close();
				output = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (input != null) {
			try {
				input.close();
				input = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (socket != null) {
			try {
				socket.close();
				socket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (connectThread != null) {
			connectThread = null;
		}
		if (readThread != null) {
			readThread = null;
		}
		broadcast("br.com.jalrolia.stx2436.classes.bluetooth.ACTION_DISCONNECTED");
	}
	
	/**
	 * Requires authentication for every index, including 21.
	 */
	public void requestData(int index) {
		if ( socket == null || !authenticated)
			return;
		
		// Read request: type 3, characteristic index, no payload
		final byte[] content = { 3, (byte) index, 0 };
		try {
			if (output != null)
				output.write(content);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public boolean sendCommand(final int index, final byte[] data, final boolean needResponse) {
		boolean ret = false;
		
		do {
			if ( socket == null)
				break;
			
			if ((authenticated == false) && (index != 21))
				break;
			
			if ( index == 21) {
				final int deviceType = data[1];
				if ( deviceType == 1)
					devicePass = ByteUtils.readBits( data, 2, 5);
				else if ( deviceType == 2)
					devicePass = readNewPassword( data);
			}
			
			// The header length comes from PayloadSizes.sizes, not from data. For example, with
			// sizes[index] = 12 and 12 data bytes, the frame is 15 bytes: [flag, index, 12,
			// data…]. Shorter data is padded with zeros, and longer data throws
			// ArrayIndexOutOfBoundsException.
			final int length = PayloadSizes.sizes[index];
			
			final byte[] content = new byte[ length + 3];
			
			if ( needResponse)
				content[0] = 1;
			else
				content[0] = 0;
			
			content[1] = (byte) index;
			content[2] = (byte) length;
			
			int offset = 3;
			for(int i = 0; i < data.length; i++, offset++) {
				content[offset]	= data[i];
			}
			
			try {
				if (output != null)
					output.write(content);
				ret = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} while( false);
		
		return ret;
	}
	
	Runnable	readLoop = new ReadLoop(this);
	Thread		readThread;
	
	/**
	 * Each call treats one read chunk as one frame starting at byte 0, and bytes after 3 + length
	 * are ignored. The length byte is signed, so values above 127 read as negative and the packet
	 * is dropped. For example, {4, 5, 2, a, b} broadcasts {a, b} for slot 5 as
	 * ACTION_DATA_AVAILABLE.
	 */
	public void onPacket(byte[] packet) {
		if ( packet == null || packet.length < 3)
			return;
		
		if ( packet[0] == 2 || packet[0] == 4) {
			final int length = packet[2];
			if ( length < 0 || length > packet.length - 3)
				return;
			
			byte[] data = new byte[ length];
			
			int offset = 3;
			for(int i = 0; i < data.length; i++, offset++) {
				data[i] = packet[offset];
			}
			
			if ( packet[0] == 4) {
				broadcastData( data, packet[1], "br.com.jalrolia.stx2436.classes.bluetooth.ACTION_DATA_AVAILABLE");
			} else {
				broadcastData( data, packet[1], "br.com.jalrolia.stx2436.classes.bluetooth.ACTION_DATA_UPDATE");
			}
		}
	}
	
	final void requestAuthentication() {
		if (devicePass == -1)
			broadcast("br.com.jalrolia.stx2436.classes.bluetooth.ACTION_OPEN_DIALOG_PASS");
		else {
			final byte[] data = new byte[12];
			ByteUtils.writeBits(data, 2, 5, devicePass);
			data[1] = 1;
			
			// Unlike BLE, the classic log-in asks for a response, so byte 0 of the frame is 1.
			sendCommand(21, data, true);
		}
	}
}
