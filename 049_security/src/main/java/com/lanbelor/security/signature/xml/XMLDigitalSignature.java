package com.lanbelor.security.signature.xml;

import java.security.Key;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XML digital signatures (JDK XML-DSig): an enveloped signature over the whole document, with the
 * certificates in its KeyInfo, and the validation of such a signature with the certificate it
 * carries.
 */
public class XMLDigitalSignature {

	private final XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");

	/**
	 * Appends a ds:Signature to the document element and returns the document. signatureMethod is
	 * an algorithm URI (e.g. http://www.w3.org/2001/04/xmldsig-more#rsa-sha256); null takes the
	 * SHA-256 method of the key's algorithm.
	 */
	public Document envelopedSignature(X509Certificate[] certs, PrivateKey key, Document doc, String signatureMethod) throws Exception {
		if (signatureMethod == null)
			signatureMethod = "EC".equals(key.getAlgorithm()) ? SignatureMethod.ECDSA_SHA256 : SignatureMethod.RSA_SHA256;
		Reference ref = fac.newReference("", fac.newDigestMethod(DigestMethod.SHA256, null),
				Collections.singletonList(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
		SignedInfo si = fac.newSignedInfo(
				fac.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
				fac.newSignatureMethod(signatureMethod, null), Collections.singletonList(ref));
		KeyInfoFactory kif = fac.getKeyInfoFactory();
		KeyInfo ki = kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Arrays.asList((Object[]) certs))));
		fac.newXMLSignature(si, ki).sign(new DOMSignContext(key, doc.getDocumentElement()));
		return doc;
	}

	/**
	 * Validates a ds:Signature element with the public key of the first certificate in its KeyInfo;
	 * throws when the signature or a reference does not verify.
	 */
	public void validate(Element signature) throws Exception {
		DOMValidateContext ctx = new DOMValidateContext(new X509KeySelector(), signature);
		XMLSignature sig = fac.unmarshalXMLSignature(ctx);
		if (!sig.validate(ctx))
			throw new XMLSignatureException("signature is not valid");
	}

	private static class X509KeySelector extends KeySelector {
		@Override
		public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context)
				throws KeySelectorException {
			if (keyInfo != null) {
				for (Object o : keyInfo.getContent()) {
					if (o instanceof X509Data) {
						for (Object c : (List<?>) ((X509Data) o).getContent()) {
							if (c instanceof X509Certificate) {
								Key k = ((X509Certificate) c).getPublicKey();
								return () -> k;
							}
						}
					}
				}
			}
			throw new KeySelectorException("no X509 certificate in the signature's KeyInfo");
		}
	}
}
