/*
 * Packs device parameter blocks, chosen by an id from 0 to 19, into fixed-length byte arrays, and
 * turns such arrays back into text with "@" between fields. encode and format each switch on the
 * id to one encoder or formatter per block kind, with ids 1 to 5, 6 to 9 and 12 to 15 sharing one
 * each, and both return null for any other id. In every block, array entry k of encode's input is
 * written at the byte where format's field k starts. Entry 0 is read only by the one-byte routing
 * and phase blocks, and every other encoder sets byte 0 to zero. The public default methods build
 * the same layouts from fixed numbers instead of parsed strings, and the class keeps no state
 * between calls.
 */
package br.com.jalrolia.stx2436.bluetooth;

import br.com.jalrolia.stx2436.utils.ByteUtils;

/**
 * Converts parameter blocks between string values and byte packets.
 * Formatted packets use "@" as the field separator.
 */
public class PacketBuilder {
	
	public PacketBuilder() {
		
	}
	
	/**
	 * Returns null both for an id outside 0 to 19 and when an entry fails to parse, so the result
	 * alone cannot tell the two apart. Integer.valueOf also throws NumberFormatException on a null
	 * entry, so a null entry gives null too.
	 */
	public byte[] encode(int id, String p[]) {
		byte[] packet = null;
		switch(id) {
			case 0:
				packet = encodeGraphicEq(p); break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				packet = encodeParamEq(p); break;
			case 6:
			case 7:
			case 8:
			case 9:
				packet = encodeCrossover(p); break;
			case 10:
				packet = encodeRouting(p); break;
			case 11:
				packet = encodeLevel(p); break;
			case 12:
			case 13:
			case 14:
			case 15:
				packet = encodeLimiter(p); break;
			case 16:
				packet = encodeDelay(p); break;
			case 17:
				packet = encodePhase(p); break;
			case 18:
				packet = encodeTone(p); break;
			case 19:
				packet = encodeSweep(p); break;
			default:
				packet = null;
		}
		return packet;
	}
	
	/**
	 * Only ids 0 to 19 reach a formatter, and none of the formatters checks p for null or for
	 * length before indexing it.
	 */
	public String format(int id, byte[] p) {
		String packet = null;
		switch(id) {
		case 0:
			packet = formatGraphicEq(p); break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			packet = formatParamEq(p); break;
		case 6:
		case 7:
		case 8:
		case 9:
			packet = formatCrossover(p); break;
		case 10:
			packet = formatRouting(p); break;
		case 11:
			packet = formatLevel(p); break;
		case 12:
		case 13:
		case 14:
		case 15:
			packet = formatLimiter(p); break;
		case 16:
			packet = formatDelay(p); break;
		case 17:
			packet = formatPhase(p); break;
		case 18:
			packet = formatTone(p); break;
		case 19:
			packet = formatSweep(p); break;
		default:
			packet = null;
		}
		return packet;
	}
	
	/**
	 * Reads p[1] through p[16], so p needs at least 17 entries. A shorter array throws
	 * ArrayIndexOutOfBoundsException, which this catch does not handle.
	 */
	private byte[] encodeGraphicEq(String p[]) {
		byte[] packet = new byte[17];
		packet[0] = 0x00;
		try{
			for(int i = 1; i < packet.length; i++) {
				// Passing i as both start and end gives each entry a single-byte slot at position
				// i.
				ByteUtils.writeBits(packet, i, i, Integer.valueOf(p[i]).intValue());				
			}
		}
		catch(NumberFormatException exception) {
			packet = null;
		}
		return packet;
	}
	
	/**
	 * Makes the same calls as encodeGraphicEq would make if every entry from p[1] to p[16] were
	 * "0".
	 */
	public byte[] defaultGraphicEq() {
		byte[] packet = new byte[17];
		packet[0] = 0x00;
		try{
			for(int i = 1; i < packet.length; i++) {
				ByteUtils.writeBits(packet, i, i, 0x00);				
			}
		}
		catch(NumberFormatException exception) {
			packet = null;
		}
		return packet;
	}
	
