/*
 * Encrypts or decrypts a whole stream using an AES key and one Cipher chosen by its transformation
 * string, copying data in 4096-byte chunks. Each call re-initializes the shared Cipher with the
 * given key and IV, so one instance must not serve two calls at once. Failures are printed and
 * reported as false.
 */
package app.util;

import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherStreams {
    
    private Cipher cipher;
    
    public CipherStreams(String transformation) {
	super();
	this.cipher = null;
	
	try {
	    this.cipher = Cipher.getInstance(transformation);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public boolean encrypt(byte[] key, byte[] initVector, InputStream in, OutputStream out) {
	boolean success = true;
	this.initCipher(key, initVector, false);
	// Encryption happens as data is read through this stream. Closing it also closes the input,
	// but the output is left open for the caller.
	CipherInputStream ci = new CipherInputStream(in, this.cipher);
	
	try {
	    byte[] buf = new byte[4096];
	    int len;

	    while ((len = ci.read(buf)) > 0) {
		out.write(buf, 0, len);
	    }

	    ci.close();
	} catch (Exception e) {
	    e.printStackTrace();
	    success = false;
	}
	
	return success;
    }

    public boolean decrypt(byte[] key, byte[] initVector, InputStream in, OutputStream out) {
	boolean success = true;
	this.initCipher(key, initVector, true);
	// Closing co at the end also closes the output stream.
	CipherOutputStream co = new CipherOutputStream(out, this.cipher);

	try {
	    int len;
	    byte[] buf = new byte[4096];
	    
	    while ((len = in.read(buf)) > 0) {
		co.write(buf, 0, len);
	    }

	    // The final cipher step writes the last block and throws on a wrong key or bad padding,
	    // which closing alone would drop; closing then closes the output.
	    out.write(this.cipher.doFinal());
	    co.close();
	} catch (Exception e) {
	    e.printStackTrace();
	    success = false;
	}
	
	return success;
    }
    
    /**
     * Errors here are only printed, so the caller's return value comes from the copy step alone.
     */
    private void initCipher(byte[] key, byte[] initVector, boolean decrypt) {
	try {
	    SecretKeySpec secret = new SecretKeySpec(key, "AES");
	    IvParameterSpec iv = new IvParameterSpec(initVector);
	    this.cipher.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, secret, iv);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
