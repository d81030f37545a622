/*
 * Loads a serialized secret key from a location resolved by Spring's ResourceLoader, and never
 * creates one. Spring injects the loader through setResourceLoader and then calls
 * afterPropertiesSet, which reads the key. keyLocation must be set before that, and getKey returns
 * null until loading succeeds.
 */
package com.sybetia.crypto;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.Key;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

public class ResourceKeyProvider implements KeyConfig, ResourceLoaderAware, InitializingBean {

	private Logger log = Logger.getLogger(ResourceKeyProvider.class);

	private Key key;
	private String algorithm;
	private String cipherSuffix;
	private String keyLocation;

	/**
	 * Set by Spring; if it was never set, loadKey fails with a NullPointerException, which is
	 * wrapped as KeyLoadException.
	 */
	private ResourceLoader rl;

	@Override
	public void afterPropertiesSet() throws Exception {
		loadKey();
	}

	public void setResourceLoader(ResourceLoader rl) {
		this.rl = rl;
	}

	public void loadKey() throws KeyLoadException {
		try {
			Resource r = rl.getResource(keyLocation);
			if (!r.exists()) {
				// Unlike FileKeyProvider, a missing resource never leads to generating a key.
				throw new KeyLoadException("Could not find encryption key: " + keyLocation);
			} else {
				log.info("Loading key file: " + keyLocation);
				// The resource must start with a serialized Key object; other content fails in
				// readObject or the cast and is wrapped below.
				try (InputStream in = r.getInputStream(); ObjectInputStream ois = new ObjectInputStream(in)) {
					setKey((Key) ois.readObject());
				}
			}
		} catch (KeyLoadException e) {
			// Rethrown unchanged so the not-found message reaches the caller unwrapped.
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

	public String getKeyLocation() {
		return keyLocation;
	}

	public void setKeyLocation(String keyLocation) {
		this.keyLocation = keyLocation;
	}

	@Override
	public String getCipherSuffix() {
		return cipherSuffix;
	}

	@Override
	public void setCipherSuffix(String cipherSuffix) {
		this.cipherSuffix = cipherSuffix;
	}
}
