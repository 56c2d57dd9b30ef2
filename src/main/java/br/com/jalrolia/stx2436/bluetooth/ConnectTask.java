/*
 * Runs on ClassicBluetooth's connect thread. It creates an RFCOMM socket for the Serial Port
 * Profile UUID, connects it, and stores the socket and both streams in the owner's fields. Each
 * failed step clears the connected flag. Only if every step succeeded does it start the read
 * thread, broadcast ACTION_CONNECTED, send the log-in and record the address; a failure sends no
 * broadcast.
 */
package br.com.jalrolia.stx2436.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

class ConnectTask implements Runnable {
	final ClassicBluetooth owner;

	private BluetoothDevice	device;
	private boolean		connected;
	private String	address;

	ConnectTask(final ClassicBluetooth object) {
		owner = object;
	}

	final void setTarget(final BluetoothDevice device, final String address) {
		this.device = device;
		this.address = address;
		// Starts true here, and any failed step in run clears it.
		this.connected = true;
	}

	public void run() {
		try {
			owner.socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
		} catch (IOException e) {
			owner.socket = null;
			e.printStackTrace();
			connected = false;
		}

		if (owner.socket != null) {
			try {
				// A blocking call, which is why it runs off the caller's thread.
				owner.socket.connect();
			} catch (IOException e) {
				owner.socket = null;
				e.printStackTrace();
				connected = false;
			}
		} else
			connected = false;

		if (owner.socket != null) {
			try {
				owner.input = new DataInputStream(owner.socket.getInputStream());
			} catch (IOException e) {
				owner.input = null;
				e.printStackTrace();
				connected = false;
			}
		} else
			connected = false;

		if (owner.socket != null) {
			try {
				owner.output = new DataOutputStream(owner.socket.getOutputStream());
			} catch (IOException e) {
				owner.output = null;
				e.printStackTrace();
				connected = false;
			}
		} else
			connected = false;

		if (connected) {
			// disconnect clears readThread, so each connection gets a new Thread; a Thread that
			// has already been started cannot be started again.
			if (owner.readThread == null) {
				owner.readThread = new Thread(owner.readLoop);
			}
			owner.readThread.start();

			owner.broadcast("br.com.jalrolia.stx2436.classes.bluetooth.ACTION_CONNECTED");
			owner.requestAuthentication();
			owner.address = address;
		}
	}
}