	/**
	 * Needs p[1] to p[3]. The first fills the span at positions 1 to 2, and the other two take
	 * single bytes at 3 and 4.
	 */
	private byte[] encodeParamEq(String p[]) {
		byte[] packet = new byte[5];
		packet[0] = 0x00;
		try{
			ByteUtils.writeBits(packet, 1, 2, Integer.valueOf(p[1]).intValue());
			ByteUtils.writeBits(packet, 3, 3, Integer.valueOf(p[2]).intValue());
			ByteUtils.writeBits(packet, 4, 4, Integer.valueOf(p[3]).intValue());
		}
		catch(NumberFormatException exception) {
			packet = null;
		}
		return packet;
	}
	
	public byte[] defaultParamEq() {
		byte[] packet = new byte[5];
		packet[0] = 0x00;
		try{
			// 0x03E8 is 1000, well inside the signed 16-bit range that formatParamEq reads back
			// through its short cast.
			ByteUtils.writeBits(packet, 1, 2, 0x03E8);
			ByteUtils.writeBits(packet, 3, 3, 0x00);
			ByteUtils.writeBits(packet, 4, 4, 0x0E);
		}
		catch(NumberFormatException exception) {
			packet = null;
		}
		return packet;
	}
	
	/**
	 * Five values: two-byte spans at 1 to 2 and 4 to 5, and single bytes at 3, 6 and 7.
	 */
	private byte[] encodeCrossover(String p[]) {
		byte[] packet = new byte[8];
		packet[0] = 0x00;
		try{
			ByteUtils.writeBits(packet, 1, 2, Integer.valueOf(p[1]).intValue());
			ByteUtils.writeBits(packet, 3, 3, Integer.valueOf(p[2]).intValue());
			ByteUtils.writeBits(packet, 4, 5, Integer.valueOf(p[3]).intValue());
			ByteUtils.writeBits(packet, 6, 6, Integer.valueOf(p[4]).intValue());
			ByteUtils.writeBits(packet, 7, 7, Integer.valueOf(p[5]).intValue());
		}
		catch(NumberFormatException exception) {
			packet = null;
		}
		return packet;
	}
	
	public byte[] defaultCrossover() {
		byte[] packet = new byte[8];
		packet[0] = 0x00;
		try{
			// 0x000A is 10 and 0x55F0 is 22000. Both are below 32768, so the short casts in
			// formatCrossover keep them positive.
			ByteUtils.writeBits(packet, 1, 2, 0x000A);
			ByteUtils.writeBits(packet, 3, 3, 0x00);
			ByteUtils.writeBits(packet, 4, 5, 0x55F0);
			ByteUtils.writeBits(packet, 6, 6, 0x00);
			ByteUtils.writeBits(packet, 7, 7, 0x00);
		}
		catch(NumberFormatException exception) {
			packet = null;
		}
		return packet;
	}
	
	/**
	 * The value comes from p[0] and fills the whole one-byte packet, with no zero header byte.
	 */
	private byte[] encodeRouting(String p[]) {
		byte[] packet = new byte[1];
		try{
			ByteUtils.writeBits(packet, 0, 0, Integer.valueOf(p[0]).intValue());
		}
		catch(NumberFormatException exception) {
			packet = null;
		}
		return packet;
	}
	
	public byte[] defaultRouting() {
		byte[] packet = new byte[1];
		try{
			// 0xAA is 170, which is outside a signed byte's -128 to 127. If its low eight bits are
			// stored, formatRouting's byte-to-int cast prints it as -86.
			ByteUtils.writeBits(packet, 0, 0, 0xAA);
		}
		catch(NumberFormatException exception) {
			packet = null;
		}
		return packet;
	}
	
	/**
	 * Reads six values from p[1] to p[6]. Only p[3] is given a two-byte span, at positions 3 to 4.
	 */
	private byte[] encodeLevel(String p[]) {
		byte[] packet = new byte[7];
		packet[0] = 0x00;
		try{
			ByteUtils.writeBits(packet, 1, 1, Integer.valueOf(p[1]).intValue());
			ByteUtils.writeBits(packet, 2, 2, Integer.valueOf(p[2]).intValue());
			ByteUtils.writeBits(packet, 3, 4, Integer.valueOf(p[3]).intValue());
			ByteUtils.writeBits(packet, 4, 4, Integer.valueOf(p[4]).intValue());
			ByteUtils.writeBits(packet, 5, 5, Integer.valueOf(p[5]).intValue());
			ByteUtils.writeBits(packet, 6, 6, Integer.valueOf(p[6]).intValue());
		}
		catch(NumberFormatException exception) {
			packet = null;
		}
		return packet;
	}
	
