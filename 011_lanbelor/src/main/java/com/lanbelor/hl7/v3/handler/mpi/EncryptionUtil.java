package com.lanbelor.hl7.v3.handler.mpi;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Derives the community id (CPID) from the identifier of interest: optionally hashed (SHA-256), then optionally
 * encrypted with AES under the configured key (the first 16 bytes of its SHA-256), written as upper-case hex. The same
 * value and settings always give the same CPID, so a CPID can be derived again and compared.
 */
public class EncryptionUtil
{
	public static String encode(String value, boolean hash, boolean encrypt, String key) throws Exception
	{
		if(value == null)
			return null;
		byte[] data = value.getBytes(StandardCharsets.UTF_8);
		if(hash)
			data = MessageDigest.getInstance("SHA-256").digest(data);
		if(encrypt)
		{
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
			data = cipher.doFinal(data);
		}
		return hash || encrypt ? HexFormat.of().withUpperCase().formatHex(data) : value;
	}
}
