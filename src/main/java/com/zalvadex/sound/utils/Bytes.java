/*
 * Converts between big-endian byte arrays and longs. The array constructors fill only value and
 * the long constructors fill only bytes, so the other getter returns 0 or null.
 */
package com.zalvadex.sound.utils;

public class Bytes {

    private long value;
    private byte[] bytes;

    public Bytes(byte[] in) {
        this(in, 0, in.length);
    }

    public Bytes(byte[] in, int start, int length) {
        value = byteArrayToLong(in, start, length);
    }

    public Bytes(long in) {
        bytes = longToByteArray(in, -1);
    }

    public Bytes(long in, int len) {
        bytes = longToByteArray(in, len);
    }

    public long getValue() {
        return value;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public static long byteArrayToLong(byte[] in, int start, int length) {
        long value = 0;

        for (int i = start; i < start + length; i++) {
            // The first byte is the most significant: {0x01, 0x02} gives (1 << 8) + 2 = 258.
            value += ((long) (in[i] & 0xFF)) << ((length - i + start - 1) * 8);
        }
        return value;
    }

    public static byte[] longToByteArray(long in, int len) {
        if (len == -1) {
            // This is the fewest bytes that hold the highest set bit: 258 has 55 leading zeros, so
            // (64 - 55 + 7) / 8 = 2 bytes. Zero gives an empty array and a negative value gives 8
            // bytes.
            len = (64 - Long.numberOfLeadingZeros(in) + 7) / 8;
        }
        byte[] result = new byte[len];
        long current = in;
        for (int i = 0; i < len; i++) {
            result[i] = (byte) (current >> ((len - i - 1) * 8));
            result[i] = (byte) (result[i] & 255);
        }
        return result;
    }
}
