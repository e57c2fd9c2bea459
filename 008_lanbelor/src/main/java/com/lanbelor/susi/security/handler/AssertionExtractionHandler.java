/*
 * SOAP-phase assertion extraction. execute takes the request or response header according to the
 * transaction phase, finds the single WS-Security header directly under it and may adopt that
 * header into a new document. It then passes the header's assertions, with the header as the
 * required parent, to the base class for typing, container storage and count checks. It returns
 * CONTINUE when no fault is raised.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

import jakarta.xml.soap.SOAPHeader;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Extract assertions from the SOAP Header.<br/>
 * 
 * <h2>Handler configuration</h2>
 * <ul>
 * <li><b>singelUnidentifiedType</b><br/>
 * If exactly one Assertion was extracted and this was not identified (not
 * matching any filter - etc) the assertion will be used with this TYPE (not
 * just skip this assertion)</li>
 * 
 * </ul>
 * 
 */
public final class AssertionExtractionHandler extends
      AssertionExtractionBaseHandler<SusiSoapTransactionInstance> {

	public AssertionExtractionHandler() {
		super();
	}

	/**
	 * Extract the SAML assertions and store it into the
	 * "SAMLAssertionContainer".
	 */
	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {

		// Get SOAP Header
		final SOAPHeader soapHeader = getSoapHeader(trans);

		AssertionExtractorRsp assertions = getAssertionsNodeList(trans, soapHeader);

		this.handleFinalExtractAssertions(trans, assertions.nl(), assertions.parent());

		return HandlerTerminationCondition.CONTINUE;
	}

	protected final SOAPHeader getSoapHeader(SusiSoapTransactionInstance trans) throws SException {
		SOAPHeader soapHeader = null;
		// The request header is read in the request phase and the response header otherwise; a
		// missing header fails with InvalidSecurity.
		if (trans.isRequestPhase()) soapHeader = trans.data().soapRqHeader();
		else soapHeader = trans.data().soapRspHeader();

		if (soapHeader == null) { throw new InternalExternalException(new SException(
		      SExceptionInfoSoap.SOAPHeaderIsNull, this.handler().buildCfgHierarchyInfo()),
		      SExceptionInfoWSSE.WSSE_InvalidSecurity); }
		return soapHeader;
	}

	protected final AssertionExtractorRsp getAssertionsNodeList(SusiSoapTransactionInstance trans,
	      SOAPHeader sHeader) throws SException {
		Element soapHeaderElem = sHeader;
		// Security elements are searched at any depth, so a nested one also counts toward the
		// single-header rule.
		NodeList nlSec = soapHeaderElem.getElementsByTagNameNS(
		      "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd",
		      "Security");
		final int secLen = nlSec.getLength();

		// only one security header is allowed
		if (secLen > 1) throw new InternalExternalException(
		      new SException(SExceptionInfoWSSE.MultipleSecurityHeadersFound, "found: " + secLen
		            + " Security Headers - only one is allowed", this.handler()
		            .buildCfgHierarchyInfo()), SExceptionInfoWSSE.WSSE_InvalidSecurity);

		// With a positive minimum, a missing security header fails early with a specific fault
		// instead of the generic count error.
		if (secLen == 0 && minimumNumberOfAssertions > 0) { throw new InternalExternalException(
		      new SException(SExceptionInfoWSSE.NOSecurityHeaderFoundInTheSoapHeader,
		            this.handler().buildCfgHierarchyInfo()),
		      SExceptionInfoWSSE.WSSE_InvalidSecurity); }
		// No header and no minimum above zero: the null list reaches the count check as zero
		// assertions, which passes.
		if (secLen == 0) return new AssertionExtractorRsp(null, null);
		Element secHeader = (Element) nlSec.item(0);
		Object headerIdnet = secHeader.getParentNode();
		Object secIdent = sHeader;
		// The security header must be a direct child of the SOAP header.
		if (!headerIdnet.equals(secIdent))
			throw new InternalExternalException(new SException(
			      SExceptionInfoWSSE.SecurityHeaderNotParentOfSoapHeader, "should be :" + secIdent
			            + ", but is :" + headerIdnet, this.handler().buildCfgHierarchyInfo()),
			      SExceptionInfoWSSE.WSSE_InvalidSecurity);

		// Read on every call, unlike the base settings read in classLoaded.
		final boolean adopt = this.handler().getAttrValBool("domAdoptionSoapHeader", false);
		if (adopt) secHeader = SusiSoapTransactionData.domAdoptionToNewDocument(trans.stl(),
		      secHeader, "SoapSecurityHeader");

		// The possibly adopted header is both searched and passed as the parent, so the parent
		// check compares against the element the assertions were actually found in.
		return new AssertionExtractorRsp(getAssertionNodeList(trans, secHeader), secHeader);
	}
}
