package com.lanbelor.generalpurpose.utils.crypt;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Passwords kept encrypted in configurations: AES (ECB, PKCS5 padding) with the UTF-8 bytes of
 * the key spec key (16, 24 or 32 bytes) as key, written as hex. Such a value is made with e.g.
 * {@code printf %s PWD | openssl enc -aes-128-ecb -K $(printf %s KEY | xxd -p) | xxd -p -c 256}.
 */
public class SimpleCryptUtil {

	public static String decryptHexPwdFromCfg(String hexPwd, String keySpecKey) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keySpecKey.getBytes(StandardCharsets.UTF_8), "AES"));
		return new String(c.doFinal(HexFormat.of().parseHex(hexPwd.trim())), StandardCharsets.UTF_8);
	}
}
