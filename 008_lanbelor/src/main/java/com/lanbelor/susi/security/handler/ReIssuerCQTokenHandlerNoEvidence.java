/*
 * Re-issues a SOAP request under a new CQ SAML assertion and forwards it to a URL taken from the
 * request's query string. `execute` reads the caller's assertion and applies configured attribute
 * overrides through `extractAndOverrideAssertionAttributeValues`. It then has
 * `CQ_TokenIssuerNoEvidence` issue a new assertion and swaps out the old WS-Security header in a
 * DOM copy of the envelope. It adds a timestamp, moves the WS-Addressing headers with
 * `pushDownAddressingToEachElement`, signs the result and rebuilds it as a SOAP 1.2 message with
 * `toSoap`. The reply from the forward target becomes the transaction's SOAP response.
 * `classLoaded` must run first, because it fills the keystore, endpoint and override fields that
 * `execute` reads.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.saml.assertion.builders.GeneralSAMLException;
import com.lanbelor.saml.utils.AttributeValueInfo;
import com.lanbelor.saml.utils.AttributeValueInfoOverrider;
import com.lanbelor.security.soap.wsse11.WSSE11SoapException;
import com.lanbelor.security.soap.wsse11.WSSE11SoapSecurity;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.handler.nhin.utils.CQ_TokenIssuerNoEvidence;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoapUtil;
import com.lanbelor.translog.soap.contents.STLSoapSerializedContent;
import com.lanbelor.translog.soap.contents.STLXmlDocContent;
import com.lanbelor.translog.soap.contents.STLXmlElemContent;

import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.MimeHeader;
import jakarta.xml.soap.MimeHeaders;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.opensaml.saml.saml2.core.Assertion;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Handler run on a security transaction; `classLoaded` is expected to run before any `execute`
 * call, since `execute` depends on `ks` and `forwardToWse`.
 */
public class ReIssuerCQTokenHandlerNoEvidence extends SOAPExecutionHandler<SusiSoapSecurityTransactionInstance> {
	/**
	 * Read from the handler attribute of the same name in `classLoaded`.
	 */
	private boolean useToDocAndToSoap = false;
	/**
	 * Passed to `soapSecurity.addTimestamp`; `classLoaded` replaces this initial 600 with the
	 * `timeStampValue` handler attribute, which also defaults to 600.
	 */
	private int timeStampValue = 600;
	private String policy;
	private String bppcid;
	private String patIdCfg = null;
	/**
	 * Configured base endpoint; `execute` combines it with the `forward` query parameter value in
	 * a `WSEWrapped`.
	 */
	private WSE forwardToWse;
	/**
	 * Keystore whose alias certificate and key are used both to issue the CQ assertion and to sign
	 * the outgoing envelope.
	 */
	private KeyStoreCfg ks;

	/**
	 * Override values for each assertion attribute; each stays null unless the matching code item
	 * exists in `samlOverrideMap`.
	 */
	protected String overrideAssertionSubject;
	protected String overrideAssertionXspaSubject;
	protected String overrideAssertionRole;
	protected String overrideAssertionOrganization;
	protected String overrideAssertionOrganizationId;
	protected String overrideAssertionPurposeOfUse;
	protected String overrideAssertionXcaHomeCommunityId;

	/**
	 * Type names for each override, passed as the last argument to
	 * `AttributeValueInfoOverrider.override` for the matching attribute.
	 */
	protected String overrideAssertionSubjectTypeName;
	protected String overrideAssertionXspaSubjectTypeName;
	protected String overrideAssertionRoleTypeName;
	protected String overrideAssertionOrganizationTypeName;
	protected String overrideAssertionOrganizationIdTypeName;
	protected String overrideAssertionPurposeOfUseTypeName;
	protected String overrideAssertionXcaHomeCommunityIdTypeName;

	/**
	 * Regex arrays for each override, read from the `value` attribute of the code item and passed
	 * through unchanged to the overrider.
	 */
	protected String[] overrideAssertionSubjectMatchingRegex;
	protected String[] overrideAssertionXspaSubjectMatchingRegex;
	protected String[] overrideAssertionRoleMatchingRegex;
	protected String[] overrideAssertionOrganizationMatchingRegex;
	protected String[] overrideAssertionOrganizationIdMatchingRegex;
	protected String[] overrideAssertionPurposeOfUseMatchingRegex;
	protected String[] overrideAssertionXcaHomeCommunityIdMatchingRegex;

	/**
	 * Each flag starts as true and keeps that value when `samlOverrideMap` or its code item is
	 * missing.
	 */
	protected boolean overrideAssertionSubjectOnlyIfExists = true;
	protected boolean overrideAssertionXspaSubjectOnlyIfExists = true;
	protected boolean overrideAssertionRoleOnlyIfExists = true;
	protected boolean overrideAssertionOrganizationOnlyIfExists = true;
	protected boolean overrideAssertionOrganizationIdOnlyIfExists = true;
	protected boolean overrideAssertionPurposeOfUseOnlyIfExists = true;
	protected boolean overrideAssertionXcaHomeCommunityIdOnlyIfExists = true;

	/**
	 * Keys of the map built by `extractAndOverrideAssertionAttributeValues`; `execute` reads the
	 * map with the same literal strings, so renaming a constant breaks that lookup.
	 */
	private static final String assertionSubject = "SUBJECT";
	private static final String assertionXspaSubject = "XSPA_SUBJECT";
	private static final String assertionRole = "ROLE";
	private static final String assertionOrganization = "ORG";
	private static final String assertionOrganizationId = "ORG_ID";
	private static final String assertionPurposeOfUse = "POU";
	private static final String assertionXcaHomeCommunityId = "XCA_HOME_ID";

