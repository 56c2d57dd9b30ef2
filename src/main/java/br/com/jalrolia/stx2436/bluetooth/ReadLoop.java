/*
 * Reads up to 20 bytes at a time from the owner's input stream and passes each chunk to onPacket
 * as one packet. It stops at end of stream or on an IOException.
 */
package br.com.jalrolia.stx2436.bluetooth;

import java.io.IOException;
import java.util.Arrays;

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
					final int count = owner.input.read(data);
					if ( count < 0)
						break;
					owner.onPacket(Arrays.copyOf(data, count));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
