package app.util;

public abstract class HexUtils {
	
    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    public static String toHex(byte[] arr) {
	char[] str = new char[arr.length * 2];
	int fi    = 0;
	
	for(byte fb_ : arr) {
	    // The mask stops sign extension: byte 0xAB gives index 10, 'A', not a negative index.
	    str[(fi * 2)]     = HEX_CHARS[(int) (((int) fb_) & 0xF0) >> 4];
	    str[(fi * 2) + 1] = HEX_CHARS[(int)   ((int) fb_) & 0x0F];
	    fi++;
	}
	
	return new String(str);
    }
}