	/**
	 * Attribute name of the prefixed namespace declaration that `pushDownAddressingToEachElement`
	 * looks for and removes from the Envelope or Header.
	 */
	private static final String ADDR_NS = "xmlns:addressing";
	/**
	 * WS-Addressing namespace URI that `add_to_addressing` searches in and uses for the elements
	 * it recreates.
	 */
	private static final String ADDR_URI = "http://www.w3.org/2005/08/addressing";
	/**
	 * Reads the handler attributes (useToDocAndToSoap, timeStampValue, policy, bppcid),
	 * the forwardToWse endpoint, the cqKeyStore resource and the optional
	 * samlOverrideMap resource holding the SAML attribute overrides.
	 * @throws CodeSystemException
	 */
	@Override
	public void classLoaded() throws CodeSystemException{
		super.classLoaded();
		this.useToDocAndToSoap = handler().getAttrValBool("useToDocAndToSoap");
		this.timeStampValue = handler().getAttrValInt("timeStampValue", 600);
		this.policy = handler().getAttrVal("policy");
		this.bppcid = handler().getAttrVal("bppcid");
		this.forwardToWse = handler().filter().wsEndoint("forwardToWse");
		// The keystore lookup passes `true` and the override map lookup passes `false`; the
		// override map is optional, and when it is absent every override field keeps its initial
		// value.
		this.ks = (KeyStoreCfg)handler().filter().resource("cqKeyStore",true);

		SusiResource samlMap = handler().filter().resource("samlOverrideMap",false);
		if (samlMap != null) {
			// Plain override values come from `getValue()`, while the regex arrays below use
			// `getAttrValStrgA("value")` and the flags use `getAttrValBool("value")`.
			CodeItem overrideAssertionSubjectCI = samlMap.getCI("overrideAssertionSubject");
			if (overrideAssertionSubjectCI != null) {
				this.overrideAssertionSubject = overrideAssertionSubjectCI.getValue();
			}
			
			CodeItem overrideAssertionXspaSubjectCI = samlMap.getCI("overrideAssertionXspaSubject");
			if (overrideAssertionXspaSubjectCI != null) {
				this.overrideAssertionXspaSubject = overrideAssertionXspaSubjectCI.getValue();
			}
			

			CodeItem overrideAssertionRoleCI = samlMap.getCI("overrideAssertionRole");
			if (overrideAssertionRoleCI != null) {
				this.overrideAssertionRole = overrideAssertionRoleCI.getValue();
			}
			
			CodeItem overrideAssertionOrganizationCI = samlMap.getCI("overrideAssertionOrganization");
			if (overrideAssertionOrganizationCI != null) {
				this.overrideAssertionOrganization = overrideAssertionOrganizationCI.getValue();
			}
			
			CodeItem overrideAssertionOrganizationIdCI = samlMap.getCI("overrideAssertionOrganizationId");
			if (overrideAssertionOrganizationIdCI != null) {
				this.overrideAssertionOrganizationId = overrideAssertionOrganizationIdCI.getValue();
			}
			
			CodeItem overrideAssertionPurposeOfUseCI = samlMap.getCI("overrideAssertionPurposeOfUse");
			if (overrideAssertionPurposeOfUseCI != null) {
				this.overrideAssertionPurposeOfUse = overrideAssertionPurposeOfUseCI.getValue();
			}
			
			CodeItem overrideAssertionXcaHomeCommunityIdCI = samlMap.getCI("overrideAssertionXcaHomeCommunityId");
			if (overrideAssertionXcaHomeCommunityIdCI != null) {
				this.overrideAssertionXcaHomeCommunityId = overrideAssertionXcaHomeCommunityIdCI.getValue();
			}
			

			CodeItem overrideAssertionSubjectTypeNameCI = samlMap.getCI("overrideAssertionSubjectTypeName");
			if (overrideAssertionSubjectTypeNameCI != null) {
				this.overrideAssertionSubjectTypeName = overrideAssertionSubjectTypeNameCI.getValue();
			}
			
			CodeItem overrideAssertionXspaSubjectTypeNameCI = samlMap.getCI("overrideAssertionXspaSubjectTypeName");
			if (overrideAssertionXspaSubjectTypeNameCI != null) {
				this.overrideAssertionXspaSubjectTypeName = overrideAssertionXspaSubjectTypeNameCI.getValue();
			}
			
			CodeItem overrideAssertionRoleTypeNameCI = samlMap.getCI("overrideAssertionRoleTypeName");
			if (overrideAssertionRoleTypeNameCI != null) {
				this.overrideAssertionRoleTypeName = overrideAssertionRoleTypeNameCI.getValue();
			}
			
			CodeItem overrideAssertionOrganizationTypeNameCI = samlMap.getCI("overrideAssertionOrganizationTypeName");
			if (overrideAssertionOrganizationTypeNameCI != null) {
				this.overrideAssertionOrganizationTypeName = overrideAssertionOrganizationTypeNameCI.getValue();
			}
			
			CodeItem overrideAssertionOrganizationIdTypeNameCI = samlMap.getCI("overrideAssertionOrganizationIdTypeName");
			if (overrideAssertionOrganizationIdTypeNameCI != null) {
				this.overrideAssertionOrganizationIdTypeName = overrideAssertionOrganizationIdTypeNameCI.getValue();
			}
			
			CodeItem overrideAssertionPurposeOfUseTypeNameCI = samlMap.getCI("overrideAssertionPurposeOfUseTypeName");
			if (overrideAssertionPurposeOfUseTypeNameCI != null) {
				this.overrideAssertionPurposeOfUseTypeName = overrideAssertionPurposeOfUseTypeNameCI.getValue();
			}
			
			CodeItem overrideAssertionXcaHomeCommunityIdTypeNameCI = samlMap.getCI("overrideAssertionXcaHomeCommunityIdTypeName");
			if (overrideAssertionXcaHomeCommunityIdTypeNameCI != null) {
				this.overrideAssertionXcaHomeCommunityIdTypeName = overrideAssertionXcaHomeCommunityIdTypeNameCI.getValue();
			}
			

			CodeItem overrideAssertionSubjectMatchingRegexCI = samlMap.getCI("overrideAssertionSubjectMatchingRegex");
			if (overrideAssertionSubjectMatchingRegexCI != null) {
				this.overrideAssertionSubjectMatchingRegex = overrideAssertionSubjectMatchingRegexCI.getAttrValStrgA("value");
			}
			
			CodeItem overrideAssertionXspaSubjectMatchingRegexCI = samlMap.getCI("overrideAssertionXspaSubjectMatchingRegex");
			if (overrideAssertionXspaSubjectMatchingRegexCI != null) {
				this.overrideAssertionXspaSubjectMatchingRegex = overrideAssertionXspaSubjectMatchingRegexCI.getAttrValStrgA("value");
			}
			
			CodeItem overrideAssertionRoleMatchingRegexCI = samlMap.getCI("overrideAssertionRoleMatchingRegex");
			if (overrideAssertionRoleMatchingRegexCI != null) {
				this.overrideAssertionRoleMatchingRegex = overrideAssertionRoleMatchingRegexCI.getAttrValStrgA("value");
			}
			
			CodeItem overrideAssertionOrganizationMatchingRegexCI = samlMap.getCI("overrideAssertionOrganizationMatchingRegex");
			if (overrideAssertionOrganizationMatchingRegexCI != null) {
				this.overrideAssertionOrganizationMatchingRegex = overrideAssertionOrganizationMatchingRegexCI.getAttrValStrgA("value");
			}
			
			CodeItem overrideAssertionOrganizationIdMatchingRegexCI = samlMap.getCI("overrideAssertionOrganizationIdMatchingRegex");
			if (overrideAssertionOrganizationIdMatchingRegexCI != null) {
				this.overrideAssertionOrganizationIdMatchingRegex = overrideAssertionOrganizationIdMatchingRegexCI.getAttrValStrgA("value");
			}
			
			CodeItem overrideAssertionPurposeOfUseMatchingRegexCI = samlMap.getCI("overrideAssertionPurposeOfUseMatchingRegex");
			if (overrideAssertionPurposeOfUseMatchingRegexCI != null) {
				this.overrideAssertionPurposeOfUseMatchingRegex = overrideAssertionPurposeOfUseMatchingRegexCI.getAttrValStrgA("value");
			}
			
			CodeItem overrideAssertionXcaHomeCommunityIdMatchingRegexCI = samlMap.getCI("overrideAssertionXcaHomeCommunityIdMatchingRegex");
			if (overrideAssertionXcaHomeCommunityIdMatchingRegexCI != null) {
				this.overrideAssertionXcaHomeCommunityIdMatchingRegex = overrideAssertionXcaHomeCommunityIdMatchingRegexCI.getAttrValStrgA("value");
			}
			

			//overrideAssertionSubjectOnlyIfExists
			CodeItem overrideAssertionSubjectOnlyIfExistsCI = samlMap.getCI("overrideAssertionSubjectOnlyIfExists");
			if (overrideAssertionSubjectOnlyIfExistsCI != null) {
				this.overrideAssertionSubjectOnlyIfExists = overrideAssertionSubjectOnlyIfExistsCI.getAttrValBool("value");
			}
			
			//overrideAssertionXspaSubjectOnlyIfExists
			CodeItem overrideAssertionXspaSubjectOnlyIfExistsCI = samlMap.getCI("overrideAssertionXspaSubjectOnlyIfExists");
			if (overrideAssertionXspaSubjectOnlyIfExistsCI != null) {
				this.overrideAssertionXspaSubjectOnlyIfExists = overrideAssertionXspaSubjectOnlyIfExistsCI.getAttrValBool("value");
			}
			
			//overrideAssertionRoleOnlyIfExists
			CodeItem overrideAssertionRoleOnlyIfExistsCI = samlMap.getCI("overrideAssertionRoleOnlyIfExists");
			if (overrideAssertionRoleOnlyIfExistsCI != null) {
				this.overrideAssertionRoleOnlyIfExists = overrideAssertionRoleOnlyIfExistsCI.getAttrValBool("value");
			}
			
			//overrideAssertionOrganizationOnlyIfExistsCI
			CodeItem overrideAssertionOrganizationOnlyIfExistsCI = samlMap.getCI("overrideAssertionOrganizationOnlyIfExists");
			if (overrideAssertionOrganizationOnlyIfExistsCI != null) {
				this.overrideAssertionOrganizationOnlyIfExists = overrideAssertionOrganizationOnlyIfExistsCI.getAttrValBool("value");
			}
			
			//overrideAssertionOrganizationIdOnlyIfExistsCI
			CodeItem overrideAssertionOrganizationIdOnlyIfExistsCI = samlMap.getCI("overrideAssertionOrganizationIdOnlyIfExists");
			if (overrideAssertionOrganizationIdOnlyIfExistsCI != null) {
				this.overrideAssertionOrganizationIdOnlyIfExists = overrideAssertionOrganizationIdOnlyIfExistsCI.getAttrValBool("value");
			}
			
			//overrideAssertionPurposeOfUseOnlyIfExistsCI
			CodeItem overrideAssertionPurposeOfUseOnlyIfExistsCI = samlMap.getCI("overrideAssertionPurposeOfUseOnlyIfExists");
			if (overrideAssertionPurposeOfUseOnlyIfExistsCI != null) {
				this.overrideAssertionPurposeOfUseOnlyIfExists = overrideAssertionPurposeOfUseOnlyIfExistsCI.getAttrValBool("value");
			}
			
			//overrideAssertionXcaHomeCommunityIdOnlyIfExistsCI
			CodeItem overrideAssertionXcaHomeCommunityIdOnlyIfExistsCI = samlMap.getCI("overrideAssertionXcaHomeCommunityIdOnlyIfExists");
			if (overrideAssertionXcaHomeCommunityIdOnlyIfExistsCI != null) {
				this.overrideAssertionXcaHomeCommunityIdOnlyIfExists = overrideAssertionXcaHomeCommunityIdOnlyIfExistsCI.getAttrValBool("value");
			}
		}
	}


