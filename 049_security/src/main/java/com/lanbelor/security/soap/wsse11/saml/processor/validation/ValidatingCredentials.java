package com.lanbelor.security.soap.wsse11.saml.processor.validation;

import java.security.cert.X509Certificate;

/**
 * The certificate whose key verifies the signature of an assertion.
 */
public class ValidatingCredentials {

	private final X509Certificate certificate;

	public ValidatingCredentials(X509Certificate certificate) {
		this.certificate = certificate;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}
}
