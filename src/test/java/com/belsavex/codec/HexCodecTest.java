package com.belsavex.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HexCodecTest {

    @Test
    public void hexRoundTripIsUppercaseWithoutSeparators() {
        byte[] bytes = HexCodec.hexToBytesWithChecksum("aa5503B1ff00", false);
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x55, 0x03, (byte) 0xB1, (byte) 0xFF, 0x00}, bytes);
        assertEquals("AA5503B1FF00", HexCodec.toHex(bytes));
    }

    @Test
    public void reverseGivesNewArrayInReverseOrder() {
        byte[] in = {1, 2, 3};
        assertArrayEquals(new byte[]{3, 2, 1}, HexCodec.reverse(in));
        assertArrayEquals(new byte[]{1, 2, 3}, in);
    }

    @Test
    public void checksumIsLowByteOfSum() {
        // AA + 55 + 02 + CE = 0x1CF -> CF
        assertEquals("AA5502CECF", HexCodec.toHex(HexCodec.hexToBytesWithChecksum("AA5502CE", true)));
    }
}
