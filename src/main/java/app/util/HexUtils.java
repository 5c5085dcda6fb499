/*
 * Turns bytes into uppercase hex text, two characters per byte.
 */
package app.util;

public abstract class HexUtils {
	
    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    public static String toHex(byte[] arr) {
	char[] str = new char[arr.length * 2];
	int index = 0;
	
	for(byte b : arr) {
	    // Masking before the shift drops sign extension: 0xAB gives 10, which maps to 'A', then
	    // 11, which maps to 'B'.
	    str[(index * 2)]     = HEX_CHARS[(b & 0xF0) >> 4];
	    str[(index * 2) + 1] = HEX_CHARS[b & 0x0F];
	    index++;
	}
	
	return new String(str);
    }
}
