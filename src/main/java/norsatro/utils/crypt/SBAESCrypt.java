package norsatro.utils.crypt;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in CBC mode for secrets kept in the settings (the SMTP password): encrypt gives hex
 * text to store, decrypt takes that hex text back to the original bytes.
 */
public class SBAESCrypt {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private final SecretKeySpec keySpec;

	private final IvParameterSpec ivSpec;

	/**
	 * @param key 16 characters
	 * @param iv 16 characters
	 */
	public SBAESCrypt(String key, String iv) {
		// AES needs a key of 16, 24 or 32 bytes; 16 ASCII characters give the 16 bytes of AES-128,
		// and other lengths fail at init.
		keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
		// CBC needs a 16-byte IV; the same IV serves every call, so equal texts always give equal
		// hex.
		ivSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
	}

	public String encrypt(String text) throws Exception {
		// A new Cipher on every call, since a Cipher keeps state between calls and is not meant to
		// be shared across threads.
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		return bytesToHex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * @param hex the text made by encrypt
	 * @return the UTF-8 bytes of the original text
	 */
	public byte[] decrypt(String hex) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		// A wrong key or IV, or altered hex, usually fails here with BadPaddingException.
		return cipher.doFinal(hexToBytes(hex));
	}

	private static String bytesToHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// & 0xff takes the byte as 0-255, so -1 gives ff; %02x pads, so 10 gives 0a.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static byte[] hexToBytes(String hex) {
		// An odd length drops the last character; a non-hex pair throws NumberFormatException.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}
}
