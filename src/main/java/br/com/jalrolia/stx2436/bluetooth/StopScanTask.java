/*
 * Posted by scan(true) 12 seconds ahead. It clears scanning, cancels discovery and broadcasts
 * ACTION_STOP_SCAN.
 */
package br.com.jalrolia.stx2436.bluetooth;

import android.content.Intent;

class StopScanTask implements Runnable {
	final BluetoothBase owner;
	
	StopScanTask(BluetoothBase object) {
		owner = object;
	}

	public void run() {
		owner.scanning = false;
		owner.adapter.cancelDiscovery();

		final Intent intent = new Intent("br.com.jalrolia.stx2436.classes.bluetooth.ACTION_STOP_SCAN");
		owner.context.sendBroadcast(intent);
	}
}
