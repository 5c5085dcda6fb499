/*
 * Checks that toHex zero-pads, treats negative bytes as unsigned, uses upper case, and maps no
 * bytes to an empty string.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HexUtilsTest {

    @Test
    public void toHexGivesTwoUpperCaseDigitsPerByte() {
	assertEquals("007F80ABFF", HexUtils.toHex(new byte[] { 0x00, 0x7F, (byte) 0x80, (byte) 0xAB, (byte) 0xFF }));
	assertEquals("", HexUtils.toHex(new byte[0]));
    }
}
