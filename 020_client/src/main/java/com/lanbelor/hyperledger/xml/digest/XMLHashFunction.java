package com.lanbelor.hyperledger.xml.digest;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The digest of an XML document as its enveloped XML signature (exclusive canonicalization, SHA-256, signed with the key, the
 * certificate in its KeyInfo) computes and signs it: Base64 of the SHA-256 of the canonical document. The signature is made on
 * a copy; the document is left as it is.
 */
public class XMLHashFunction {

	protected final PrivateKey privateKey;
	protected final X509Certificate cert;

	public XMLHashFunction(PrivateKey privateKey, X509Certificate cert) {
		this.privateKey = privateKey;
		this.cert = cert;
	}

	public String getHash(Document doc) throws Exception {
		return signedDigest(doc.getDocumentElement());
	}

	/** signs a copy of the element as a document of its own and gives the digest of its reference */
	protected String signedDigest(Element element) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document copy = dbf.newDocumentBuilder().newDocument();
		copy.appendChild(copy.importNode(element, true));

		XMLSignatureFactory f = XMLSignatureFactory.getInstance("DOM");
		Reference ref = f.newReference("", f.newDigestMethod(DigestMethod.SHA256, null),
				List.of(f.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null), f.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)),
				null, null);
		SignedInfo si = f.newSignedInfo(f.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
				f.newSignatureMethod("EC".equals(privateKey.getAlgorithm()) ? SignatureMethod.ECDSA_SHA256 : SignatureMethod.RSA_SHA256, null), List.of(ref));
		KeyInfoFactory kif = f.getKeyInfoFactory();
		KeyInfo ki = kif.newKeyInfo(List.of(kif.newX509Data(List.of(cert))));
		f.newXMLSignature(si, ki).sign(new DOMSignContext(privateKey, copy.getDocumentElement()));
		return Base64.getEncoder().encodeToString(ref.getDigestValue());
	}
}