	public byte[] defaultLevel() {
		byte[] packet = new byte[7];
		packet[0] = 0x00;
		try{
			// 0x64 is 100 and 0x1F is 31. Both are below 128, so formatLevel's signed byte casts
			// print them unchanged.
			ByteUtils.writeBits(packet, 1, 1, 0x64);
			ByteUtils.writeBits(packet, 2, 2, 0x00);
			ByteUtils.writeBits(packet, 3, 4, 0x00);
			ByteUtils.writeBits(packet, 4, 4, 0x00);
			ByteUtils.writeBits(packet, 5, 5, 0x00);
			ByteUtils.writeBits(packet, 6, 6, 0x1F);
		}
		catch(NumberFormatException exception) {
			packet = null;
		}
		return packet;
	}
	
	/**
	 * Reads p[1] to p[4]. Bytes 1 and 6 take one value each, and positions 2 to 3 and 4 to 5 take
	 * 16-bit values.
	 */
	private byte[] encodeLimiter(String p[]) {
		byte[] packet = new byte[7];
		packet[0] = 0x00;
		try{
			ByteUtils.writeBits(packet, 1, 1, Integer.valueOf(p[1]).intValue());
			ByteUtils.writeBits(packet, 2, 3, Integer.valueOf(p[2]).intValue());
			ByteUtils.writeBits(packet, 4, 5, Integer.valueOf(p[3]).intValue());
			ByteUtils.writeBits(packet, 6, 6, Integer.valueOf(p[4]).intValue());
		}
		catch(NumberFormatException exception) {
			packet = null;
		}
		return packet;
	}
	
	public byte[] defaultLimiter() {
		byte[] packet = new byte[7];
		packet[0] = 0x00;
		try{
			ByteUtils.writeBits(packet, 1, 1, 0x00);
			ByteUtils.writeBits(packet, 2, 3, 0x02);
			ByteUtils.writeBits(packet, 4, 5, 0x20);
			ByteUtils.writeBits(packet, 6, 6, 0x00);
		}
		catch(NumberFormatException exception) {
			packet = null;
		}
		return packet;
	}
	
	/**
	 * Four values, each in a two-byte span starting at 1, 3, 5 and 7, so the packet ends at byte
	 * 8.
	 */
	private byte[] encodeDelay(String p[]) {
		byte[] packet = new byte[9];
		packet[0] = 0x00;
		try{
			ByteUtils.writeBits(packet, 1, 2, Integer.valueOf(p[1]).intValue());
			ByteUtils.writeBits(packet, 3, 4, Integer.valueOf(p[2]).intValue());
			ByteUtils.writeBits(packet, 5, 6, Integer.valueOf(p[3]).intValue());
			ByteUtils.writeBits(packet, 7, 8, Integer.valueOf(p[4]).intValue());
		}
		catch(NumberFormatException exception) {
			packet = null;
		}
		return packet;
	}
	
	/**
	 * Makes the same calls as encodeDelay would make with four "0" entries.
	 */
	public byte[] defaultDelay() {
		byte[] packet = new byte[9];
		packet[0] = 0x00;
		try{
			ByteUtils.writeBits(packet, 1, 2, 0x0000);
			ByteUtils.writeBits(packet, 3, 4, 0x0000);
			ByteUtils.writeBits(packet, 5, 6, 0x0000);
			ByteUtils.writeBits(packet, 7, 8, 0x0000);
		}
		catch(NumberFormatException exception) {
			packet = null;
		}
		return packet;
	}
	
	/**
	 * Uses the same one-byte layout as encodeRouting, taking p[0].
	 */
	private byte[] encodePhase(String p[]) {
		byte[] packet = new byte[1];
		try{
			ByteUtils.writeBits(packet, 0, 0, Integer.valueOf(p[0]).intValue());
		}
		catch(NumberFormatException exception) {
			packet = null;
		}
		return packet;
	}
	
	public byte[] defaultPhase() {
		byte[] packet = new byte[1];
		try{
			ByteUtils.writeBits(packet, 0, 0, 0x00);
		}
		catch(NumberFormatException exception) {
			packet = null;
		}
		return packet;
	}
	
