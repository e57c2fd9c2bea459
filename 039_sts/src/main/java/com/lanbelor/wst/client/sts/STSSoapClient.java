/*
 * Sends WS-Trust issue, cancel, renew and validate requests to a security token service over SOAP,
 * and turns the replies into wrapped SAML assertions or check results. Every public operation
 * takes the same path: it opens a named part on the transaction log from stl(), has the
 * STSRstRstrClient helper build the request element, and sends it through processSoap with a
 * WS-Trust action URI and an error code for that operation. It then passes the SOAP reply back to
 * the same helper to extract or check the result, and closes the log part in a finally block. One
 * helper instance is created per client and shared by every call. The list-returning issue methods
 * also share one listener that copies a community endpoint from the reply into each assertion.
 */
package com.lanbelor.wst.client.sts;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.wst.client.RSTRReaderListener;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.wstrust.claims.ElgaClaims;

import jakarta.xml.soap.SOAPMessage;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.joda.time.DateTime;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.soap.wstrust.RequestSecurityTokenResponse;
import org.opensaml.soap.wstrust.RequestedSecurityToken;
import org.w3c.dom.Element;

/**
 * Inherits the endpoint, the attached assertion elements and the transaction log from
 * SusiSoapClient, and adds only the WS-Trust request building and reply parsing through the
 * helper.
 */
public class STSSoapClient extends SusiSoapClient {

	/**
	 * Set in both constructors and never replaced, so settings made on it through
	 * setAllowNullValues or rstrClient() stay in force for every later request from this client.
	 */
	private STSRstRstrClient client;

	public STSSoapClient(WSE url, Element[] assertions, STLSoap stl) throws SException {
		super(url, assertions, stl);
		client = new STSRstRstrClient();
	}

	public STSSoapClient(WSE url, Element[] assertions, STLSoap stl, SusiTransactionData inputData) throws SException {
		super(url, assertions, stl, inputData);
		client = new STSRstRstrClient();
	}

	/**
	 * The flag is stored in the shared helper, so it applies to requests that helper builds after
	 * this call.
	 */
	public void setAllowNullValues(boolean allowNullValues) {
		client.setAllowNullValues(allowNullValues);
	}

	/**
	 * Returns the live helper rather than a copy, so changes a caller makes to it affect what
	 * every method of this client builds and parses.
	 */
	public STSRstRstrClient rstrClient() {
		return client;
	}

	/**
	 * Issues generic treatment assertions. The token type must not be null and
	 * must be a valid URI.
	 */
	public List<WrappedSAMLAssertion> issueGenericTreatment(
			String patientID,
			String callingService,
			String action,
			String callingFacade,
			String communities,
			String tokenType,
			Object actAsReference,
			String dialect
	) throws SException {
		// The part opened here is closed in the finally block, so the log stays balanced even when
		// the null check, URI parsing or SOAP call throws.
		this.stl().startPart(this.getClass(), "issueGenericTreatment");
		try {
			// Checked before new URI, which would throw NullPointerException on null; this way the
			// caller gets an SException with the TokenTypeIsNull code instead.
			if (tokenType == null) {
				throw new SException(SExceptionInfoWST.TokenTypeIsNull, "STSSoapClient");
			}
			Element el;
			try {
				el = client.createIssueGenericTreatmentElem(patientID, callingService, action, callingFacade, communities, new URI(tokenType), actAsReference, dialect);
			} catch (URISyntaxException e) {
				// A string that is not valid URI syntax, such as one containing a space, ends up
				// here, and the bad value is carried in the exception.
				throw new SException(SExceptionInfoWST.WrongUriSyntaxForRST, tokenType, "STSSoapClient", e);
			}
			// Sends the element with the WS-Trust Issue action; soap() takes the raw SOAPMessage
			// from the result for the helper to parse.
			SOAPMessage rsp = this.processSoap(el, "http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue",
					SExceptionInfoSTS.UnableToProcessIssueGenericTreatmentIssueRSTViaSOAPClient).soap();
			// Unlike the single-assertion methods, this passes treatmentReaderListener, so each
			// reply must carry a community endpoint or the call fails.
			return client.extractAssertions(rsp, "issueGenericTreatment", false, treatmentReaderListener);
		} finally {
			this.stl().stopActPart();
		}
	}

