/*
 * Signs XML audit documents with an enveloped XML digital signature and checks such signatures.
 * afterInitCS must run first: it reads the signatureMethod attribute and loads the private key and
 * X.509 certificate under the alias of the KeyStoreCfg found in the configuration. signAudit then
 * passes these through the getters into XMLDigitalSignature. validateAudit accepts only an
 * XML-DSig Signature element and passes it to the same library. Each operation wraps failures in
 * an SExceptionInfoA2R2 code and logs success at debug level.
 */
package com.lanbelor.susi.tcpe.client;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.info.SExceptionInfoA2R2;
import com.lanbelor.security.signature.xml.XMLDigitalSignature;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.translog.log.msg.STL;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AuditSigner extends SusiResourceImpl {

	private static final long	serialVersionUID	= 5748292438271895265L;
	private String signatureMethod;
	private PrivateKey signingKey;
	private KeyStore keystore;
	private X509Certificate signingCertificate;
	
	public AuditSigner() {}

	/**
	 * Loads the signing key and certificate once at init; a missing alias or password is reported
	 * as a keystore error.
	 */
	@Override
	public void afterInitCS() throws CodeSystemException {
		this.signatureMethod = this.getAttrVal("signatureMethod");
		
		KeyStoreCfg ks = (KeyStoreCfg)this.filter().findObject(new COBIteratorFilterClass(KeyStoreCfg.class), true, true);
		this.keystore = ks.keyStore();
		try {
			// Key and certificate come from the same alias, so the certificate embedded in the
			// signature belongs to the signing key. A null password makes toCharArray throw
			// NullPointerException, which the catch reports as the same configuration error.
			this.signingKey = (PrivateKey) this.keystore.getKey(ks.keyStoreAlias(), ks.keyStorePwd().toCharArray());
			this.signingCertificate = (X509Certificate) this.keystore.getCertificate(ks.keyStoreAlias());
			// KeyStore returns null rather than throwing when the alias has no key or certificate
			// entry, so this check turns a wrong alias into the same error.
			if (this.signingKey == null || this.signingCertificate == null) {
				throw new CodeSystemException("Unable to load the keystore. Are all the parameters set (alias, password)?");
			}
		} catch (NullPointerException | UnrecoverableKeyException | KeyStoreException
				| NoSuchAlgorithmException e) {
			throw new CodeSystemException("Unable to load the keystore. Are all the parameters set (alias, password)?");
		}

	}

	public Document signAudit(Document audit, STL stl) throws InternalExternalException {
		
		try {
			XMLDigitalSignature dsg = new XMLDigitalSignature();
			Document doc = dsg.envelopedSignature(new X509Certificate[] {
                    getSigningCertificate()	}, getSigningKey(), audit, getSignatureMethod());
			doc.normalizeDocument();
			stl.debug("Audit signed successfully");
			return doc;
		}
		catch (Exception e) {
			// Every exception from signing or normalising, checked or unchecked, is reported as
			// CN_SIGN_AUDIT with the class and method name as location.
			throw SExceptionInfoA2R2.CN_SIGN_AUDIT.exception(this.getClass().getSimpleName() + ".signAudit", e);
		}
	}
	
	public void validateAudit(Element signature, STL stl) throws InternalExternalException {
		
		XMLDigitalSignature dsg = new XMLDigitalSignature();

		// A wrong element fails with the same SIGNATURE_NOT_VALID code as a failed cryptographic
		// check, but without a cause attached.
		if(!(signature.getLocalName().equals("Signature") && 
				signature.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#"))) {
			throw SExceptionInfoA2R2.SIGNATURE_NOT_VALID.exception(this.getClass().getSimpleName() + ".validateAudit");
		}
		
		try {
			dsg.validate(signature);
			stl.debug("Signature is valid");
		}
		catch (Exception e) {
			throw SExceptionInfoA2R2.SIGNATURE_NOT_VALID.exception(this.getClass().getSimpleName() + ".validateAudit", e);
		}
	}

	public KeyStore getKeyStore() {
		return keystore;
	}
	public String getSignatureMethod() {
		return signatureMethod;
	}
	public PrivateKey getSigningKey() {
		return signingKey;
	}
	public X509Certificate getSigningCertificate() {
		return signingCertificate;
	}
	
}
