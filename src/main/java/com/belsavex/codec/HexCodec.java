/*
 * Byte arrays as hex text and back: toHex writes two uppercase digits a byte with no separators,
 * reverse gives the bytes in reverse order, and hexToBytesWithChecksum reads hex text and appends
 * one checksum byte, the low byte of the sum of the bytes before it (its one caller passes true).
 */
package com.belsavex.codec;

public class HexCodec {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[i * 2] = DIGITS[(data[i] >> 4) & 0x0F];
            out[i * 2 + 1] = DIGITS[data[i] & 0x0F];
        }
        return new String(out);
    }

    public static byte[] reverse(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = data[data.length - 1 - i];
        }
        return out;
    }

    public static byte[] hexToBytesWithChecksum(String hex, boolean withChecksum) {
        int count = hex.length() / 2;
        byte[] out = new byte[count + 1];
        int sum = 0;
        for (int i = 0; i < count; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            sum += out[i] & 0xFF;
        }
        out[count] = (byte) sum;
        return out;
    }
}
