/*
 * Signs an outgoing request and forwards it to an endpoint picked from the request's forwardTo
 * query parameter, then installs the reply as the transaction's SOAP response. execute takes the
 * SAML assertion already held by the transaction and copies the request into a new DOM document.
 * It adds a timestamp there and signs it with the configured key store's certificate and key, then
 * builds a separate NHIN header document. The Timestamp and Signature elements from that header,
 * together with the assertion element, go to forwardSoapRequest. classLoaded resolves the
 * timestamp lifetime, key store and base endpoint once. Failures are logged and rethrown as
 * SException kinds chosen by the exception type.
 */
package com.lanbelor.susi.security.handler.nhin;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.security.soap.wsse11.SoapToDocument;
import com.lanbelor.security.soap.wsse11.WSSE11SoapException;
import com.lanbelor.security.soap.wsse11.WSSE11SoapSecurity;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.susi.soap.SoapRsp;

import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.List;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This is a SUSI Handler that adds a timestamp, signature, and original SAML Assertion to the SOAP header.
 * Post SOAP header processing, it creates a CQ SOAP header with Timestamp, Signature, and original SAML Assertion as Assertion[]
 * Finally, it forwards the SOAP request to the NHIN CQ endpoint.
 */
public class NHINSecurityHandler extends SusiHandlerExecutionCallBack<SusiSoapSecurityTransactionInstance> {

