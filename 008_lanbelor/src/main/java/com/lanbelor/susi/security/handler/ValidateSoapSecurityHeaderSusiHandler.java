/*
 * Converts the incoming SOAP request to a DOM document, validates its WS-Security header against
 * the configured trust material, and caches the validation result in the transaction under
 * STORE_KEY_SOAP_SECURITY_VALIDATION_RESULT_CONTAINER. classLoaded resolves the trust store,
 * optional key store and crypto flag once into fields, and execute reads them for each
 * transaction. The flag picks one of two validator calls: a whole-KeyStore call, or one that takes
 * a trusted-certificate array and a private key. Any failure during conversion or validation
 * reaches the caller as an SException of kind WSSE_InvalidSecurity.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.security.soap.wsse11.SoapToDocument;
import com.lanbelor.security.soap.wsse11.WSSE11SoapSecurityValidator;
import com.lanbelor.security.soap.wsse11.WSSE11SoapSecurityValidatorResultContainer;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandlerImpl;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.contents.STLXmlDocContent;

import jakarta.xml.soap.SOAPMessage;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.w3c.dom.Document;

public class ValidateSoapSecurityHeaderSusiHandler extends SOAPExecutionHandler<SusiSoapTransactionInstance> {

	/**
	 * Storekey for the {@link WSSE11SoapSecurityValidatorResultContainer} after validation
	 */
	public static final String STORE_KEY_SOAP_SECURITY_VALIDATION_RESULT_CONTAINER = "SOAP_SECURITY_VALIDATION_RESULT_CONTAINER";


	/**
	 * Trust store lookup; classLoaded refuses to finish when this resolves to null, so execute can
	 * dereference trustStoreCfg without a check.
	 */
	private static COBCfg<TrustStoreCfg> COB_CFG_TRUST_STORE = new COBCfg<>(new COBIteratorFilterClass(TrustStoreCfg.class),SusiHandlerImpl.class, COBCfgValueBase.COBCfgValueResolver.COB_AND_CHILD_AND_PARENT,TrustStoreCfg.class,null,true,"TrustStore for trusting the certificate of the signature");
	/**
	 * Optional decryption key store; when it resolves to null, validation runs with null
	 * decryption material.
	 */
	private static COBCfg<KeyStoreCfg>	COB_CFG_KEY_STORE	= new COBCfg<>(new COBIteratorFilterClass(KeyStoreCfg.class),SusiHandlerImpl.class, COBCfgValueBase.COBCfgValueResolver.COB_AND_CHILD_AND_PARENT,KeyStoreCfg.class,null,false,"KeyStore for decrypting");

	/**
	 * Chooses which validate overload execute calls; it defaults to false, the certificate-array
	 * path.
	 */
	private static AttrCfgBool COB_CFG_USE_STANDARD_CRYPTO = new AttrCfgBool("useStandardCrypto", SusiHandlerImpl.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "If the standard crypto (merlin) should be used");


	protected TrustStoreCfg				trustStoreCfg;
	protected KeyStoreCfg				keyStoreCfg;
	protected boolean					useStandardCrypto	= false;
	

	@Override
	public void classLoaded() throws CodeSystemException {
		// Configuration is resolved here, once per class load, rather than again for every
		// transaction.
		super.classLoaded();
		trustStoreCfg = COB_CFG_TRUST_STORE.value(handler());
		// A missing trust store fails the load itself instead of failing each request later.
		if (trustStoreCfg == null) {
			throw new CodeSystemException("No TrustStore configured!");
		}
		// May stay null; execute checks it before taking the key store and key.
		keyStoreCfg = COB_CFG_KEY_STORE.value(handler());
		useStandardCrypto = COB_CFG_USE_STANDARD_CRYPTO.value(handler());
	}
	
	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {
		STL log = trans.stl();
		try {	
			// convert soap message to DOM:
			log.startPart(this.getClass(), "SOAPRequestMessage to DOM");
			Document documentRq = null;
			try {
				SOAPMessage rq = trans.data().soapRqMessage();
				SoapToDocument sDoc = new SoapToDocument();
				documentRq = sDoc.toDocument(rq);
				// The debug check skips building the XML log content when debug logging is off.
				if (log.shouldLogDebug()) {
					log.addContent(STLLevel.DEBUG, new STLXmlDocContent(documentRq, "SOAPRequestMessage as DOM"));
				}
			} finally {
				// Closing the log part in finally keeps start and stop paired even if the DOM
				// conversion throws.
				log.stopActPart();
			}

			log.startPart(this.getClass(), "Perform Soap-Security-Header-Validation");
			try {
				// has keystore:
				KeyStore keyStoreDecryption=null;
				PrivateKey privateKeyDecryption=null;
				// Without a key store both locals stay null and are passed on as null to whichever
				// validator runs.
				if (keyStoreCfg!=null) {
					log.info("keyStoreDecryption: available");			
					keyStoreDecryption = keyStoreCfg.keyStore();
					privateKeyDecryption = keyStoreCfg.keyStoreAliasKey();
				}else {
					log.info("keyStoreDecryption: not available");
				}
				
				WSSE11SoapSecurityValidatorResultContainer resultValidation = null;
				// perform validation:
				log.info("useStandardCrypto: "+useStandardCrypto);
				if (useStandardCrypto) {
					// The standard path hands over the whole trust KeyStore and decryption
					// KeyStore; the extracted private key is not used here.
					resultValidation = WSSE11SoapSecurityValidator.validate(documentRq, trustStoreCfg.trustStore(), keyStoreDecryption);
				} else {
					// Copies the trusted certificate collection into an array; an empty collection
					// gives an empty array rather than null.
					X509Certificate[] trustedCertificates = trustStoreCfg.trustedCertificates().toArray(new X509Certificate[0]);
			
					
					if (log.shouldLogDebug()) {
						Arrays.stream(trustedCertificates).forEach(x->{
							log.debug("Adding as trusted cert "+x.getSubjectDN()+" with serial "+x.getSerialNumber());
						});
					}
					
					resultValidation = WSSE11SoapSecurityValidator.validate(documentRq, trustedCertificates, privateKeyDecryption);
				}
				
				
				// A null result is treated as a failure; this exception is caught below and
				// rewrapped as WSSE_InvalidSecurity.
				if (resultValidation==null) throw new Exception("There is no result of the Soap-Security-Header-Validation!");
				
				// all ok, store result in container:
				trans.data().storeCachedObject(STORE_KEY_SOAP_SECURITY_VALIDATION_RESULT_CONTAINER, resultValidation);
			} finally {
				log.stopActPart();
			}

		} catch (Exception e) {
			// Every exception from either log part, including the missing-result case, is wrapped
			// here with the transaction location and the original cause.
			throw new SException(SExceptionInfoWSSE.WSSE_InvalidSecurity, trans.location(), e);
		}
		// Reached only after the result has been stored, so later handlers can rely on the cached
		// container.
		return HandlerTerminationCondition.CONTINUE;
	}

}
