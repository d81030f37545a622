package com.sybetia.crypto;

import com.sybetia.util.Base64Codec;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Iterator;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Static helpers that encrypt strings to Base64 text and back with a JCE Cipher.
 */
public class Crypto {

	/**
	 * True only if a KeyGenerator exists for the name and can produce a key with default settings.
	 */
	public static boolean isAlgorithmAvailable(String algorithm) {
		try {
			KeyGenerator kg = KeyGenerator.getInstance(algorithm);
			kg.generateKey();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Find a suitable encryption algorithm. The chosen algorithm will have a
	 * working KeyGenerator and Cipher.
	 * 
	 * @return An available encryption algorithm
	 */
	public static String findAvailableCipher() {
		try {
			Provider providers[] = Security.getProviders();
			for (int i = 0; i < providers.length; i++) {
				Set ks = providers[i].keySet();
				for (Iterator it = ks.iterator(); it.hasNext();) {
					// Provider keys may carry an attribute after a space, as in "Cipher.AES
					// SupportedModes". Only the part before the space is kept.
					String k = ((String) it.next()).split(" ")[0];
					if (k.startsWith("Cipher.")) {
						// Strips the 7-character "Cipher." prefix, so "Cipher.AES" gives "AES".
						k = k.substring(7);
						try {
							// Make sure we can actually generate a key
							KeyGenerator kg = KeyGenerator.getInstance(k);
							SecretKey key = kg.generateKey();
							// Make sure we can create a cipher
							Cipher c = Cipher.getInstance(k);
							// Success
							return k;
						} catch (Exception e) {
						}
					}
				}
			}
		} catch (Exception e) {
		}
		// Reached when no provider offers a name that passes both checks, or when enumerating
		// providers throws.
		return null;
	}

	/**
	 * The transformation argument is the full one given to Cipher.getInstance. The result is
	 * the Base64 of the ciphertext of the input's UTF-8 bytes.
	 */
	public static String encrypt(String input, Key pkey, String transformation) throws EncryptionException {
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.ENCRYPT_MODE, pkey);

			byte[] utf8EncodedMessage = input.getBytes("UTF8");
			byte[] enc = cipher.doFinal(utf8EncodedMessage);
			return Base64Codec.encode(enc);
		} catch (Exception e) {
			throw new EncryptionException("Failed to encrypt", e);
		}
	}

	/**
	 * Joins algorithm and suffix with nothing between, so "AES" and "/ECB/PKCS5Padding" give
	 * "AES/ECB/PKCS5Padding".
	 */
	public static String encryptWithConfig(String input, KeyConfig kc) throws EncryptionException {
		return encrypt(input, kc.getKey(), kc.getAlgorithm() + kc.getCipherSuffix());
	}

	/**
	 * Reverse of encrypt. It needs the same key and transformation, and the text must be Base64
	 * output from encrypt.
	 */
	public static String decrypt(String encryptedText, Key pkey, String transformation) throws EncryptionException {
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.DECRYPT_MODE, pkey);

			// decode the BASE64 coded message
			byte[] raw = Base64Codec.decode(encryptedText);

			// decode the message
			byte[] stringBytes = cipher.doFinal(raw);
			return new String(stringBytes, "UTF8");
		} catch (Exception e) {
			throw new EncryptionException("Failed to decrypt", e);
		}
	}

	public static String decryptWithConfig(String input, KeyConfig kc) throws EncryptionException {
		return decrypt(input, kc.getKey(), kc.getAlgorithm() + kc.getCipherSuffix());
	}

	/**
	 * Writes the key as a serialized Java object, the format both key providers read back.
	 */
	public static Key generateKeyFile(String path, String algorithm)
			throws NoSuchAlgorithmException, FileNotFoundException, IOException {
		KeyGenerator kg = KeyGenerator.getInstance(algorithm);
		kg.init(new SecureRandom());
		SecretKey key = kg.generateKey();
		try (FileOutputStream fos = new FileOutputStream(path); ObjectOutputStream oos = new ObjectOutputStream(fos)) {
			oos.writeObject(key);
		}
		return key;
	}

}