	/**
	 * Copies the community endpoint from the RSTR into the assertion; fails if the
	 * RSTR does not carry one.
	 */
	private RSTRReaderListener treatmentReaderListener = new RSTRReaderListener() {
		// Receives the extracted assertion together with the RSTR and requested token it came
		// from, so values from the surrounding reply can be attached to the assertion.
		@Override
		public void readRSTR(WrappedSAMLAssertion assertion, RequestSecurityTokenResponse rstr,
				RequestedSecurityToken rst) throws SException {
			String communityEndpoint = SAML2Utilities.getCommunityEndpoint(rstr);
			// A missing endpoint is a hard failure: the exception propagates out of readRSTR, so
			// the calling issue method returns no list rather than assertions without the value.
			if (communityEndpoint == null) {
				throw new SException(SExceptionInfoWST.CommunityEndpointNotFoundInRSTR, "STSSoapClient");
			}
			// Stored under the key CommunityEndpoint in the assertion's values resolver, where
			// later code can look it up by that name.
			assertion.addValuesResolverValue("CommunityEndpoint", communityEndpoint);
		}
	};

	/**
	 * Issues treatment assertions.
	 */
	public List<WrappedSAMLAssertion> issueTreatment(
			String patientID,
			String callingService,
			String action,
			String callingFacade,
			String communities,
			Object actAsReference,
			String dialect
	) throws SException {
		this.stl().startPart(this.getClass(), "issueTreatment");
		try {
			// Same flow as issueGenericTreatment, but with no token type, so no null or URI checks
			// come first.
			Element el = client.createIssueTreatmentElem(patientID, callingService, action, callingFacade, communities, actAsReference, dialect);
			SOAPMessage rsp = this.processSoap(el, "http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue",
					SExceptionInfoSTS.UnableToProcessIssueTreatmentIssueRSTViaSOAPClient).soap();
			return client.extractAssertions(rsp, "issueTreatment", false, treatmentReaderListener);
		} finally {
			this.stl().stopActPart();
		}
	}

	/**
	 * ISSUE USER2 ASSERTION
	 */
	public List<WrappedSAMLAssertion> issueUser2(
			String patientID,
			String callingService,
			String action,
			String callingFacade,
			String communities,
			Object actAsReference
	) throws SException {
		this.stl().startPart(this.getClass(), "issueUser2");
		try {
			Element el = client.createIssueUser2Elem(patientID, callingService, action, callingFacade, communities, actAsReference);
			SOAPMessage rsp = this.processSoap(el, "http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue",
					SExceptionInfoSTS.UnableToProcessIssueUser2IssueRSTViaSOAPClient).soap();
			// Uses the same listener as the treatment methods, so a User2 reply without a
			// community endpoint fails the same way.
			return client.extractAssertions(rsp, "issueUser2", false, treatmentReaderListener);
		} finally {
			this.stl().stopActPart();
		}
	}

	/**
	 * Mirrors issueUser2 with the Mandate2 request element and error code; its reply also needs a
	 * community endpoint, because the same listener is used.
	 */
	public List<WrappedSAMLAssertion> issueMandate2(
			String patientID,
			String callingService,
			String action,
			String callingFacade,
			String communities,
			Object actAsReference
	) throws SException {
		this.stl().startPart(this.getClass(), "issueMandate2");
		try {
			Element el = client.createIssueMandate2Elem(patientID, callingService, action, callingFacade, communities, actAsReference);
			SOAPMessage rsp = this.processSoap(el, "http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue",
					SExceptionInfoSTS.UnableToProcessIssueMandate2IssueRSTViaSOAPClient).soap();
			return client.extractAssertions(rsp, "issueMandate2", false, treatmentReaderListener);
		} finally {
			this.stl().stopActPart();
		}
	}

	/**
	 * Returns one assertion through extractSingleAssertion with no listener, so no community
	 * endpoint is needed in the reply.
	 */
	public WrappedSAMLAssertion issueHCP(String requestedRole) throws SException {
		this.stl().startPart(this.getClass(), "issueHCP");
		try {
			Element el = client.createIssueHCPElem(requestedRole);
			SOAPMessage rsp = this.processSoap(el, "http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue",
					SExceptionInfoSTS.UnableToProcessIssueHCPIssueRSTViaSOAPClient).soap();
			WrappedSAMLAssertion wrappedAssertion = client.extractSingleAssertion(rsp, "issueHCP");
			return wrappedAssertion;
		} finally {
			this.stl().stopActPart();
		}
	}

	/**
	 * Same as the one-argument issueHCP, but the created and expires times are passed to the
	 * helper when it builds the request.
	 */
	public WrappedSAMLAssertion issueHCP(String requestedRole, DateTime created, DateTime expires)
			throws SException {
		this.stl().startPart(this.getClass(), "issueHCP");
		try {
			Element el = client.createIssueHCPElem(requestedRole, created, expires);
			SOAPMessage rsp = this.processSoap(el, "http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue",
					SExceptionInfoSTS.UnableToProcessIssueHCPIssueRSTViaSOAPClient).soap();
			WrappedSAMLAssertion wrappedAssertion = client.extractSingleAssertion(rsp, "issueHCP");
			return wrappedAssertion;
		} finally {
			this.stl().stopActPart();
		}
	}

