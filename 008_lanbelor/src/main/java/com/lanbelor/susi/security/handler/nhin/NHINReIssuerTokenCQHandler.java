/*
 * Replaces the first SAML 2.0 Assertion in an incoming SOAP request with one taken from the
 * transaction's assertion container. It also checks that the WS-Security header holds a single
 * Timestamp and a direct Signature whose Reference points at it. The rebuilt request is forwarded
 * to an endpoint chosen from the forwardTo query parameter, and the reply is installed as the
 * transaction's response. classLoaded must run before execute, since it sets the fallback endpoint
 * and the assertion type. execute parses the request into a DOM, edits it, resolves the target,
 * and rebuilds a SOAPMessage with an adjusted Content-Type before sending it.
 */
package com.lanbelor.susi.security.handler.nhin;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.security.soap.wsse11.SoapToDocument;
import com.lanbelor.security.soap.wsse11.WSSE11SoapException;
import com.lanbelor.security.soap.wsse11.WSSE11SoapSecurity;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoapUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.List;

import jakarta.xml.soap.MimeHeaders;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPHeader;
import jakarta.xml.soap.SOAPMessage;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NHINReIssuerTokenCQHandler extends SusiHandlerExecutionCallBack<SusiSoapSecurityTransactionInstance> {

	/**
	 * Fallback endpoint from the handler's "forwardToWse" setting, used by getWse when the
	 * forwardTo value matches no WSE config.
	 */
	private WSE forwardToWse;
	
	private static final String TIMESTAMP = "Timestamp";
	/**
	 * The wsu utility namespace, used both to find the Timestamp element and to read its Id
	 * attribute.
	 */
	private static final String TIMESTAMP_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
	
	/**
	 * "NONE" (the default in classLoaded) selects the container's single assertion; any other
	 * value selects the assertion by that name.
	 */
	private String assertionType = null;
	
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		this.forwardToWse = handler().filter().wsEndoint("forwardToWse");
		this.assertionType = handler().getAttrVal("assertionType", "NONE");
	}

	@Override
	public HandlerTerminationCondition execute(SusiSoapSecurityTransactionInstance trans)
			throws SException {
		STL stl = trans.stl();	
		try {
			stl.startPart(this.getClass(), "execute");
			// The true argument is passed to assertionContainer on both branches, so both
			// selections use the same container call.
			WrappedSAMLAssertion ass = assertionType.equals("NONE") ? trans.assertionContainer(true).singleAssertion() : trans.assertionContainer(true).assertion(assertionType);
			Document env = getDocument(trans);
			// remove the existing assertion
			NodeList assertionList = env.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Assertion");
			// Only the first Assertion in document order is removed; any others stay. With none
			// present, nothing is removed and the new assertion is simply added.
			if (assertionList.getLength() > 0) {
		        Node assertionNode = assertionList.item(0);
		        assertionNode.getParentNode().removeChild(assertionNode);
		    }
			// add our assertion
			WSSE11SoapSecurity soapSecurity;
			try {
				// The security wrapper works on env, the same DOM that getSoapRq later turns back
				// into the outgoing request. A WSSE11SoapException escapes as an unchecked
				// RuntimeException, not as an SException.
				soapSecurity = new WSSE11SoapSecurity(env);
				soapSecurity.addSAML2Assertion(ass.assertion());
			} catch (WSSE11SoapException e) {
				throw new RuntimeException(e);
			}
			
			// get full query param URL
			String fullUrl = trans.data().httpRqContent().getRequestURL()+"?"+trans.data().httpRqContent().getQueryString();
			// A missing forwardTo parameter ends execute with an SException before any endpoint is
			// resolved or any request is sent.
			NameValuePair forwardToOptional = getForwardToQueryParam(trans, fullUrl,stl);
			// the destination is the WSE configured for the forwardTo URL, else the handler's forwardToWse
			WSE wse = getWse(stl, forwardToOptional.getValue());
			WSEWrapped wseWrapped = new WSEWrapped(wse,wse.url());
			stl.debug("Created new WSE using WSE key: " + wse.getWseKey() + ", and URL: " + wseWrapped.url());
			
			stl.debug("Extracting the Timestamp and the Signature from the SOAP Message");
			SOAPHeader soapHeader = trans.data().soapRqHeader();
            // Takes the first wsse Security element anywhere under the header; item(0) yields null
            // when there is none, which the check below turns into an SException.
            Element secHeader = (Element) soapHeader.getElementsByTagNameNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Security").item(0);
            if (secHeader == null) {
                throw new SException(SExceptionInfoWSSE.InvalidSecurityTokenException,
                    "Security header not found in SOAP header", trans.location());
            }
            // Both extractions and the reference check must pass before the request is rebuilt, so
            // a malformed header stops the call before anything is sent.
            Element timestampEl = extractTimestamp(secHeader);
            Element timestampSignatureEl = extractTimestampSignature(secHeader);
            validateSignatureReference(timestampSignatureEl, timestampEl,stl);
			
			SOAPMessage rq = getSoapRq(env, trans, stl);
			SusiSoapClient soapClient = new SusiSoapClient(wseWrapped, new Element[] {}, trans.stl());
			SOAPMessage soapRsp = soapClient.processSoap(rq);
			stl.debug("Handling SOAP Response");
		    handleSoapRsp(trans, soapRsp);
		}finally {
			// Runs on success and on every exception, so the log part opened by startPart is
			// always closed.
			stl.stopActPart();
		}
		// Reached only when forwarding and response handling finished without an exception.
		return HandlerTerminationCondition.CONTINUE;
	}
	/**
	 * A null response is rejected first. A multipart request also carries the response's
	 * attachments into the rebuilt response. Any SException or SOAPException from either branch is
	 * rethrown as UnableToGetSoapRootElementFromRspBody with the original message.
	 */
	private void handleSoapRsp(SusiSoapSecurityTransactionInstance trans,
			SOAPMessage soapRsp) throws SException {
		
		if(soapRsp==null) {
			throw new SException(SExceptionInfoSoap.SOAPMessageIsNull,
					"SOAP response is null", trans.location());
		}
		
		try {
			if(trans.isMultiplartRequest()) {
				trans.stl().trace("Multipart request - extracting attachments to rebuild SOAP response");
				trans.data()
					 .createSetSoapRsp(STLSoapUtil.getBodyRootElem(soapRsp),
							 		   trans.stl(),
							 		   trans.data().soapAttachements(soapRsp,
							 				   						 trans.stl()));
			} else {
				trans.stl().trace("Simple SOAP request rebuilding soap response");
				trans.data()
					 .createSetSoapRsp(STLSoapUtil.getBodyRootElem(soapRsp),
							 		   trans.stl());
			}
						
			
		} catch (SException | SOAPException e) {
			throw new SException(SExceptionInfoSoap.UnableToGetSoapRootElementFromRspBody,
					e.getMessage(), trans.location());
		}
	}
	
	/**
	 * The lookup result is used when it is non-null. Both a null result and a CodeSystemException
	 * fall back to forwardToWse, and the fallback is logged at info level.
	 */
	private WSE getWse(STL stl, String fullUrl) {
		WSE wse = null;
		try {
			stl.debug("Looking for WSE config for URL:" + fullUrl);
			wse = handler().filter().wseEndpoint4Url(fullUrl);
			if (wse == null) {
				stl.warn("Unable to find WSE config for URL:" + fullUrl);
			} else {
				stl.debug("Found WSE config for URL:" + fullUrl + " - WSE Loaded:"
						+ wse.getWseKey());
			}
		} catch (CodeSystemException e) {
			stl.warn("Unable to find WSE config for URL:" + fullUrl + " using default WSE config", e);
		}
		if (wse == null) {
			wse = this.forwardToWse;
			stl.info("Using default WSE config: " + forwardToWse.getWseKey());
		}
		return wse;
	}
	
	/**
	 * Searches all descendants of the Security element, not just direct children, and requires
	 * exactly one Timestamp. Zero and several both raise ElementIsNull, with different messages.
	 */
	private Element extractTimestamp(Element securityHeader) throws SException {
        NodeList timestampNL = securityHeader.getElementsByTagNameNS(TIMESTAMP_NS, TIMESTAMP);
        if (timestampNL.getLength() == 0) {
            throw new SException(SExceptionInfoSoap.ElementIsNull, "Timestamp element not found in SOAP header");
        }
        if (timestampNL.getLength() > 1) {
            throw new SException(SExceptionInfoSoap.ElementIsNull, "Multiple Timestamp elements found in SOAP header");
        }
        return (Element) timestampNL.item(0);
    }
	
	/**
	 * Unlike extractTimestamp, this looks only at direct children of Security. It requires exactly
	 * one xmldsig Signature there, so a Signature nested inside, say, an assertion is ignored.
	 */
	private Element extractTimestampSignature(Element securityHeader) throws SException {
        Element signatureEl = null;
        NodeList children = securityHeader.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element el = (Element)node;
                if ("Signature".equals(el.getLocalName()) && "http://www.w3.org/2000/09/xmldsig#".equals(el.getNamespaceURI())) {
                    if (signatureEl != null) {
                        throw new SException(SExceptionInfoSoap.ElementIsNull, "Multiple direct Signature elements found in Security header");
                    }
                    signatureEl = el;
                }
            }
        }
        if (signatureEl == null) {
            throw new SException(SExceptionInfoSoap.ElementIsNull, "Timestamp Signature element not found in SOAP header");
        }
        return signatureEl;
    }
	
	private void validateSignatureReference(Element signatureEl, Element timestampEl, STL stl) throws SException {
        // getAttributeNS gives an empty string when the attribute is absent. The fallback reads
        // the literal qualified name "wsu:Id", which covers a DOM built without namespace
        // awareness.
        String timestampId = timestampEl.getAttributeNS(TIMESTAMP_NS, "Id");
        if (timestampId == null || timestampId.isEmpty()) {
            timestampId = timestampEl.getAttribute("wsu:Id");
        }
        stl.debug("Extracted Timestamp ID: " + timestampId);
        NodeList references = signatureEl.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Reference");
        boolean matchFound = false;
        // Every xmldsig Reference under the Signature is checked, and any one match is enough. For
        // example, a Timestamp with Id "TS-1" passes if some Reference has URI "#TS-1".
        for (int i = 0; i < references.getLength(); i++) {
            Element ref = (Element)references.item(i);
            String uri = ref.getAttribute("URI");
            if (uri.equals("#" + timestampId)) {
                matchFound = true;
                break;
            }
        }
        if (!matchFound) {
            throw new SException(SExceptionInfoWSSE.InvalidSecurityTokenException,
                "Signature Reference URI does not match Timestamp ID: " + timestampId,
                "validateSignatureReference");
        }
        stl.info("Signature reference successfully validated against Timestamp ID");
    }
	
	private NameValuePair getForwardToQueryParam(SusiSoapSecurityTransactionInstance trans, String fullUrl, STL stl) throws SException {
		stl.trace("Handling forwardTo URL");
		List<NameValuePair> queryParamPairs = null;
		stl.info("Extracting forwardTo queryParam from: " + fullUrl);
		try {
			// The query string is decoded with the platform default charset.
			queryParamPairs = URLEncodedUtils.parse(new URI(fullUrl), Charset.defaultCharset());
		} catch (URISyntaxException e) {
			throw new SException(SExceptionInfoSoap.HttpProcessingFailed, e.getMessage(),
					trans.location());
		}
		// Only the first forwardTo pair counts. For "a=1&forwardTo=X&forwardTo=Y" the result is
		// the pair with value X.
		return queryParamPairs.stream().filter(nvp -> nvp.getName().equals("forwardTo"))
				.findFirst().orElseThrow(() -> new SException(
						SExceptionInfoSoap.NoForardToWsePropFound, trans.location()));
	}
	
	/**
	 * Any failure while converting the request is logged with its stack trace and rethrown as
	 * UnableToSerializeXMLElementToDocument.
	 */
	private Document getDocument(SusiSoapSecurityTransactionInstance trans)
			throws SException {
		try {
			trans.stl().debug("Creating a new Document from the SOAP Request");
			SoapToDocument soapToDocument = new SoapToDocument();
			Document env = soapToDocument.toDocument(trans.data().soapRqMessage());
			return env;
		} catch (Exception e) {
			trans.stl().error(e.getMessage(), e);
			throw new SException(SExceptionInfoSoap.UnableToSerializeXMLElementToDocument,
					e.getMessage(), trans.location());
		}
	}
	
	private SOAPMessage getSoapRq(Document env, SusiSoapSecurityTransactionInstance trans, STL stl) throws SException {
		SoapToDocument soapToDocument = new SoapToDocument();
		try {
			stl.trace("Rebuilding SOAP Request");
			SOAPMessage rq = soapToDocument.toSoap(env);
			
			MimeHeaders mimeHeaders = rq.getMimeHeaders();
			stl.debug("Fixing Content-Type header");
			// Only the first Content-Type value is used. The case fix matches the exact spelling
			// "Multipart/Related" only.
			String contentType = mimeHeaders.getHeader("Content-Type")[0];
			contentType = contentType.replace("Multipart/Related", "multipart/related");
			// The action parameter is appended only when no "action=" appears anywhere in the
			// value. For example, with action urn:a, text/xml; charset=UTF-8 becomes text/xml;
			// charset=UTF-8; action="urn:a".
			if (!contentType.contains("action=")) {
				stl.debug("Adding action " + trans.data().soapActionRqStr() + " to Content-Type header " + contentType); 
	            contentType = contentType + "; action=\"" + trans.data().soapActionRqStr() + "\"";
	        }
			// Removing the header before setting it leaves exactly one Content-Type value, the
			// rewritten one.
			mimeHeaders.removeHeader("Content-Type");

			stl.debug("New Content-Type header: " + contentType);
			mimeHeaders.setHeader("Content-Type", contentType);
			// saveChanges runs only when the message reports that it needs saving, so the
			// rewritten headers are applied before the message is returned.
			if (rq.saveRequired()) {
				stl.debug("Saving SOAP Request");
				rq.saveChanges();
			}
			return rq;
		} catch (SOAPException e) {
			throw new SException(SExceptionInfoSoap.SoapProcessingFailed,e.getMessage(),
					trans.location());
		}
	}
}
