package com.lanbelor.saml.assertion.builders;

import java.security.cert.X509Certificate;

import org.opensaml.core.xml.util.XMLObjectSupport;
import org.opensaml.xmlsec.keyinfo.KeyInfoSupport;
import org.opensaml.xmlsec.signature.KeyInfo;

import com.lanbelor.saml.SAML2Utilities;

/**
 * Key information for signed assertions.
 */
public class DefaultSAMLSigner {

	/**
	 * A KeyInfo with the certificate's public key as KeyValue (RSA: modulus and exponent), for a
	 * holder-of-key subject confirmation.
	 */
	public KeyInfo generateKeyInfoHoKModulusExponent(X509Certificate certificate) throws GeneralSAMLException {
		SAML2Utilities.init();
		KeyInfo keyInfo = (KeyInfo) XMLObjectSupport.buildXMLObject(KeyInfo.DEFAULT_ELEMENT_NAME);
		KeyInfoSupport.addPublicKey(keyInfo, certificate.getPublicKey());
		return keyInfo;
	}
}