	/**
	 * Reads p[1] to p[3]: spans at 1 to 2 and 3 to 4, then one byte at 5.
	 */
	private byte[] encodeTone(String p[]) {
		byte[] packet = new byte[6];
		packet[0] = 0x00;
		try{
			ByteUtils.writeBits(packet, 1, 2, Integer.valueOf(p[1]).intValue());
			ByteUtils.writeBits(packet, 3, 4, Integer.valueOf(p[2]).intValue());
			ByteUtils.writeBits(packet, 5, 5, Integer.valueOf(p[3]).intValue());
		}
		catch(NumberFormatException exception) {
			packet = null;
		}
		return packet;
	}
	
	public byte[] defaultTone() {
		byte[] packet = new byte[6];
		packet[0] = 0x00;
		try{
			ByteUtils.writeBits(packet, 1, 2, 0x03E8);
			// The signed default -450 needs the two-byte slot. formatTone casts these bytes back
			// to short so it can be shown as negative again.
			ByteUtils.writeBits(packet, 3, 4, -450);
			ByteUtils.writeBits(packet, 5, 5, 0x00);
		}
		catch(NumberFormatException exception) {
			packet = null;
		}
		return packet;
	}
	
	/**
	 * Five values: three two-byte spans starting at 1, 3 and 5, then single bytes at 7 and 8.
	 */
	private byte[] encodeSweep(String p[]) {
		byte[] packet = new byte[9];
		packet[0] = 0x00;
		try{
			ByteUtils.writeBits(packet, 1, 2, Integer.valueOf(p[1]).intValue());
			ByteUtils.writeBits(packet, 3, 4, Integer.valueOf(p[2]).intValue());
			ByteUtils.writeBits(packet, 5, 6, Integer.valueOf(p[3]).intValue());
			ByteUtils.writeBits(packet, 7, 7, Integer.valueOf(p[4]).intValue());
			ByteUtils.writeBits(packet, 8, 8, Integer.valueOf(p[5]).intValue());
		}
		catch(NumberFormatException exception) {
			packet = null;
		}
		return packet;
	}
	
	public byte[] defaultSweep() {
		byte[] packet = new byte[9];
		packet[0] = 0x00;
		try{
			// The first two spans hold the same numbers as the crossover default, 10 and 22000,
			// and byte 7 holds 2.
			ByteUtils.writeBits(packet, 1, 2, 0x000A);
			ByteUtils.writeBits(packet, 3, 4, 0x55F0);
			// Same signed default as in defaultTone, here held in bytes 5 to 6.
			ByteUtils.writeBits(packet, 5, 6, -450);
			ByteUtils.writeBits(packet, 7, 7, 0x02);
			ByteUtils.writeBits(packet, 8, 8, 0x00);
		}
		catch(NumberFormatException exception) {
			packet = null;
		}
		return packet;
	}
	
	/**
	 * The first sixteen bytes, byte 0 included, are appended as signed Java bytes, so a byte
	 * holding 0xFF prints as -1.
	 */
	private String formatGraphicEq(byte[] p) {
		StringBuilder packet = new StringBuilder();
		for(int i = 0; i < 16; i++) {
			packet.append(p[i]);
			packet.append("@");
		}
		// Byte 16 alone goes through readBits with no cast, so how it prints depends on what
		// readBits returns.
		packet.append(ByteUtils.readBits(p, 16, 16));
		return packet.toString();
	}
	
	/**
	 * Gives four fields: byte 0, the span at 1 to 2, then bytes 3 and 4.
	 */
	private String formatParamEq(byte[] p) {
		StringBuilder packet = new StringBuilder();
		packet.append(((int) p[0]));
		packet.append("@");
		// The short cast reinterprets the low 16 bits as signed, so a span value of 65086 prints
		// as -450, since 65086 - 65536 = -450.
		packet.append(((short) ByteUtils.readBits(p, 1, 2)));
		packet.append("@");
		packet.append(((int) p[3]));
		packet.append("@");
		packet.append(((int) p[4]));
		return packet.toString();
	}
	
