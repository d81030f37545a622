package com.sybetia.crypto;

import java.security.Key;

/**
 * A key plus the algorithm and suffix that Crypto joins into a cipher transformation.
 */
public interface KeyConfig {
	public Key getKey();

	public void setKey(Key key);

	public String getAlgorithm();

	public void setAlgorithm(String algorithm);

	/**
	 * Crypto appends this to getAlgorithm() with no separator, so it must include its own.
	 */
	public String getCipherSuffix();

	public void setCipherSuffix(String cipherSuffix);
}
