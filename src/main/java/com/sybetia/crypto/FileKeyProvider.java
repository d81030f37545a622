/*
 * Supplies a secret key from a file on disk, and generates and saves a new one when the file is
 * absent and creation is allowed. Spring sets keyFile, algorithm and cipherSuffix, then calls
 * afterPropertiesSet, which loads or creates the key, so getKey returns null until that has run.
 * The key is stored with Java object serialization. Crypto's *WithConfig methods join the
 * algorithm and suffix into the cipher transformation.
 */
package com.sybetia.crypto;

import com.sybetia.util.FileUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;

public class FileKeyProvider implements KeyConfig, InitializingBean {

	private static Logger log = Logger.getLogger(FileKeyProvider.class);

	private Key key;
	private String algorithm;
	private String cipherSuffix;
	private String keyFile;
	/**
	 * Defaults to true, so a missing file is created unless this is switched off.
	 */
	private boolean createIfMissing = true;

	@Override
	public void afterPropertiesSet() throws Exception {
		loadOrCreateKey();
	}

	public void loadOrCreateKey() throws KeyLoadException {
		try {
			if (!FileUtil.fileExists(keyFile)) {
				// With creation disabled, a missing file is an error rather than a reason to make
				// a fresh key.
				if (!createIfMissing)
					throw new KeyLoadException("Missing specified encryption key file: " + keyFile);
				// Parent directories are made first so that the FileOutputStream below can open
				// the path.
				FileUtil.makeDirectories(FileUtil.getParentPath(keyFile));
				log.info("Keyfile not found, creating key file: " + keyFile);

				// algorithm must be set before this point, because the generated key's algorithm
				// comes from it; cipherSuffix plays no part here.
				KeyGenerator kg = KeyGenerator.getInstance(getAlgorithm());
				kg.init(new SecureRandom());
				key = kg.generateKey();
				try (FileOutputStream fos = new FileOutputStream(keyFile); ObjectOutputStream oos = new ObjectOutputStream(fos)) {
					oos.writeObject(key);
				}
			} else {
				log.info("Loading key file: " + keyFile);
				// The file must start with a serialized Key, such as one written by the branch
				// above or by Crypto.generateKeyFile; other content fails in readObject or the
				// cast and is wrapped below.
				try (FileInputStream fis = new FileInputStream(keyFile); ObjectInputStream ois = new ObjectInputStream(fis)) {
					setKey((Key) ois.readObject());
				}
			}
		} catch (KeyLoadException e) {
			// Rethrown as is so the missing-file message is not hidden inside the generic wrapper.
			throw e;
		} catch (Exception e) {
			throw new KeyLoadException("Error loading encryption key", e);
		}
	}

	@Override
	public String getAlgorithm() {
		return algorithm;
	}

	@Override
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	@Override
	public Key getKey() {
		return key;
	}

	@Override
	public void setKey(Key key) {
		this.key = key;
	}

	public String getKeyFile() {
		return keyFile;
	}

	public void setKeyFile(String keyFile) {
		this.keyFile = keyFile;
	}

	@Override
	public String getCipherSuffix() {
		return cipherSuffix;
	}

	@Override
	public void setCipherSuffix(String cipherSuffix) {
		this.cipherSuffix = cipherSuffix;
	}

	public boolean isCreateIfMissing() {
		return createIfMissing;
	}

	public void setCreateIfMissing(boolean createIfMissing) {
		this.createIfMissing = createIfMissing;
	}
}
