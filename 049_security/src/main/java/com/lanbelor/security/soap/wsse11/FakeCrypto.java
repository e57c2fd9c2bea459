package com.lanbelor.security.soap.wsse11;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.regex.Pattern;

import javax.security.auth.callback.CallbackHandler;

import org.apache.wss4j.common.crypto.CertificateStore;
import org.apache.wss4j.common.crypto.CryptoBase;
import org.apache.wss4j.common.crypto.CryptoType;
import org.apache.wss4j.common.ext.WSSecurityException;

/**
 * A WSS4J crypto that offers and trusts only the certificates set on it (WSS4J's
 * {@link CertificateStore} does the work); it holds no private key unless this package creates
 * it with one for signing or decryption.
 */
public class FakeCrypto extends CryptoBase {

	private CertificateStore store = new CertificateStore(new X509Certificate[0]);

	private PrivateKey privateKey = null;

	/** a crypto offering the certificates and giving out the private key */
	static FakeCrypto withKey(PrivateKey privateKey, X509Certificate... certificates) {
		FakeCrypto crypto = new FakeCrypto();
		crypto.setX509Certificates(certificates);
		crypto.privateKey = privateKey;
		return crypto;
	}

	public void setX509Certificate(X509Certificate certificate) {
		setX509Certificates(new X509Certificate[] { certificate });
	}

	public void setX509Certificates(X509Certificate[] certificates) {
		store = new CertificateStore(certificates);
	}

	@Override
	public X509Certificate[] getX509Certificates(CryptoType cryptoType) throws WSSecurityException {
		return store.getX509Certificates(cryptoType);
	}

	@Override
	public String getX509Identifier(X509Certificate cert) throws WSSecurityException {
		return store.getX509Identifier(cert);
	}

	@Override
	public PrivateKey getPrivateKey(X509Certificate certificate, CallbackHandler callbackHandler) {
		return privateKey;
	}

	@Override
	public PrivateKey getPrivateKey(PublicKey publicKey, CallbackHandler callbackHandler) {
		return privateKey;
	}

	@Override
	public PrivateKey getPrivateKey(String identifier, String password) {
		return privateKey;
	}

	@Override
	public void verifyTrust(X509Certificate[] certs, boolean enableRevocation, Collection<Pattern> subjectCertConstraints,
			Collection<Pattern> issuerCertConstraints) throws WSSecurityException {
		store.verifyTrust(certs, enableRevocation, subjectCertConstraints, issuerCertConstraints);
	}

	@Override
	public void verifyTrust(PublicKey publicKey) throws WSSecurityException {
		store.verifyTrust(publicKey);
	}
}