	/**
	 * Six fields, with the spans at 1 to 2 and 4 to 5 read back as signed 16-bit values.
	 */
	private String formatCrossover(byte[] p) {
		StringBuilder packet = new StringBuilder();
		packet.append(((int) p[0]));
		packet.append("@");
		packet.append(((short) ByteUtils.readBits(p, 1, 2)));
		packet.append("@");
		packet.append(((int) p[3]));
		packet.append("@");
		packet.append(((short) ByteUtils.readBits(p, 4, 5)));
		packet.append("@");
		packet.append(((int) p[6]));
		packet.append("@");
		packet.append(((int) p[7]));
		return packet.toString();
	}
	
	/**
	 * Prints the one byte with no separator, matching the single-byte encodeRouting packet.
	 */
	private String formatRouting(byte[] p) {
		StringBuilder packet = new StringBuilder();
		packet.append(((int) p[0]));
		return packet.toString();
	}
	
	/**
	 * Every byte is printed on its own, so the two-byte span that encodeLevel writes at bytes 3
	 * to 4 comes out as two separate fields here.
	 */
	private String formatLevel(byte[] p) {
		StringBuilder packet = new StringBuilder();
		packet.append(((int) p[0]));
		packet.append("@");
		packet.append(((int) p[1]));
		packet.append("@");
		packet.append(((int) p[2]));
		packet.append("@");
		packet.append(((int) p[3]));
		packet.append("@");
		packet.append(((int) p[4]));
		packet.append("@");
		packet.append(((int) p[5]));
		packet.append("@");
		packet.append(((int) p[6]));
		return packet.toString();
	}
	
	/**
	 * Five fields: bytes 0 and 1, two signed spans at 2 to 3 and 4 to 5, then byte 6.
	 */
	private String formatLimiter(byte[] p) {
		StringBuilder packet = new StringBuilder();
		packet.append(((int) p[0]));
		packet.append("@");
		packet.append(((int) p[1]));
		packet.append("@");
		packet.append(((short) ByteUtils.readBits(p, 2, 3)));
		packet.append("@");
		packet.append(((short) ByteUtils.readBits(p, 4, 5)));
		packet.append("@");
		packet.append(((int) p[6]));
		return packet.toString();
	}
	
	/**
	 * Every delay value passes through the short cast, so a span at or above 32768 prints
	 * negative. For example, 40000 prints as -25536.
	 */
	private String formatDelay(byte[] p) {
		StringBuilder packet = new StringBuilder();
		packet.append(((int) p[0]));
		packet.append("@");
		packet.append(((short) ByteUtils.readBits(p, 1, 2)));
		packet.append("@");
		packet.append(((short) ByteUtils.readBits(p, 3, 4)));
		packet.append("@");
		packet.append(((short) ByteUtils.readBits(p, 5, 6)));
		packet.append("@");
		packet.append(((short) ByteUtils.readBits(p, 7, 8)));
		return packet.toString();
	}
	
	/**
	 * Prints byte 0 alone, as formatRouting does.
	 */
	private String formatPhase(byte[] p) {
		StringBuilder packet = new StringBuilder();
		packet.append(((int) p[0]));
		return packet.toString();
	}
	
	private String formatTone(byte[] p) {
		StringBuilder packet = new StringBuilder();
		packet.append(((int) p[0]));
		packet.append("@");
		packet.append(((short) ByteUtils.readBits(p, 1, 2)));
		packet.append("@");
		packet.append(((short) ByteUtils.readBits(p, 3, 4)));
		packet.append("@");
		// Byte 5 is printed as a signed byte, so unlike the two spans before it, it shows only
		// -128 to 127.
		packet.append(((int) p[5]));
		return packet.toString();
	}
	
	/**
	 * Three signed 16-bit fields are followed by two single bytes, matching the slots of
	 * encodeSweep. The result has six fields in all, with byte 0 first.
	 */
	private String formatSweep(byte[] p) {
		StringBuilder packet = new StringBuilder();
		packet.append(((int) p[0]));
		packet.append("@");
		packet.append(((short) ByteUtils.readBits(p, 1, 2)));
		packet.append("@");
		packet.append(((short) ByteUtils.readBits(p, 3, 4)));
		packet.append("@");
		packet.append(((short) ByteUtils.readBits(p, 5, 6)));
		packet.append("@");
		packet.append(((int) p[7]));
		packet.append("@");
		packet.append(((int) p[8]));
		return packet.toString();
	}
}
