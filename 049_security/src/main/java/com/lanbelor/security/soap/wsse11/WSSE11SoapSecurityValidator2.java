package com.lanbelor.security.soap.wsse11;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.apache.wss4j.common.crypto.Merlin;
import org.apache.wss4j.dom.handler.WSHandlerResult;
import org.w3c.dom.Document;

/**
 * Checks the whole WS-Security header of a SOAP document with WSS4J: signatures against a trust
 * store, encrypted parts with a decryption key, timestamps and tokens.
 */
public final class WSSE11SoapSecurityValidator2 {

	private WSSE11SoapSecurityValidator2() {
	}

	/**
	 * With WSS4J's standard crypto (Merlin) on the key stores; a decryption key is read from its
	 * key store with an empty password. Null when the document has no Security header.
	 */
	public static WSSE11SoapSecurityValidatorResultContainer validate(Document doc, KeyStore trustStore, KeyStore decryptionKeyStore)
			throws WSSE11SoapException {
		Merlin sigVerCrypto = new Merlin();
		sigVerCrypto.setTrustStore(trustStore);
		Merlin decCrypto = new Merlin();
		decCrypto.setKeyStore(decryptionKeyStore);
		return result(WSSE11SoapSecurityValidator.process(doc, new FakeCallback(), sigVerCrypto, decCrypto));
	}

	/** with the trusted certificates and the decryption key; null when the document has no Security header */
	public static WSSE11SoapSecurityValidatorResultContainer validate(Document doc, X509Certificate[] trusted, PrivateKey decryptionKey)
			throws WSSE11SoapException {
		FakeCrypto sigVerCrypto = new FakeCrypto();
		sigVerCrypto.setX509Certificates(trusted);
		return result(WSSE11SoapSecurityValidator.process(doc, new FakeCallback(), sigVerCrypto, FakeCrypto.withKey(decryptionKey, trusted)));
	}

	private static WSSE11SoapSecurityValidatorResultContainer result(WSHandlerResult result) {
		return result == null ? null : new WSSE11SoapSecurityValidatorResultContainer(result);
	}
}
