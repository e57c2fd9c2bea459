package com.lanbelor.security.soap.wsse11.saml.processor.validation;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.List;

import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.xmlsec.keyinfo.KeyInfoSupport;
import org.opensaml.xmlsec.signature.KeyInfo;

/**
 * Finds the certificate named by the KeyInfo of an assertion's signature: the first certificate of
 * its X509Data, else the trusted certificate holding the public key of its KeyValue.
 */
public class ValidationCredentialsExtractor {

	private final Assertion assertion;

	private final X509Certificate[] trusted;

	public ValidationCredentialsExtractor(Assertion assertion, X509Certificate[] trusted) {
		this.assertion = assertion;
		this.trusted = trusted;
	}

	public ValidatingCredentials processKeyInfo(KeyInfo keyInfo) throws Exception {
		List<X509Certificate> certificates = KeyInfoSupport.getCertificates(keyInfo);
		if (!certificates.isEmpty()) {
			return new ValidatingCredentials(certificates.get(0));
		}
		for (PublicKey key : KeyInfoSupport.getPublicKeys(keyInfo)) {
			for (X509Certificate certificate : trusted) {
				if (key.equals(certificate.getPublicKey())) {
					return new ValidatingCredentials(certificate);
				}
			}
		}
		throw new NoValidationCredentialsFoundInKeyInfo("no certificate and no key of a trusted certificate in the KeyInfo of assertion :" + assertion.getID());
	}
}