	@Override
	public HandlerTerminationCondition execute(SusiSoapSecurityTransactionInstance trans) throws SException {
		
		// The rest of the handler depends on the transaction holding one assertion, returned by
		// `singleAssertion`.
		trans.stl().debug("Extracting the assertion from the container");
		WrappedSAMLAssertion ida = trans.assertionContainer(true).singleAssertion();
		trans.stl().trace("Found assertion for id = " + ida.assertionID());
		
		
		/*
		 * Extract the forwardTo queryParam from request URL
		 */
		List<NameValuePair> queryParamPairs = null;
		// The query string is appended after `?`; a request without a `forward` parameter,
		// including one with no query string at all, reaches the final else branch and throws
		// `NoForardToWsePropFound`.
		String fullUrl = trans.data().httpRqContent().getRequestURL() + "?" + trans.data().httpRqContent().getQueryString();
		trans.stl().info("Extracting forwardTo queryParam from: " + fullUrl );
		
		// Only a malformed URI is mapped to `HttpProcessingFailed`; the parsed pairs are then
		// searched by exact, case-sensitive name.
		try { queryParamPairs = URLEncodedUtils.parse(new URI(fullUrl), Charset.defaultCharset()); } catch (URISyntaxException e) 
			{ throw new SException(SExceptionInfoSoap.HttpProcessingFailed, e.getMessage(), trans.location()); }
        // `findFirst` keeps only the first occurrence, so a repeated `forwardTo` or `forward`
        // parameter is ignored after its first value.
        NameValuePair forwardToOptional = queryParamPairs.stream().filter(nvp -> nvp.getName().equals("forwardTo")).findFirst().orElse(null);
        NameValuePair forwardUrlOptional = queryParamPairs.stream().filter(nvp -> nvp.getName().equals("forward")).findFirst().orElse(null);
    
        
        // `forward` is required, while `forwardTo` is optional. Example: `?forward=A` sets wsa:To
        // to A and sends to A. `?forward=A&forwardTo=B` writes B into wsa:To but still sends the
        // request through the endpoint built from A.
        if (forwardUrlOptional != null) {
			trans.stl().debug("found forward queryParam = " + forwardUrlOptional.getValue());

        	if (forwardToOptional == null) {
        		trans.stl().debug("forwardTo queryParam is null, setting forward to forwardTo value = " + forwardUrlOptional.getValue());
        		forwardToOptional = forwardUrlOptional; // use forward query param for forwardTo
        	}
        	
        	// now forwardToOptional cannot be null - it may have been assigned in the otherwise above
            if (forwardToOptional != null) {
    			trans.stl().debug("found forwardTo queryParam = " + forwardToOptional.getValue());

        	/*
        	 * Since we are forward up the address.To header, have to rewrite the wsa:To element here and now
        	 */
    			trans.stl().debug("setting wsa:To soap header value to " + forwardToOptional.getValue() );
				NodeList toNl = null;
				try {
					// This edits the live request message before it is copied into `env` at the
					// transform step, which is why the copy already carries the new wsa:To value.
					toNl = trans.data().soapRqMessage().getSOAPHeader().getElementsByTagNameNS("http://www.w3.org/2005/08/addressing", "To");
				} catch (DOMException | SOAPException e) {
			        trans.stl().error(e.getMessage(), e);
					throw new SException(SExceptionInfoSoap.UnableToGetSoapHeaderFromRqMessage, e.getMessage(),trans.location());
				}
				// Exactly one wsa:To element is required; zero or several abort the handler
				// instead of guessing which one to rewrite.
				if (toNl == null) {
					throw new SException(SExceptionInfoSoap.ElementIsNull, "wsa:To is null",trans.location());
				}
				else if (toNl.getLength() != 1) {
					throw new SException(SExceptionInfoSoap.UnexpectedErrorWhileHandlingSoapMessage, "Wrong count for wsa:To",trans.location());
				}
				else {
					Element wsaTo = (Element)toNl.item(0);
					wsaTo.setTextContent(forwardToOptional.getValue());
				 }
				trans.stl().debug("wsa:To value is now set");
				// this can fail due to an invalid forwardTo host; the original STL rspHost is kept then
				try {
					// Used only for the log's response host; a value that `URL` cannot parse is
					// logged as a warning and does not stop the handler.
					URL rspHost = new URL(forwardToOptional.getValue());
					trans.stl().setRspHost(rspHost.getHost());
				} catch (Exception e) {
					trans.stl().warn("attempted to set the STL rspHost to show clearly in logs, it failed...., not the end of the world... moving on....", e);
				}
        	}
			
        	// we have "forward"
			trans.stl().debug("Creating WSEWrapped with forward");
			// The outgoing endpoint always comes from `forward`, even when `forwardTo` supplied a
			// different wsa:To value.
			WSEWrapped wseWrapped = new WSEWrapped(forwardToWse, forwardUrlOptional.getValue());
 
			trans.stl().debug("converting SOAP request to Document");
			Document env = null;
			try {
				// The identity transform into a `DOMResult` builds a separate DOM Document. Header
				// removal, signing and reordering below act on `env`, not on the request message
				// object.
				Source src = trans.data().soapRqMessage().getSOAPPart().getContent();
				TransformerFactory tf = TransformerFactory.newInstance();
				Transformer transformer = tf.newTransformer();
				DOMResult result = new DOMResult();
				transformer.transform(src, result);
				env = (Document)result.getNode();
				trans.stl().addContent(STLLevel.INFO, new STLXmlDocContent(env, "envDoc"));
			} catch (TransformerException | SOAPException e) {
				throw new SException(SExceptionInfoSoap.UnableToSerializeXMLElementToDocument, e.getMessage(), trans.location());
			}

			Map<String,AttributeValueInfo> attributeValuesMap;
			try {
				// A `GeneralSAMLException` from attribute extraction becomes a validation error;
				// an `SException` is logged and rethrown unchanged.
				attributeValuesMap = extractAndOverrideAssertionAttributeValues(ida.assertion(), trans.stl());
			} catch (GeneralSAMLException e) {
				trans.stl().error(e);
				throw new SException(SExceptionInfoWSSE.GeneralSAMLAssertionValidationError, e.getMessage(), trans.location());			
			} catch (SException e) {
				trans.stl().error(e);
				throw e;
			}
			
			trans.stl().info("starting to create the CQ assertion");
			
			Element nhinIDAElem = null;
			try {
				// Arguments in order are the issuer name, the audience list, the keystore
				// certificate's subject DN, the optional home community id (null when the map
				// lacks `XCA_HOME_ID`), then the XSPA subject, role, organization and organization
				// id. Any exception here, including one from a null map entry, becomes
				// `GenericProcessingException`.
				nhinIDAElem = new CQ_TokenIssuerNoEvidence(ks.keyStoreAliasCertificate(), ks.keyStoreAliasKey(), trans.stl()).issueCQ2(
					 "urn:example-gateway:sts"
					 ,Arrays.asList("http://ihe.connecthaton.XUA/X-ServiceProvider-IHE-Connectathon")
					 ,ks.keyStoreAliasCertificate().getSubjectDN().getName()
					,attributeValuesMap.containsKey("XCA_HOME_ID") ? attributeValuesMap.get("XCA_HOME_ID").getValue(): null					
					,attributeValuesMap.get("XSPA_SUBJECT").getValue()
					,attributeValuesMap.get("ROLE").getValue()
					,attributeValuesMap.get("ORG").getValue()
					,attributeValuesMap.get("ORG_ID").getValue()
				
					); 

				trans.stl().addContent(STLLevel.INFO, new STLXmlElemContent(nhinIDAElem, "nhinIDAElem"));
			} catch (Exception e) {
				trans.stl().error(e);
				throw new SException(SExceptionInfoWSSE.GenericProcessingException, e.getMessage(), trans.location());			
			}
			
			trans.stl().debug("created new CQ assertion");
			
			trans.stl().debug("Now to remove original Security Header");
			// `getElementsByTagNameNS` returns a live list, so removing `item(0)` once per
			// original count drains every Security element. Indexing by `i` would skip nodes as
			// the list shrinks.
			NodeList security = env.getElementsByTagNameNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Security");
			if (security != null) {
				// keep this simple - remove any previously authored Security header
				int size = security.getLength();
				trans.stl().debug("ReIssuerCQTokenHandlerNoEvidence '" + size + "' original Assertions found");

				for (int i=0; i<size;i++) {
					trans.stl().debug("ReIssuerCQTokenHandlerNoEvidence remove original assertion '" + i + "'");
					security.item(0).getParentNode().removeChild(security.item(0));
				}
			}
			else {
				trans.stl().debug("ReIssuerCQTokenHandlerNoEvidence NO original Assertions found");
			}
			trans.stl().debug("converting the CQ created SAML from Element to Assertion");
			Assertion nhinIDA = null;
			WSSE11SoapSecurity soapSecurity;
			try {
				// The issued DOM element is parsed into an OpenSAML `Assertion`, because both
				// `addSAML2Assertion` and `signSoapNHIN` take that type.
				nhinIDA = (Assertion)SAML2Utilities.fromElement(nhinIDAElem);
				trans.stl().addContent(STLLevel.TRACE, new STLXmlElemContent(SAML2Utilities.toElement(nhinIDA), "nhinBackToElem"));
				
			} catch (GeneralSAMLException e) {
				trans.stl().error(e);
				throw new SException(SExceptionInfoWSSE.GeneralSAMLAssertionValidationError, e.getMessage(), trans.location());			
			}
			
			try {
				// `soapSecurity` wraps `env`; the assertion, the timestamp and the signature are
				// added through it, in that order.
				soapSecurity = new WSSE11SoapSecurity(env);
			} catch (WSSE11SoapException e) {
				trans.stl().error(e);
				throw new SException(SExceptionInfoSoap.SOAPMessageIsNull, e.getMessage(), trans.location());
			}
			
			trans.stl().debug("Adding SAML assertion to SOAP request");
			try {
				soapSecurity.addSAML2Assertion(nhinIDA);
			} catch (WSSE11SoapException e) {
				trans.stl().error(e);
				throw new SException(SExceptionInfoSoap.SoapProcessingFailed, e.getMessage(), trans.location());
			}

			trans.stl().debug("Adding timestamp to assertion in SOAP request");
			Document envwithTs = null;
			try {
				envwithTs = soapSecurity.addTimestamp(this.timeStampValue);
			} catch (WSSE11SoapException e) {
				trans.stl().error(e);
				throw new SException(SExceptionInfoSoap.SoapProcessingFailed, e.getMessage(), trans.location());
			}

			trans.stl().trace("push Down Addressing To Each Element");
			// Addressing headers are moved before signing, so the signature covers the final
			// layout of those headers.
			Document beforeSign = pushDownAddressingToEachElement(envwithTs,trans.stl());
			trans.stl().addContent(STLLevel.INFO, new STLXmlDocContent(beforeSign, "beforeSign"));
			
			trans.stl().debug("signing document");
			Document envAsDocumentWithSignature = null; 
			try {
				
				// The same assertion, the keystore certificate and key, the local name `Timestamp`
				// and its WS-Security utility namespace are passed to the signer.
				envAsDocumentWithSignature = soapSecurity.signSoapNHIN(beforeSign,
						nhinIDA, this.ks.keyStoreAliasCertificate(), this.ks.keyStoreAliasKey(), "Timestamp", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");
				trans.stl().addContent(STLLevel.INFO, new STLXmlDocContent(envAsDocumentWithSignature, "envDocSig"));
			} catch (WSSE11SoapException | WSSecurityException e) {
				trans.stl().error(e);
				throw new SException(SExceptionInfoSoap.SoapProcessingFailed, e.getMessage(), trans.location());
			}

			trans.stl().trace("We now need to change the order of the security header and signature");

			/*
			 * Reorder
			 */
			Element soapHeader = (Element) env.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Header").item(0);
			// Each lookup takes the first match, from a SOAP 1.2 Header down to Security and then
			// Signature. Removing the Signature and appending it again makes it the last child of
			// the Security header.
			Element secHeader = (Element) soapHeader.getElementsByTagNameNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Security").item(0);
			Element signature = (Element) secHeader.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature").item(0);

			secHeader.removeChild(signature);
			secHeader.appendChild(signature);

			trans.stl().addContent(STLLevel.INFO, new STLXmlDocContent(env, "afterReorder"));
			// MIME headers of the original request are reused on the outgoing message, including
			// multipart content types.
			MimeHeaders requestMimeHeaders = trans.data().soapRqMessage().getMimeHeaders();
			trans.stl().trace("SOAP RQ MimeHeaders = " + requestMimeHeaders);
			
			SOAPMessage cqRQ = null;
			
			try {
				// The signed Document returned by `signSoapNHIN` is what gets serialized into the
				// outgoing SOAP message.
				cqRQ = toSoap(envAsDocumentWithSignature, requestMimeHeaders, trans.stl());
				trans.stl().addContent(STLLevel.TRACE, new STLSoapSerializedContent(cqRQ, "CQ_RQ", true));
			} catch (SOAPException e) {
				trans.stl().error(e);
				throw new SException(SExceptionInfoSoap.SoapProcessingFailed, e.getMessage(), trans.location());
			}
			
			Element[] assertions = null;
			// No extra assertions are handed to the client; the re-issued assertion already sits
			// in the signed Security header.
			SusiSoapClient soapClient = new SusiSoapClient(wseWrapped, assertions, trans.stl()); 
			SOAPMessage cqRsp = soapClient.processSoap(cqRQ);

			try {
				// Multipart requests rebuild the response from the body root element plus the
				// reply's attachments; simple requests use the body root element only.
				if (trans.isMultiplartRequest()) {
					trans.stl().trace("Multipart request - extracting attachments to rebuild SOAP response");
					trans.data().createSetSoapRsp(STLSoapUtil.getBodyRootElem(cqRsp), trans.stl(), trans.data().soapAttachements(cqRsp,trans.stl()));
				}
				else {
					trans.stl().trace("Simple SOAP request rebuilding soap response");
					trans.data().createSetSoapRsp(STLSoapUtil.getBodyRootElem(cqRsp), trans.stl());
					
				}
			}  catch (SException | SOAPException e) {
				throw new SException(SExceptionInfoSoap.UnableToGetSoapRootElementFromRspBody, e.getMessage(), trans.location());
			}
        }
		else {
			// Reached whenever the `forward` parameter is absent, whether or not `forwardTo` was
			// given.
			throw new SException(SExceptionInfoSoap.NoForardToWsePropFound, "Cannot find forward query param", trans.location());
		}

		// Every failure path above throws, so returning `CONTINUE` means the forwarded reply is
		// already set as the response.
		return HandlerTerminationCondition.CONTINUE;
	}

	
	
	/**
	 * Builds the map consumed by `execute`, with keys SUBJECT, XSPA_SUBJECT, ROLE, ORG, ORG_ID,
	 * POU and, only when present after the override, XCA_HOME_ID. Each value is the assertion's
	 * attribute value after the configured override has been applied.
	 */
	private Map<String,AttributeValueInfo> extractAndOverrideAssertionAttributeValues(Assertion assertion, STL log) throws GeneralSAMLException {
		try {
			// `startPart` is paired with `stopActPart` in the finally block, so the log part is
			// closed even when extraction throws.
			log.startPart(this.getClass(), "extractAndOverrideAssertionAttributeValues");
			
			log.debug("Extracting assertion values");
			
			Map<String,AttributeValueInfo> attributeValueInfoMap = new HashMap<String,AttributeValueInfo>();
			// The subject is taken from the assertion's Subject NameID rather than from an
			// attribute, so the assertion must carry a Subject with a NameID.
			AttributeValueInfo assertionSubjectNameId = new AttributeValueInfo(assertion.getSubject().getNameID().getValue());
			
			AttributeValueInfo assertionValueXspaSubject = null;
			try {
				// The XSPA subject-id is tried first; on failure the XACML subject-id is used, and
				// a failure there as well propagates to `execute`.
				assertionValueXspaSubject = SAML2Utilities.getAttributeValue(
						SAML2Utilities.getAttribute("urn:oasis:names:tc:xspa:1.0:subject:subject-id", assertion)
						);
			} catch(GeneralSAMLException e) {
				log.error("Cannot find urn:oasis:names:tc:xspa:1.0:subject:subject-id, I SHOULD FIND THIS! - I am reverting to XACML subject",e);
				assertionValueXspaSubject = SAML2Utilities.getAttributeValue(
						SAML2Utilities.getAttribute("urn:oasis:names:tc:xacml:1.0:subject:subject-id", assertion)
						);
			}
			
			
			// Role, organization, organization id and purpose of use are read without a fallback;
			// any `GeneralSAMLException` from them ends extraction.
			AttributeValueInfo assertionValueRole = SAML2Utilities.getAttributeValue(
					SAML2Utilities.getAttribute("urn:oasis:names:tc:xacml:2.0:subject:role", assertion)
					);
			
			AttributeValueInfo assertionValueOrganization = SAML2Utilities.getAttributeValue(
					SAML2Utilities.getAttribute("urn:oasis:names:tc:xspa:1.0:subject:organization", assertion)
					);
			
			AttributeValueInfo assertionValueOrganizationId = SAML2Utilities.getAttributeValue(
					SAML2Utilities.getAttribute("urn:oasis:names:tc:xspa:1.0:subject:organization-id", assertion)
					);
			
			AttributeValueInfo assertionValuePurposeOfUse = SAML2Utilities.getAttributeValue(
					SAML2Utilities.getAttribute("urn:oasis:names:tc:xspa:1.0:subject:purposeofuse", assertion)
					);
			
			// This lookup passes `false`, unlike the others; the null check before the map put
			// handles a home community id that stays null.
			AttributeValueInfo assertionValueXcaHomeCommunityId = SAML2Utilities.getAttributeValue(
					SAML2Utilities.getAttribute("urn:ihe:iti:xca:2010:homeCommunityId", assertion, false)
					);
			
			/*
			 * Now for each of the attribute values contained in the assertion, override with values in config
			 */
			log.trace("We now begin overriding the AttributeValues with values in the configuration");
			
			log.debug("Before override Subject with value from config: " + assertionSubjectNameId);
			// Each attribute is passed through the overrider with its own value, regex array,
			// only-if-exists flag and type name; the result replaces the extracted value.
			assertionSubjectNameId = AttributeValueInfoOverrider.override(assertionSubjectNameId, overrideAssertionSubject,
					overrideAssertionSubjectMatchingRegex, overrideAssertionSubjectOnlyIfExists, overrideAssertionSubjectTypeName);
			
			log.debug("After override Subject with value from config: " + assertionSubjectNameId);
			attributeValueInfoMap.put(assertionSubject, assertionSubjectNameId);
			
			
			log.debug("Before override XSPASubject with value from config: " + assertionValueXspaSubject);
			assertionValueXspaSubject = AttributeValueInfoOverrider.override(assertionValueXspaSubject, overrideAssertionXspaSubject,
					overrideAssertionXspaSubjectMatchingRegex, overrideAssertionXspaSubjectOnlyIfExists,
					overrideAssertionXspaSubjectTypeName);
			log.debug("After override XSPASubject with value from config: " + assertionValueXspaSubject);
			attributeValueInfoMap.put(assertionXspaSubject, assertionValueXspaSubject);
			
			
			log.debug("Before override Role with value from config: " + assertionValueRole);
			assertionValueRole = AttributeValueInfoOverrider.override(assertionValueRole, overrideAssertionRole,
					overrideAssertionRoleMatchingRegex, overrideAssertionRoleOnlyIfExists,
					overrideAssertionRoleTypeName);
			log.debug("After override Role with value from config: " + assertionValueRole);
			attributeValueInfoMap.put(assertionRole, assertionValueRole);
			
			
			log.debug("Before override Organization with value from config: " + assertionValueOrganization);
			assertionValueOrganization = AttributeValueInfoOverrider.override(assertionValueOrganization, overrideAssertionOrganization,
					overrideAssertionOrganizationMatchingRegex, overrideAssertionOrganizationOnlyIfExists,
					overrideAssertionOrganizationTypeName);
			log.debug("After override Organization with value from config: " + assertionValueOrganization);
			attributeValueInfoMap.put(assertionOrganization, assertionValueOrganization);
			
			
			log.debug("Before override OrganizationId with value from config: " + assertionValueOrganizationId);
			assertionValueOrganizationId = AttributeValueInfoOverrider.override(assertionValueOrganizationId, overrideAssertionOrganizationId,
					overrideAssertionOrganizationIdMatchingRegex, overrideAssertionOrganizationIdOnlyIfExists,
					overrideAssertionOrganizationIdTypeName);
			log.debug("After override OrganizationId with value from config: " + assertionValueOrganizationId);
			attributeValueInfoMap.put(assertionOrganizationId, assertionValueOrganizationId);
			
			
			log.debug("Before override PurposeOfUse with value from config: " + assertionValuePurposeOfUse);
			assertionValuePurposeOfUse = AttributeValueInfoOverrider.override(assertionValuePurposeOfUse, overrideAssertionPurposeOfUse,
					overrideAssertionPurposeOfUseMatchingRegex, overrideAssertionPurposeOfUseOnlyIfExists,
					overrideAssertionPurposeOfUseTypeName);
			log.debug("After override PurposeOfUse with value from config: " + assertionValuePurposeOfUse);
			attributeValueInfoMap.put(assertionPurposeOfUse, assertionValuePurposeOfUse);
			
			
			log.debug("Before override XcaHomeCommunityId with value from config: " + assertionValueXcaHomeCommunityId);
			assertionValueXcaHomeCommunityId = AttributeValueInfoOverrider.override(assertionValueXcaHomeCommunityId, overrideAssertionXcaHomeCommunityId,
					overrideAssertionXcaHomeCommunityIdMatchingRegex, overrideAssertionXcaHomeCommunityIdOnlyIfExists,
					overrideAssertionXcaHomeCommunityIdTypeName);
			log.debug("After override XcaHomeCommunityId with value from config: " + assertionValueXcaHomeCommunityId);
			// Leaving the key out when the value is null is what lets `execute` fall back to null
			// through its `containsKey` check.
			if (assertionValueXcaHomeCommunityId != null) {
				attributeValueInfoMap.put(assertionXcaHomeCommunityId, assertionValueXcaHomeCommunityId);
			}
			
			log.debug("Finshed extracting and overriding of SAML attribute values");
			
			log.trace("AttributeValueInfo map of size = " + attributeValueInfoMap.size());
			
			return attributeValueInfoMap;
		}
		finally {
			// Runs on both return and exception, balancing the `startPart` call.
			log.stopActPart();
		}
	}
	
	
	/**
	 * Removes the `xmlns:addressing` declaration from the Envelope or, failing that, from the
	 * direct Header child, after `add_to_addressing` has recreated the addressing elements with
	 * their own namespace. Returns the owner document, which it edits in place.
	 */
	private Document pushDownAddressingToEachElement(Document d, STL l) {

		// Both rejection cases throw the unchecked `IllegalArgumentException`, which `execute`
		// does not catch.
		if (d == null) {
			throw new IllegalArgumentException("No envelope passed to sanitize namespaces");
		}
		
		Element env = d.getDocumentElement();
		// Only the local name is compared, so an Envelope in any SOAP namespace is accepted here.
		if (env.getLocalName().equals("Envelope")) {
			// DOM `getAttribute` returns an empty string for a missing attribute, which is why the
			// emptiness test decides whether the declaration is present.
			String addressingHeader = env.getAttribute(ADDR_NS);
			if (addressingHeader == null || addressingHeader.isEmpty()) {
				l.debug("Addressing not found in the envelope");
				// Try to find it in the header
				try {
					// Only direct children of the Envelope are scanned, and the last Header child
					// found wins.
					NodeList headerNs = env.getChildNodes();
					int size = headerNs.getLength();
					Element header = null;
					for (int i=0; i<size; i++) {
						Node n = headerNs.item(i);
						if (n.getNodeType()== Node.ELEMENT_NODE && n.getLocalName().equals("Header")) {
							header = (Element)n;
						}
					}
					// With no Header child, `header` is null and this call throws; the `Throwable`
					// catch turns that into `Invalid SOAP Header`.
					addressingHeader = header.getAttribute(ADDR_NS);
					if (addressingHeader == null || addressingHeader.isEmpty()) {
						l.debug("Addressing not found in the header, I've nothing to do");
						return env.getOwnerDocument();
					}
					else {
						l.debug("I found the addressing in the header, so I've to remove them");
						// Elements are recreated before the declaration is removed, so they are
						// detached from the prefix declaration before it disappears.
						env = add_to_addressing(env);
						header.removeAttribute(ADDR_NS);
					}
				}catch(Throwable e) {
					// Any failure in the header branch, including from `add_to_addressing`, is
					// reported as an invalid SOAP header.
					throw new IllegalArgumentException("Invalid SOAP Header", e);
				}
			}
			else {
				l.debug("Addressing found in the envelope, so I've to remove them");
				// Same steps as the header branch, but the declaration is removed from the
				// Envelope itself.
				env = add_to_addressing(env);
				env.removeAttribute(ADDR_NS);
			}
		}
		else {
			throw new IllegalArgumentException("The Envelope passed is not \"Envelope\" but " + d.getLocalName());
		}
		return env.getOwnerDocument();
	}

	/**
	 * Replaces the To, Action, MessageID and ReplyTo elements in the addressing namespace with
	 * fresh `addressing:`-prefixed copies appended at the end of the Header, and drops a
	 * transaction context element. Each is handled only when exactly one match exists anywhere
	 * under the envelope; zero or several matches are left untouched.
	 */
	private Element add_to_addressing(Element env) {
		// The search spans the whole envelope, not just the Header, so a matching element in the
		// Body would also be moved.
		NodeList ns = env.getElementsByTagNameNS(ADDR_URI, "To");
		
		// Same direct-child Header search as the caller; the appended elements go to the last
		// Header found.
		NodeList headerNs = env.getChildNodes();
		int size = headerNs.getLength();
		Element header = null;
		for (int i=0; i<size; i++) {
			Node n = headerNs.item(i);
			if (n.getNodeType()== Node.ELEMENT_NODE && n.getLocalName().equals("Header")) {
				header = (Element)n;
			}
		}
		
		// remove the original
		if (ns != null && ns.getLength()==1) {
			// The text is saved before the original is detached, because only the text content is
			// carried over to the new element.
			String content = ((Element)ns.item(0)).getTextContent();
			((Element)ns.item(0)).getParentNode().removeChild(ns.item(0));
			// Created with its namespace URI, the new element does not rely on the
			// `xmlns:addressing` declaration that the caller removes afterwards.
			Element e = env.getOwnerDocument().createElementNS(ADDR_URI, "addressing:To");
			e.setTextContent(content);
			
			// Appending places the element after all existing Header children, including the
			// Security header, so the final order is To, Action, MessageID, ReplyTo.
			header.appendChild(e);
		}
		

		ns = env.getElementsByTagNameNS(ADDR_URI, "Action");
		if (ns != null && ns.getLength()==1) {
			String content = ((Element)ns.item(0)).getTextContent();
			((Element)ns.item(0)).getParentNode().removeChild(ns.item(0));
			Element e = env.getOwnerDocument().createElementNS(ADDR_URI, "addressing:Action");
			e.setTextContent(content);
			header.appendChild(e);
		}

		ns = env.getElementsByTagNameNS(ADDR_URI, "MessageID");
		if (ns != null && ns.getLength()==1) {
			String content = ((Element)ns.item(0)).getTextContent();
			((Element)ns.item(0)).getParentNode().removeChild(ns.item(0));
			Element e = env.getOwnerDocument().createElementNS(ADDR_URI, "addressing:MessageID");
			e.setTextContent(content);
			header.appendChild(e);
		}
		
		String addressingContent = null;
		// The ReplyTo Address text is read first, because the original ReplyTo is removed before
		// the new one is built.
		ns = env.getElementsByTagNameNS(ADDR_URI, "ReplyTo");
		if (ns != null && ns.getLength()==1) {
			NodeList ns1 = ((Element)ns.item(0)).getElementsByTagNameNS(ADDR_URI, "Address");
			if (ns1 != null && ns1.getLength()==1) {
				addressingContent = ((Element)ns1.item(0)).getTextContent();
			}
		}
		// The new ReplyTo holds only an Address element; any other children of the original
		// ReplyTo are not carried over.
		ns = env.getElementsByTagNameNS(ADDR_URI, "ReplyTo");
		if (ns != null && ns.getLength()==1) {
			Element e = env.getOwnerDocument().createElementNS(ADDR_URI, "addressing:ReplyTo");
			((Element)ns.item(0)).getParentNode().removeChild(ns.item(0));
			Element address = env.getOwnerDocument().createElementNS(ADDR_URI, "addressing:Address");
			address.setTextContent(addressingContent);
			e.appendChild(address);
			header.appendChild(e);
		}
		
		
		// A single context element in this namespace is removed outright rather than recreated.
		ns = env.getElementsByTagNameNS("com.lanbelor.transaction.ctx", "context");
		if (ns != null && ns.getLength()==1) {
			((Element)ns.item(0)).getParentNode().removeChild(ns.item(0));
		}
		return env;
	}

	/**
	 * Builds a SOAP 1.2 message from the signed Document, copies the request's MIME headers onto
	 * it and normalizes its Content-Type. `SOAPException` from the factory or from saving
	 * propagates to `execute`.
	 */
	private SOAPMessage toSoap(Document doc, MimeHeaders requestMimeHeaders, STL l) throws SOAPException {
		// The SOAP 1.2 protocol is fixed here, matching the SOAP 1.2 Header namespace that
		// `execute` searches when reordering.
		MessageFactory messageFactory = MessageFactory.newInstance("SOAP 1.2 Protocol");
    	SOAPMessage message = messageFactory.createMessage();
    	DOMSource domSource = new DOMSource(doc);
    	// The Document becomes the message's SOAP part, so later DOM edits to it also appear in
    	// the message.
    	message.getSOAPPart().setContent(domSource);
    	
    	l.debug("Checking if I need to add mime headers");
    	if (requestMimeHeaders != null) {
    	
	    	l.debug("Now adding the ones requested");
	    	// Every request header is added, not set, so a name that appears more than once in the
	    	// request is copied more than once.
	    	Iterator<?> it = requestMimeHeaders.getAllHeaders();
	    	while (it.hasNext()) {
	    		MimeHeader mimeItem = (MimeHeader)it.next();
	    		String retValue = mimeItem.getValue();
	    		// Only this exact capitalized substring is lowercased. Example:
	    		// `Multipart/Related; type=x` becomes `multipart/related; type=x`.
	    		retValue = retValue.replace("Multipart/Related", "multipart/related");
	        	l.debug("ADDING MIME: " + mimeItem.getName() + ": " + retValue);
		        message.getMimeHeaders().addHeader(mimeItem.getName(), retValue);
	    	}
	    	
	    	// The test is against the request's headers, not the new message, so the defaults are
	    	// added only when the original request lacked them.
	    	if (requestMimeHeaders.getHeader("Content-ID") == null) {
	    		l.debug("adding Content-ID MIME header");
	    		message.getMimeHeaders().addHeader("Content-ID", "<http://tempuri.org/0>");
	    	}
	    	if (requestMimeHeaders.getHeader("Content-Transfer-Encoding") == null) {
	    		l.debug("adding Content-Transfer-Encoding MIME header");
				message.getMimeHeaders().addHeader("Content-Transfer-Encoding", "Binary");
	    	}
	    	
	        // Saving here lets SAAJ fold the copied headers into the message before the later
	        // `saveRequired` check.
	        message.saveChanges();
    	}
    	
    	// Also covers the case with no request headers, where the previous save did not run.
    	if (message.saveRequired()) { 
    		l.debug("Saving changes");
    		message.saveChanges(); 
    	}
    	
    	// lower-case the multipart type and append a trailing ";" to the Content-Type
    	MimeHeaders mh = message.getMimeHeaders();
    	// Only the first Content-Type value is read; `setHeader` then replaces all values with
    	// that one. Example: a first value V becomes `V;`, after `Multipart/Related` is
    	// lowercased.
    	String content = mh.getHeader("Content-Type")[0];
    	content = content.replace("Multipart/Related", "multipart/related");
    	mh.setHeader("Content-Type", content + ";");
    	
		return message;
	}
}
