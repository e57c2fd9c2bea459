package com.lanbelor.security.soap.wsse11;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.apache.wss4j.common.WSEncryptionPart;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.dom.WSConstants;
import org.apache.wss4j.dom.message.WSSecHeader;
import org.apache.wss4j.dom.message.WSSecSignature;
import org.apache.wss4j.dom.message.WSSecTimestamp;
import org.opensaml.core.xml.io.MarshallingException;
import org.opensaml.core.xml.util.XMLObjectSupport;
import org.opensaml.saml.saml2.core.Assertion;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Writes the WS-Security 1.1 header of a SOAP document (WSS4J DOM): timestamps, SAML 2 assertions
 * and the NHIN / Carequality signature, whose KeyInfo refers to the holder-of-key assertion. The
 * document is changed in place.
 */
public class WSSE11SoapSecurity {

	private final Document doc;

	private final WSSecHeader securityHeader;

	/** finds, or adds, the wsse:Security header of the document */
	public WSSE11SoapSecurity(Document doc) throws WSSE11SoapException {
		if (doc == null) {
			throw new WSSE11SoapException("no SOAP document");
		}
		this.doc = doc;
		this.securityHeader = securityHeader(doc);
	}

	private static WSSecHeader securityHeader(Document doc) throws WSSE11SoapException {
		try {
			WSSecHeader header = new WSSecHeader(doc);
			header.insertSecurityHeader();
			return header;
		} catch (WSSecurityException | RuntimeException e) {
			throw new WSSE11SoapException("unable to find or add the wsse:Security header :" + e.getMessage(), e);
		}
	}

	/** puts a wsu:Timestamp expiring after ttlSeconds at the top of the Security header */
	public Document addTimestamp(int ttlSeconds) throws WSSE11SoapException {
		WSSecTimestamp timestamp = new WSSecTimestamp(securityHeader);
		timestamp.setTimeToLive(ttlSeconds);
		timestamp.build();
		return doc;
	}

	/** appends a copy of the assertion to the Security header */
	public void addSAML2Assertion(Assertion assertion) throws WSSE11SoapException {
		try {
			Element element = assertion.getDOM() != null ? assertion.getDOM() : XMLObjectSupport.marshall(assertion);
			securityHeader.getSecurityHeaderElement().appendChild(doc.importNode(element, true));
		} catch (MarshallingException e) {
			throw new WSSE11SoapException("unable to marshall assertion :" + assertion.getID() + " - " + e.getMessage(), e);
		}
	}

	/**
	 * Signs the elements localName/ns of the document (for NHIN the wsu:Timestamp) with the key and
	 * puts the signature first in the document's Security header; its KeyInfo refers to the
	 * assertion by its ID (SAML 2 key identifier). The signature names no inclusive namespace
	 * prefixes, so the signed elements may be copied into another envelope.
	 */
	public Document signSoapNHIN(Document document, Assertion assertion, X509Certificate certificate, PrivateKey key, String localName,
			String ns) throws WSSE11SoapException, WSSecurityException {
		WSSecSignature signature = new WSSecSignature(securityHeader(document));
		signature.setKeyIdentifierType(WSConstants.CUSTOM_KEY_IDENTIFIER);
		signature.setCustomTokenValueType(WSConstants.WSS_SAML2_KI_VALUE_TYPE);
		signature.setCustomTokenId(assertion.getID());
		signature.setSignatureAlgorithm("EC".equals(key.getAlgorithm()) ? WSConstants.ECDSA_SHA256 : WSConstants.RSA_SHA256);
		signature.setDigestAlgo(WSConstants.SHA256);
		signature.setAddInclusivePrefixes(false);
		signature.getParts().add(new WSEncryptionPart(localName, ns, ""));
		signature.prepare(FakeCrypto.withKey(key, certificate));
		signature.computeSignature(signature.addReferencesToSign(signature.getParts()), true, null);
		return document;
	}

	/**
	 * The NHIN 2011 header of this document: the assertion, a wsu:Timestamp (unless there is one)
	 * and the signature of the timestamp made with {@link #signSoapNHIN}.
	 */
	public Document createNHIN2011SoapHeader(Assertion assertion, X509Certificate certificate, PrivateKey key, int ttlSeconds)
			throws WSSE11SoapException, WSSecurityException {
		Element header = securityHeader.getSecurityHeaderElement();
		if (header.getElementsByTagNameNS(WSConstants.WSU_NS, WSConstants.TIMESTAMP_TOKEN_LN).getLength() == 0) {
			addTimestamp(ttlSeconds);
		}
		boolean present = false;
		NodeList assertions = header.getElementsByTagNameNS(WSConstants.SAML2_NS, WSConstants.ASSERTION_LN);
		for (int i = 0; i < assertions.getLength(); i++) {
			present |= assertion.getID().equals(((Element) assertions.item(i)).getAttributeNS(null, "ID"));
		}
		if (!present) {
			addSAML2Assertion(assertion);
		}
		return signSoapNHIN(doc, assertion, certificate, key, WSConstants.TIMESTAMP_TOKEN_LN, WSConstants.WSU_NS);
	}
}
