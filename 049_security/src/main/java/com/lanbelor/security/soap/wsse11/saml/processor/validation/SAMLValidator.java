package com.lanbelor.security.soap.wsse11.saml.processor.validation;

import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

/**
 * Validates a SAML 2 assertion: its signature against trusted certificates, its time conditions
 * with a tolerated clock drift in milliseconds, and its audiences.
 */
public interface SAMLValidator {

	/** as {@link #validate(Collection, int, List, boolean)}, every given audience is required */
	void validate(Collection<X509Certificate> trusted, int timeDrift, List<URI> audiences) throws SAMLValidationException;

	/**
	 * @param audiences the expected audiences, none checked when empty
	 * @param matchAllAudiences true: each expected audience must be an audience of the assertion; false: one of them
	 */
	void validate(Collection<X509Certificate> trusted, int timeDrift, List<URI> audiences, boolean matchAllAudiences)
			throws SAMLValidationException;
}
