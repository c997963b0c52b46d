/*
 * Encrypts and decrypts with one fixed AES key that both methods share. Each call builds a new
 * Cipher, so a Crypt instance holds no state between calls.
 */
package miletix.realcarauction.crypt;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the personal fields of a preview request for the web service, which holds the same
 * key. encrypt gives the raw cipher bytes (the caller Base64-encodes them); decrypt takes the
 * Base64 text that the web service sends back.
 */
public class Crypt {
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	/**
	 * SecretKeySpec below uses these bytes as the AES key, and AES takes only 16, 24 or 32 key
	 * bytes.
	 */
	private static final byte[] KEY = "RealCarAuction16".getBytes();

	public byte[] encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		// The text is encoded as UTF-8, so bytes that decrypt returns should be read back as
		// UTF-8.
		return cipher.doFinal(text.getBytes("UTF-8"));
	}

	public byte[] decrypt(String base64Text) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		// Input whose padding does not check out makes doFinal throw, and the caller gets that as
		// Exception.
		return cipher.doFinal(Base64.decode(base64Text, Base64.DEFAULT));
	}
}
