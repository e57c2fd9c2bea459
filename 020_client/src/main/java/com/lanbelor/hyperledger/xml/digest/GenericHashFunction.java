package com.lanbelor.hyperledger.xml.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * The digest of any content: Base64 of its SHA-256.
 */
public class GenericHashFunction {

	public String getHash(byte[] content) throws NoSuchAlgorithmException {
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(content));
	}
}