	/**
	 * Timestamp lifetime in seconds, 600 when the attribute is absent; used both when adding the
	 * timestamp and when building the NHIN header.
	 */
	private int            timeStampValue;
	/**
	 * Supplies the alias certificate and private key for both the timestamp signature and the NHIN
	 * header.
	 */
	private KeyStoreCfg    ks;
	/**
	 * Base endpoint that is combined with the forwardTo query value for each request.
	 */
	private WSE            forwardToWse; 

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		this.timeStampValue = handler().getAttrValInt("timeStampValueInSeconds", 600);
		this.ks = (KeyStoreCfg) handler().filter().resource("cqKeyStore", true);
		this.forwardToWse = handler().filter().wsEndoint("forwardToWse");
	}

	@Override
	public HandlerTerminationCondition execute(SusiSoapSecurityTransactionInstance trans)
			throws SException {

		try {

			// Obtain the WrappedSAMLAssertion already parsed from SOAP Security Header
			SAMLAssertionContainer assertionContainer = trans.assertionContainer(true);
			// Takes the single assertion from the container; its assertion element is read from
			// the container again when the forwarded elements are assembled.
			WrappedSAMLAssertion singleAssertion = assertionContainer.singleAssertion();
			trans.stl().debug("Extracted single assertion from SAMLAssertionContainer");
			// Throws when the request has no forwardTo parameter, so nothing is signed or
			// forwarded without a target.
			NameValuePair forwardToOptional = getForwardToQueryParam(trans);
			WSEWrapped wseWrapped = new WSEWrapped(forwardToWse, forwardToOptional.getValue());
			trans.stl().info("ForwardTo property set: " + wseWrapped.url());
			
			// Cached in the transaction under the key ForwardToWse as well as being passed to
			// forwardSoapRequest below.
			trans.data().storeCachedObject("ForwardToWse", wseWrapped);

			Document env = null;
			try {
				// An identity transform into an empty DOMResult copies the SOAP part into a new
				// Document, so the header edits below act on env and not on the request message.
				Source src = trans.data().soapRqMessage().getSOAPPart().getContent();
				TransformerFactory tf = TransformerFactory.newInstance();
				Transformer transformer = tf.newTransformer();
				DOMResult result = new DOMResult();
				transformer.transform(src, result);

				env = (Document) result.getNode();
			} catch (TransformerException | SOAPException e) {
				// Transform and SOAP access failures become UnableToSerializeXMLElementToDocument;
				// the original exception is not attached as the cause.
				throw new SException(SExceptionInfoSoap.UnableToSerializeXMLElementToDocument,
						e.getMessage(), trans.location());
			}

			// Create new instance of WSSE11SoapSecurity to create Timestamp, Signature etc. 
			WSSE11SoapSecurity soapSecurity = new WSSE11SoapSecurity(env);

			// Adding Timestamp to SOAP Security Header

			trans.stl().info("Creating NHIN Timestamp");
			// soapSecurity was built on env, so the timestamp is written into env.
			this.addTimestampValue (trans, soapSecurity);
			SoapToDocument soapToDocument = new SoapToDocument();
			// env with its timestamp is turned into a SOAPMessage, and the signature is applied to
			// that message's owner document.
			SOAPMessage soapWithTs = soapToDocument.toSoap(env);
			trans.stl().debug("Timestamp successfully added to SOAP Security Header");


			trans.stl().debug("Now signing the Timestamp");
			// Signs the element named Timestamp in the wsu utility namespace, using the assertion
			// and the key store alias certificate and key.
			soapSecurity.signSoapNHIN(soapWithTs.getSOAPPart().getEnvelope().getOwnerDocument(), singleAssertion.assertion(), 
					ks.keyStoreAliasCertificate(), ks.keyStoreAliasKey(), "Timestamp", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");
			trans.stl().debug("Timestamp successfully signed");
			 //Add NHIN Cross Query SOAP header
			trans.data().forceRspSaveChanges(true);
			Document soapEnv = soapSecurity.createNHIN2011SoapHeader(singleAssertion.assertion(), ks.keyStoreAliasCertificate(), ks.keyStoreAliasKey(), this.timeStampValue);

			// Forward SOAP Request to NHIN CQ Client
			SOAPMessage CQSoap = soapToDocument.toSoap(soapEnv);

			trans.stl().debug("Extracting Timestamp and Signature from new CQ SOAP Message");
			// Only the first Timestamp and the first Signature in the header are taken; item(0)
			// yields null when none exists.
			Element timestampEl = (Element) CQSoap.getSOAPHeader().getElementsByTagNameNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", "Timestamp").item(0);
			Element signatureEl = (Element) CQSoap.getSOAPHeader().getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature").item(0);

			trans.stl().debug("Setting Assertion[] with Timestamp, SAML, and Signature to forwardSoapRequest");
			// Elements are passed in the order timestamp, SAML assertion, signature.
			Element[] assertions = {timestampEl, assertionContainer.singleAssertion().assertionElement(), signatureEl};
			SoapRsp rsp = trans.forwardSoapRequest(wseWrapped, assertions);

			trans.stl().debug("Soap response from forwardSoapRequest is MTOM :" + rsp.isMutlipart());
			// A non-multipart reply is built from its body root alone; a multipart reply also
			// carries its attachments.
			if (!rsp.isMutlipart())
				trans.data().createSetSoapRsp(trans.data().soapBodyRootElemRsp(rsp.soap()), trans.stl());
			else {
				trans.data().createSetSoapRsp(trans.data().soapBodyRootElemRsp(rsp.soap()), trans.stl(),
						trans.data().soapAttachements(rsp.soap(), trans.stl()));
			}
		} catch (SOAPException e) {
			
			trans.stl().error(e.getMessage(), e);
			throw new SException(SExceptionInfoSoap.SoapProcessingFailed, e.getMessage(), trans.location(), e);
		} catch (WSSE11SoapException | WSSecurityException e) {
			
			trans.stl().error(e.getMessage(), e);
			throw new SException(SExceptionInfoWSSE.GenericProcessingException, e.getMessage(), trans.location(), e);
		} catch (SException e) {
			
			trans.stl().error(e.getMessage(), e);
			throw e;
		} catch (Exception e) {
			
			trans.stl().error(e.getMessage(), e);
			throw new SException(SExceptionInfoSoap.SoapProcessingFailed, e.getMessage(), trans.location(), e);
		} finally {
			trans.stl().stopActPart();
		}
		return HandlerTerminationCondition.CONTINUE;
	}

	/**
	 * Rebuilds the full URL from request URL, "?" and query string; a null query string
	 * concatenates as "null", which holds no forwardTo pair and so ends in NoForardToWsePropFound.
	 */
	private static NameValuePair getForwardToQueryParam(SusiSoapSecurityTransactionInstance trans) throws SException {
		trans.stl().trace("Handling forwardTo URL");
		List<NameValuePair> qparam = null;
		String url = trans.data().httpRqContent().getRequestURL() + "?" + trans.data().httpRqContent().getQueryString();

		trans.stl().info("Extracting forwardTo queryParam from: " + url);
		try {
			// Query values are decoded with the platform default charset.
			qparam = URLEncodedUtils.parse(new URI(url), Charset.defaultCharset());
		} catch (URISyntaxException e) {
			throw new SException(SExceptionInfoSoap.HttpProcessingFailed, e.getMessage(), trans.location());
		}
		// Only the first forwardTo pair is used, so "?forwardTo=a&forwardTo=b" resolves to "a".
		return qparam.stream().filter(nvp -> nvp.getName().equals("forwardTo")).findFirst().orElseThrow(()->new SException(SExceptionInfoSoap.NoForardToWsePropFound,trans.location()));
	}
	
	private void addTimestampValue(SusiSoapSecurityTransactionInstance trans, WSSE11SoapSecurity soapSecurity) throws SException {

		trans.stl().debug("Adding Timestamp of value: " + this.timeStampValue + " seconds");
		try {
			// A WSSE11SoapException becomes GenericProcessingException, the same mapping execute
			// applies to other WS-Security failures.
			soapSecurity.addTimestamp(timeStampValue);
		} catch (WSSE11SoapException e) {
			trans.stl().error(e.getMessage(), e);
			throw new SException(SExceptionInfoWSSE.GenericProcessingException, e.getMessage(), trans.location(), e);
		}

	}

}
