package br.com.jalrolia.stx2436.utils;

import android.graphics.Typeface;

/**
 * Reads and writes values that span an inclusive byte range of a frame, little-endian: byte
 * {@code from} holds the lowest eight bits.
 */
public class ByteUtils {

    /**
     * Typeface of the chart labels; null draws the default one.
     */
    public static Typeface axisFont;

    /**
     * Unsigned: callers cast to short or byte where the value is signed.
     */
    public static int readBits(byte[] data, int from, int to) {
        int value = 0;
        // Goes from the high byte down, so bytes {0xE8, 0x03} over 0..1 give 0x03E8 = 1000.
        for (int i = to; i >= from; i--) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        // Four bytes can come out negative; with more than four, the highest bytes are shifted
        // out.
        return value;
    }

    /**
     * Keeps the low bits of value, so negative values are written in two's complement.
     */
    public static void writeBits(byte[] data, int from, int to, int value) {
        for (int i = from; i <= to; i++) {
            data[i] = (byte) value;
            // The shift is arithmetic, so -1 over bytes 0..1 writes FF FF.
            value >>= 8;
        }
    }

    /**
     * Hides the password bytes of a frame in place; a second call on the same range restores them.
     */
    public static void scramble(byte[] data, int from, int to) {
        for (int i = from; i <= to; i++) {
            data[i] ^= (byte) (0x5A + 0x13 * (i - from));
        }
    }
}