	/******************************************************************************
	 *** Generic issue assertion
	 *******************************************************************************/
	public WrappedSAMLAssertion issueGeneric(String dialect, URI tokenType, ElgaClaims claims, DateTime created,
			DateTime expires) throws SException {
		this.stl().startPart(this.getClass(), "issueGeneric");
		try {
			// Dialect, token type, claims and the validity window all go to the helper unchanged;
			// this method does no checks of its own on them.
			Element el = client.createGenericIssueElem(dialect, tokenType, claims, created, expires);
			SOAPMessage rsp = this.processSoap(el, "http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue",
					SExceptionInfoSTS.UnableToProcessIssueGenericRSTViaSOAPClient).soap();
			WrappedSAMLAssertion wrappedAssertion = client.extractSingleAssertion(rsp, "issueGeneric");
			return wrappedAssertion;
		} finally {
			this.stl().stopActPart();
		}
	}

	/**
	 * Takes no arguments, so everything in the request comes from the helper and from the
	 * assertions already attached to this client.
	 */
	public WrappedSAMLAssertion issueServiceAssertion() throws SException {
		this.stl().startPart(this.getClass(), "issueServiceAssertion");
		try {
			Element el = client.createIssueServiceAssertionElem();
			SOAPMessage rsp = this.processSoap(el, "http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue",
					SExceptionInfoSTS.UnableToProcessIssueServiceIssueRSTViaSOAPClient).soap();
			WrappedSAMLAssertion wrappedAssertion = client.extractSingleAssertion(rsp, "issueServiceAssertion");
			return wrappedAssertion;
		} finally {
			this.stl().stopActPart();
		}
	}

	/**
	 * Same flow as issueServiceAssertion, with the User1 request element and its own error code.
	 */
	public WrappedSAMLAssertion issueUser1Assertion() throws SException {
		this.stl().startPart(this.getClass(), "issueUser1Assertion");
		try {
			Element el = client.createIssueUser1AssertionElem();
			SOAPMessage rsp = this.processSoap(el, "http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue",
					SExceptionInfoSTS.UnableToProcessIssueUser1IssueRSTViaSOAPClient).soap();
			WrappedSAMLAssertion wrappedAssertion = client.extractSingleAssertion(rsp, "issueUser1Assertion");
			return wrappedAssertion;
		} finally {
			this.stl().stopActPart();
		}
	}

	/**
	 * Same flow as issueUser1Assertion, with the Mandate1 request element and its own error code.
	 */
	public WrappedSAMLAssertion issueMandate1Assertion() throws SException {
		this.stl().startPart(this.getClass(), "issueMandate1Assertion");
		try {
			Element el = client.createIssueMandate1AssertionElem();
			SOAPMessage rsp = this.processSoap(el, "http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue",
					SExceptionInfoSTS.UnableToProcessIssueMandate1IssueRSTViaSOAPClient).soap();
			WrappedSAMLAssertion wrappedAssertion = client.extractSingleAssertion(rsp, "issueMandate1Assertion");
			return wrappedAssertion;
		} finally {
			this.stl().stopActPart();
		}
	}

	/******************************************************************************
	 *** CANCEL ASSERTION
	 *******************************************************************************/

	public void cancelAssertion(URI tokenTypeToCancel, Assertion assertionToCancel) throws SException {
		// The log part name includes the token type, so a cancel for a type URI such as urn:x is
		// logged as cancelAssertion:urn:x.
		this.stl().startPart(this.getClass(), "cancelAssertion:" + tokenTypeToCancel);
		try {
			// refer to the assertion by its ID if it is already attached to this client
			Object toCancel = assertionToCancel;
			// When assertion elements are attached, assertionToCancel must have a non-null ID,
			// because getID() is called on it for each element compared.
			if (this.assertions() != null) {
				for (Element elem : this.assertions()) {
					// The loop does not stop at the first match; any match switches toCancel from
					// the Assertion object to its String ID.
					if (assertionToCancel.getID().equals(elem.getAttribute("ID"))) {
						toCancel = assertionToCancel.getID();
					}
				}
			}
			// toCancel is either the full Assertion or just its ID, and the helper builds the
			// cancel reference from whichever it gets.
			Element el = client.createCancelAssertionElem(tokenTypeToCancel, toCancel);
			// Uses the WS-Trust Cancel action rather than Issue.
			SOAPMessage rsp = this.processSoap(el, "http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Cancel",
					SExceptionInfoSTS.UnableToProcessCancelAssertoinRSTViaSOAPClient).soap();
			// Nothing is returned; the outcome of the cancel rests on what checkIsCanceled does
			// with the reply.
			client.checkIsCanceled(rsp, tokenTypeToCancel);
		} finally {
			this.stl().stopActPart();
		}
	}

