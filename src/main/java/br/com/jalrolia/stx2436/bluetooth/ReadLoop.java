package br.com.jalrolia.stx2436.bluetooth;

import java.io.IOException;

class ReadLoop implements Runnable {
	final ClassicBluetooth owner;
	
	ReadLoop(final ClassicBluetooth object) {
		owner = object;
	}
	
	public void run() {
		final byte[] data = new byte[20];
		try {
			while(true) {
				if ( owner.input != null) {
					owner.input.read(data);
					owner.onPacket(data);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
