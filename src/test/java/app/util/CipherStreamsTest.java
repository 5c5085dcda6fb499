/*
 * Tests CipherStreams with a fixed 16-byte key and IV: one known-answer encryption of a single
 * block, a padded round trip, and the false result returned for a wrong key or a bad key or IV
 * length.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HexFormat;
import java.util.Random;

import org.junit.Test;

public class CipherStreamsTest {

    private static final byte[] KEY = HexFormat.of().parseHex("2b7e151628aed2a6abf7158809cf4f3c");
    private static final byte[] IV  = HexFormat.of().parseHex("000102030405060708090a0b0c0d0e0f");

    @Test
    public void encryptGivesKnownCiphertext() {
	// Exactly one 16-byte block, so NoPadding accepts it and the output is 16 bytes, or 32 hex
	// digits.
	byte[] plain = HexFormat.of().parseHex("6bc1bee22e409f96e93d7e117393172a");
	ByteArrayOutputStream out = new ByteArrayOutputStream();

	assertTrue(new CipherStreams("AES/CBC/NoPadding").encrypt(KEY, IV, new ByteArrayInputStream(plain), out));
	assertEquals("7649ABAC8119B246CEE98E9B12E9197D", HexUtils.toHex(out.toByteArray()));
    }

    @Test
    public void decryptRestoresMoreThanOneBuffer() {
	// 10000 bytes is a multiple of 16, so PKCS5 padding adds a full block and the ciphertext is
	// 10016 bytes.
	byte[] plain = new byte[10000];
	new Random(1).nextBytes(plain);
	CipherStreams streams = new CipherStreams("AES/CBC/PKCS5Padding");
	ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
	ByteArrayOutputStream decrypted = new ByteArrayOutputStream();

	assertTrue(streams.encrypt(KEY, IV, new ByteArrayInputStream(plain), encrypted));
	assertTrue(streams.decrypt(KEY, IV, new ByteArrayInputStream(encrypted.toByteArray()), decrypted));
	assertArrayEquals(plain, decrypted.toByteArray());

	byte[] otherKey = KEY.clone();
	// Flipping one key bit must make decrypt return false instead of throwing.
	otherKey[0] ^= 1;
	assertFalse(streams.decrypt(otherKey, IV, new ByteArrayInputStream(encrypted.toByteArray()), new ByteArrayOutputStream()));
    }

    @Test
    public void badKeyOrIvLengthFails() {
	CipherStreams streams = new CipherStreams("AES/CBC/PKCS5Padding");

	// Five bytes is a valid length neither for an AES key nor for a CBC IV, so each call reports
	// failure by returning false.
	assertFalse(streams.encrypt(new byte[5], IV, new ByteArrayInputStream(new byte[32]), new ByteArrayOutputStream()));
	assertFalse(streams.decrypt(KEY, new byte[5], new ByteArrayInputStream(new byte[32]), new ByteArrayOutputStream()));
    }
}