	/******************************************************************************
	 *** Generic issue assertion
	 *******************************************************************************/
	public WrappedSAMLAssertion issueGenericAssertion(String tokenType) throws SException {
		// Unlike the other methods, the log part is named by the token type string itself rather
		// than by the method name.
		this.stl().startPart(this.getClass(), tokenType);
		try {
			// Passing null for both times leaves the validity window to the helper; the
			// three-argument overload supplies them explicitly.
			Element el = client.createIssueGenericElem(tokenType, null, null);
			SOAPMessage rsp = this.processSoap(el, "http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue",
					SExceptionInfoSTS.UnableToProcessIssueGenericRSTViaSOAPClient).soap();
			// The token type also serves as the operation name handed to the extractor.
			WrappedSAMLAssertion wrappedAssertion = client.extractSingleAssertion(rsp, tokenType);
			return wrappedAssertion;
		} finally {
			this.stl().stopActPart();
		}
	}

	/******************************************************************************
	 *** Generic issue assertion
	 *******************************************************************************/
	public WrappedSAMLAssertion issueGenericAssertion(String tokenType, DateTime created, DateTime expires)
			throws SException {
		this.stl().startPart(this.getClass(), tokenType);
		try {
			// Same as the one-argument overload, but the created and expires values go into the
			// request.
			Element el = client.createIssueGenericElem(tokenType, created, expires);
			SOAPMessage rsp = this.processSoap(el, "http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue",
					SExceptionInfoSTS.UnableToProcessIssueGenericRSTViaSOAPClient).soap();
			WrappedSAMLAssertion wrappedAssertion = client.extractSingleAssertion(rsp, tokenType);
			return wrappedAssertion;
		} finally {
			this.stl().stopActPart();
		}
	}

	/******************************************************************************
	 *** RE-NEW ASSERTION
	 *******************************************************************************/
	public WrappedSAMLAssertion reNewAssertion(URI tokenTypeToRenew, Assertion assertionToRenew) throws SException {
		this.stl().startPart(this.getClass(), "reNewAssertion");
		try {
			// The variable keeps the name toCancel here too; it holds the Assertion, or its ID if
			// an attached element has the same ID, exactly as in cancelAssertion.
			Object toCancel = assertionToRenew;
			if (this.assertions() != null) {
				for (Element elem : this.assertions()) {
					if (assertionToRenew.getID().equals(elem.getAttribute("ID"))) {
						toCancel = assertionToRenew.getID();
					}
				}
			}
			Element el = client.createReNewAssertionElem(tokenTypeToRenew, toCancel);
			// Sent with the WS-Trust Renew action; the reply is expected to carry exactly one new
			// assertion.
			SOAPMessage rsp = this.processSoap(el, "http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Renew",
					SExceptionInfoSTS.UnableToProcessRenewAssertoinRSTViaSOAPClient).soap();
			return client.extractSingleAssertion(rsp, "reNewAssertion");
		} finally {
			this.stl().stopActPart();
		}
	}

	/******************************************************************************
	 *** VALIDATE ASSERTION
	 *******************************************************************************/
	public String[] validateAssertion(URI tokenTypeToValidate, Assertion assertionToValidate) throws SException {
		this.stl().startPart(this.getClass(), "validateAssertion");
		try {
			// The same ID lookup as in cancel and renew decides whether the helper receives the
			// Assertion object or only its ID.
			Object toCancel = assertionToValidate;
			if (this.assertions() != null) {
				for (Element elem : this.assertions()) {
					if (assertionToValidate.getID().equals(elem.getAttribute("ID"))) {
						toCancel = assertionToValidate.getID();
					}
				}
			}
			Element el = client.createValidateAssertionElem(tokenTypeToValidate, toCancel);
			SOAPMessage rsp = this.processSoap(el, "http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Validate",
					SExceptionInfoSTS.UnableToProcessValidateAssertoinRSTViaSOAPClient).soap();
			// The String array comes straight from checkIsValidated on the Validate reply; this
			// method adds nothing to it.
			return client.checkIsValidated(rsp, tokenTypeToValidate);
		} finally {
			this.stl().stopActPart();
		}
	}
}
