package com.lanbelor.security.soap.wsse11;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.callback.CallbackHandler;

import org.apache.wss4j.common.crypto.Crypto;
import org.apache.wss4j.common.crypto.Merlin;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.common.saml.SamlAssertionWrapper;
import org.apache.wss4j.dom.WSConstants;
import org.apache.wss4j.dom.WSDataRef;
import org.apache.wss4j.dom.engine.WSSecurityEngine;
import org.apache.wss4j.dom.engine.WSSecurityEngineResult;
import org.apache.wss4j.dom.handler.WSHandlerResult;
import org.apache.wss4j.dom.message.token.Timestamp;
import org.apache.wss4j.dom.util.WSSecurityUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and checks the WS-Security header of a SOAP document (WSS4J DOM). After a
 * verifySecurityHeader the SAML 2 assertions, timestamps, signed references and the signer
 * certificate of the header are at hand.
 */
public class WSSE11SoapSecurityValidator {

	private final Document doc;

	private List<SAMLAssertionDataStructure> saml2Assertions = new ArrayList<SAMLAssertionDataStructure>();

	private List<TimestampDataStructure> timestamps = new ArrayList<TimestampDataStructure>();

	private ArrayList<WSDataRef> signedUris = new ArrayList<WSDataRef>();

	private X509Certificate certificate = null;

	public WSSE11SoapSecurityValidator(Document doc) {
		this.doc = doc;
	}

	/** processes the Security header of the document with WSS4J; null when there is none */
	static WSHandlerResult process(Document doc, CallbackHandler callback, Crypto sigVerCrypto, Crypto decCrypto) throws WSSE11SoapException {
		try {
			return new WSSecurityEngine().processSecurityHeader(doc, null, callback, sigVerCrypto, decCrypto);
		} catch (WSSecurityException e) {
			throw new WSSE11SoapException("the WS-Security header is not valid (" + e.getErrorCode() + ") :" + e.getMessage(), e);
		}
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
		return result(process(doc, new FakeCallback(), sigVerCrypto, decCrypto));
	}

	/** with the trusted certificates and the decryption key; null when the document has no Security header */
	public static WSSE11SoapSecurityValidatorResultContainer validate(Document doc, X509Certificate[] trusted, PrivateKey decryptionKey)
			throws WSSE11SoapException {
		FakeCrypto sigVerCrypto = new FakeCrypto();
		sigVerCrypto.setX509Certificates(trusted);
		return result(process(doc, new FakeCallback(), sigVerCrypto, FakeCrypto.withKey(decryptionKey, trusted)));
	}

	private static WSSE11SoapSecurityValidatorResultContainer result(WSHandlerResult result) {
		return result == null ? null : new WSSE11SoapSecurityValidatorResultContainer(result);
	}

	/** the direct children of the Security header, none when there is no header */
	private List<Element> headerElements() throws WSSE11SoapException {
		List<Element> elements = new ArrayList<Element>();
		try {
			Element header = WSSecurityUtil.getSecurityHeader(doc, null);
			for (Node n = header == null ? null : header.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					elements.add((Element) n);
				}
			}
		} catch (WSSecurityException e) {
			throw new WSSE11SoapException("unable to read the WS-Security header :" + e.getMessage(), e);
		}
		return elements;
	}

	private static boolean is(Element e, String ns, String localName) {
		return ns.equals(e.getNamespaceURI()) && localName.equals(e.getLocalName());
	}

	/**
	 * Reads the assertions, timestamps and signature references of the Security header, checking
	 * nothing (no signature, no time).
	 */
	public void verifySecurityHeader() throws WSSE11SoapException {
		saml2Assertions = new ArrayList<SAMLAssertionDataStructure>();
		timestamps = new ArrayList<TimestampDataStructure>();
		signedUris = new ArrayList<WSDataRef>();
		try {
			for (Element e : headerElements()) {
				if (is(e, WSConstants.SAML2_NS, WSConstants.ASSERTION_LN)) {
					saml2Assertions.add(new SAMLAssertionDataStructure(new SamlAssertionWrapper(e).getSaml2()));
				} else if (is(e, WSConstants.WSU_NS, WSConstants.TIMESTAMP_TOKEN_LN)) {
					timestamps.add(new TimestampDataStructure(e));
				} else if (is(e, WSConstants.SIG_NS, WSConstants.SIG_LN)) {
					NodeList references = e.getElementsByTagNameNS(WSConstants.SIG_NS, "Reference");
					for (int i = 0; i < references.getLength(); i++) {
						WSDataRef ref = new WSDataRef();
						ref.setWsuId(((Element) references.item(i)).getAttributeNS(null, "URI"));
						signedUris.add(ref);
					}
				}
			}
		} catch (WSSecurityException e) {
			throw new WSSE11SoapException("unable to read an assertion of the WS-Security header :" + e.getMessage(), e);
		}
	}

	/**
	 * Checks the Security header with WSS4J: signatures against the certificates of the crypto,
	 * decryption, timestamps and assertions. A failure is thrown as a {@link WSSE11SoapException}
	 * whose cause is the {@link WSSecurityException}.
	 */
	@SuppressWarnings("unchecked")
	public void verifySecurityHeader(CallbackHandler callback, Crypto crypto) throws WSSE11SoapException {
		WSHandlerResult result = process(doc, callback, crypto, crypto);
		if (result == null) {
			throw new WSSE11SoapException("no WS-Security header found");
		}
		saml2Assertions = new ArrayList<SAMLAssertionDataStructure>();
		timestamps = new ArrayList<TimestampDataStructure>();
		signedUris = new ArrayList<WSDataRef>();
		certificate = null;
		for (WSSecurityEngineResult r : result.getResults()) {
			Object assertion = r.get(WSSecurityEngineResult.TAG_SAML_ASSERTION);
			if (assertion instanceof SamlAssertionWrapper && ((SamlAssertionWrapper) assertion).getSaml2() != null) {
				saml2Assertions.add(new SAMLAssertionDataStructure(((SamlAssertionWrapper) assertion).getSaml2()));
			}
			Object timestamp = r.get(WSSecurityEngineResult.TAG_TIMESTAMP);
			if (timestamp instanceof Timestamp) {
				timestamps.add(new TimestampDataStructure(((Timestamp) timestamp).getElement()));
			}
			if (Integer.valueOf(WSConstants.SIGN).equals(r.get(WSSecurityEngineResult.TAG_ACTION))) {
				signedUris.addAll((List<WSDataRef>) r.get(WSSecurityEngineResult.TAG_DATA_REF_URIS));
				X509Certificate[] certs = (X509Certificate[]) r.get(WSSecurityEngineResult.TAG_X509_CERTIFICATES);
				if (certificate == null && certs != null && certs.length > 0) {
					certificate = certs[0];
				}
			}
		}
	}

	/** the saml2:Assertion elements of the Security header, not checked in any way */
	public List<Element> getSAML2AssertionsBypassingHeaderValidation() throws WSSE11SoapException {
		List<Element> assertions = new ArrayList<Element>();
		for (Element e : headerElements()) {
			if (is(e, WSConstants.SAML2_NS, WSConstants.ASSERTION_LN)) {
				assertions.add(e);
			}
		}
		return assertions;
	}

	public List<SAMLAssertionDataStructure> getSAML2Assertions() {
		return saml2Assertions;
	}

	public List<TimestampDataStructure> getTimstamps() {
		return timestamps;
	}

	public ArrayList<WSDataRef> getSignedUris() {
		return signedUris;
	}

	/** the certificate of the first header signature made with a certificate, null if none */
	public X509Certificate getCertificate() {
		return certificate;
	}
}
