/*
 * Builds WS-Trust request elements for managing TRS contacts and reads contact results back from
 * responses. Each operation pairs two methods. A context method checks its inputs, collects them
 * as ElgaClaims or as a cancel or validate target, and sets token type, request type and claims
 * dialect on a WSTrustContext. An Elem method hands that context to the inherited
 * buildElementFromContext together with an operation-specific error code. The reading side steps
 * from SOAP message to root element to RequestSecurityTokenResponseCollection and then extracts
 * either a single TRID or one TRContainer per response.
 */
package com.lanbelor.wst.client.trs;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.exception.info.SExceptionInfoTRS;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.susi.security.wst.client.RstRstrClient;
import com.lanbelor.wstrust.TRPatientID;
import com.lanbelor.wstrust.TRString;
import com.lanbelor.wstrust.WSTClaimTSConstants;
import com.lanbelor.wstrust.WSTrustContext;
import com.lanbelor.wstrust.WSTrustUtilities;
import com.lanbelor.wstrust.claims.ElgaClaims;
import com.lanbelor.wstrust.claims.TRContainer;
import com.lanbelor.xml.writer.XmlSerializer;

import jakarta.xml.soap.SOAPMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.opensaml.soap.wstrust.RequestSecurityTokenResponse;
import org.opensaml.soap.wstrust.RequestSecurityTokenResponseCollection;
import org.w3c.dom.Element;

public class TRSRstRstrClient extends RstRstrClient {

//****************************************************************************
// constructors
//****************************************************************************
	public TRSRstRstrClient(boolean allowNullValues) {
		// The flag is handed straight to the parent; the no-argument constructor below leaves
		// whatever default the parent applies.
		super(allowNullValues);
	}

	public TRSRstRstrClient() {
	}

//****************************************************************************
// (manage) add contact element
//****************************************************************************
	/**
	 * Create rst element for TRS add contact request
	 *
	 * @throws SException
	 */
	public Element createTRSAddContactElem(String contactType, String identMethod, String orgID, String patID, Date contactDate) throws SException {
		// The context is built first, so every parameter check runs before any element is
		// produced; the add-contact RST error code is passed along to the element builder.
		return buildElementFromContext(createTRSAddContactContext(contactType, identMethod, orgID, patID, contactDate), SExceptionInfoTRS.UnableToCreateContactAddIssueRST);
	}
	public Element createTRSAddContactElemECARD(String contactType, String identMethod, String orgID, String patID, Date contactDate, Object eCardContact) throws SException {
		// Uses the same error code as the plain add, so a failure here cannot be told apart from
		// one in createTRSAddContactElem by code alone.
		return buildElementFromContext(createTRSAddContactContextECARD(contactType, identMethod, orgID, patID, contactDate, eCardContact), SExceptionInfoTRS.UnableToCreateContactAddIssueRST);
	}

//****************************************************************************
// (manage) add contact context
//****************************************************************************
	/**
	 * Create context for create contact
	 *
	 * @throws SException
	 */
	public WSTrustContext createTRSAddContactContext(String contactType, String identMethod, String orgID, String patID, Date contactDate) throws SException {
		//check params
		checkNotNull(contactType,"contactType",SExceptionInfoTRS.ContactTypeIsNull);
		checkNotNull(identMethod,"identMethod",SExceptionInfoTRS.IdentificationMethodIsNull);
		checkNotNull(orgID,"orgID",SExceptionInfoTRS.OrganizationIDIsNull);
		checkNotNull(patID,"patID",SExceptionInfoTRS.PatientIdentifierIsNull);
		checkNotNull(contactDate,"contactDate",SExceptionInfoTRS.ContactDateIDIsNull);
		//create claims
		ElgaClaims claims = new ElgaClaims();
		// Each claim is added only for a non-null value, so if a check lets a null through, that
		// claim is left out of the request instead of being written empty; claims go in the order
		// type, method, organization, patient, date.
		if (contactType != null)
			claims.add(WSTClaimTSConstants.URI_ContactType, WSTClaimTSConstants.URI_DT_AnyURI,contactType);
		if (identMethod != null)
			claims.add(WSTClaimTSConstants.URI_IdentMethod, WSTClaimTSConstants.URI_DT_AnyURI,identMethod);
		if (orgID != null)
			claims.add(WSTClaimTSConstants.URI_XSPA_ORG_ID, WSTClaimTSConstants.URI_DT_AnyURI,orgID);
		if (patID != null)
			claims.add(WSTClaimTSConstants.URI_XSPA_RESOURCE_ID, WSTClaimTSConstants.URI_DT_String,patID);
		// The date is wrapped in a Joda DateTime, moved to UTC and written as its ISO 8601 text,
		// so the claim names the same instant whatever the local time zone is.
		if (contactDate != null)
			claims.add(WSTClaimTSConstants.URI_ContactDate, WSTClaimTSConstants.URI_DT_DateTime,new DateTime(contactDate).toDateTime(DateTimeZone.UTC).toString());
		//create context
		WSTrustContext wstCtx = new WSTrustContext();
		// Contact token type with an Issue request creates a contact; the same token type is
		// reused with Cancel for invalidation and with Status for the last active lookup, so the
		// request type is what separates these operations.
		wstCtx.setTokenType(WSTClaimTSConstants.URI_TokenType_Contact);
		wstCtx.setRequestType(WSTClaimTSConstants.URI_RequestTypeIssue);
		wstCtx.setClaims(claims);
		// The same dialect literal is set by every context that carries claims (add, delegate,
		// last active and GDA list); the invalidate and plain list contexts set neither claims nor
		// dialect.
		wstCtx.setDialect("urn:tiani-spirit:bes:2013:claims");
		return wstCtx;
	}
	/**
	 * Create context for create contact with eCard token contact assert in RST
	 *
	 * @throws SException
	 */
	public WSTrustContext createTRSAddContactContextECARD(String contactType, String identMethod, String orgID, String patID, Date contactDate, Object eCardContact) throws SException {
		//get base context
		WSTrustContext ctx = createTRSAddContactContext(contactType, identMethod, orgID, patID, contactDate);
		//check eCardContext
		checkNotNull(eCardContact,"eCardContact",SExceptionInfoTRS.ECARDContactAssertionIsNull);
		//eCard contact 
		if (eCardContact != null) {
			// An Element is serialized to base64 here, while any other object is cast to String
			// and taken as already base64 encoded; a non-String object therefore fails with
			// ClassCastException at the cast.
			if (eCardContact instanceof Element) {
				//convert element to B64Binary
				String b64;
				// Any serializer failure is wrapped in an SException with the eCard base64 error
				// code and the original exception as cause.
				try {
					b64 = new XmlSerializer().serialize2B64((Element)eCardContact);
				} catch (Exception e) {
					throw new SException(SExceptionInfoTRS.UnableToCreateB64StringFromeCardContact, "TRSRstRstr/createTRSAddContactContextECARD",e);
				}
				ctx.getClaims().add(WSTClaimTSConstants.URI_EcardContactB64, WSTClaimTSConstants.URI_DT_Base64Binary,b64);
			} else {
				//string = b64 String
				ctx.getClaims().add(WSTClaimTSConstants.URI_EcardContactB64, WSTClaimTSConstants.URI_DT_Base64Binary,(String)eCardContact);
			}
		}
		// The base context's Issue request type, claims and dialect are kept, with the eCard claim
		// appended; only the token type is switched to the eCard variant, and this must follow the
		// base call because that call sets plain Contact.
		ctx.setTokenType(WSTClaimTSConstants.URI_TokenType_Contact_ECARD);
		return ctx;
	}

//****************************************************************************
// (manage) invalidate contact element
//****************************************************************************
	/**
	 * Create rst element for TRS invalidate contact request
	 *
	 * @throws SException
	 */
	public Element createTRSInvalidateContactElem(String trid) throws SException {
		// Same pattern as the add element: the context, and with it the TRID check, comes first.
		return buildElementFromContext(createTRSInvalidateContactContext(trid), SExceptionInfoTRS.UnableToCreateInvalidateContactCancelRST);
	}

//****************************************************************************
// (manage) invalidate contact context
//****************************************************************************
	/**
	 * Create context for invalidate contact
	 *
	 * @throws SException
	 */
	public WSTrustContext createTRSInvalidateContactContext(String trid) throws SException {
		//check params
		checkNotNull(trid,"TRID",SExceptionInfoTRS.TRID_IsNull);
		//create context
		WSTrustContext wstCtx = new WSTrustContext();
		wstCtx.setTokenType(WSTClaimTSConstants.URI_TokenType_Contact);
		// Invalidation is a Cancel request with no claims; the contact is identified only by its
		// TRID, wrapped as a TRString cancel target.
		wstCtx.setRequestType(WSTClaimTSConstants.URI_RequestTypeCancel);
		if (trid != null)
			wstCtx.setCancelTarget(new TRString(trid));
		return wstCtx;
	}

//****************************************************************************
// (manage) LIST contact element
//****************************************************************************
	/**
	 * Create rst element for list contact request
	 *
	 * @throws SException
	 */
	public Element createTRSListContactElem(String patID) throws SException {
		// The plain list uses the status RST error code, which the GDA variant below shares.
		return buildElementFromContext(createTRSListContactContext(patID), SExceptionInfoTRS.UnableToCreateListContactStatusRST);
	}
	public Element createTRSListContactGDAElem(String patID,String gdaOID, String kbStatusFlag) throws SException {
		// The context method takes its arguments as patient, status flag, organization, unlike
		// this method's patient, organization, flag order, so match them by name rather than by
		// position when either signature changes.
		return buildElementFromContext(createTRSListGDAContactContext(patID, kbStatusFlag, gdaOID), SExceptionInfoTRS.UnableToCreateListContactStatusRST);
	}

//****************************************************************************
// (manage) list contact context
//****************************************************************************
	/**
	 * Create context for list contact
	 *
	 * @throws SException
	 */
	public WSTrustContext createTRSListContactContext(String patID) throws SException {
		//check params
		checkNotNull(patID,"PatientID",SExceptionInfoTRS.PatientIdentifierIsNull);
		//create context
		WSTrustContext wstCtx = new WSTrustContext();
		// The patient identifier is sent as a TRPatientID validate target rather than as a claim,
		// and no claims or dialect are set; the token type selects the contact list and the
		// request type asks for status.
		if (patID != null)
			wstCtx.setValidateTarget(new TRPatientID(patID));
		wstCtx.setTokenType(WSTClaimTSConstants.URI_TokenType_Contact_List);
		wstCtx.setRequestType(WSTClaimTSConstants.URI_RequestTypeStatus);
		return wstCtx;
	}

//****************************************************************************
// (manage) delegate contact element
//****************************************************************************
	/**
	 * Create rst element for delegate contact request
	 *
	 * @throws SException
	 */
	public Element createTRSDelegateContactElem(String orgIDDelegator, String orgIDDelegatedTo, String patID) throws SException {
		return buildElementFromContext(createTRSDelegateContactContext(orgIDDelegator, orgIDDelegatedTo, patID), SExceptionInfoTRS.UnableToCreateInvalidateContactDelegateRST);
	}

//****************************************************************************
// (manage) delegate contact context
//****************************************************************************
	/**
	 * Create context for delegate contact
	 *
	 * @throws SException
	 */
	public WSTrustContext createTRSDelegateContactContext(String orgIDDelegator, String orgIDDelegatedTo, String patID) throws SException {
		//check params
		checkNotNull(orgIDDelegator,"orgIDDelegator",SExceptionInfoTRS.OrganizationIDIsNull);
		checkNotNull(orgIDDelegatedTo,"orgIDDelegatedTo",SExceptionInfoTRS.OrganizationIDDelegatorIsNull);
		checkNotNull(patID,"patientID",SExceptionInfoTRS.PatientIdentifierIsNull);
		//create claims
		ElgaClaims claims = new ElgaClaims();
		// The delegating organization goes into the same organization claim used by add contact
		// and the receiving organization into a separate delegate claim, so the two are told apart
		// by claim URI.
		if (orgIDDelegator != null)
			claims.add(WSTClaimTSConstants.URI_XSPA_ORG_ID, WSTClaimTSConstants.URI_DT_AnyURI,orgIDDelegator);
		if (orgIDDelegatedTo != null)
			claims.add(WSTClaimTSConstants.URI_OrgIDDelegate, WSTClaimTSConstants.URI_DT_AnyURI,orgIDDelegatedTo);
		if (patID != null)
			claims.add(WSTClaimTSConstants.URI_XSPA_RESOURCE_ID, WSTClaimTSConstants.URI_DT_String,patID);
		//create context
		WSTrustContext ctx = new WSTrustContext();
		// Delegation is an Issue request with its own token type; TRSSoapClient reads its response
		// with getTRIDFromRSTRC, so exactly one token is expected back.
		ctx.setRequestType(WSTClaimTSConstants.URI_RequestTypeIssue);
		ctx.setTokenType(WSTClaimTSConstants.URI_TokenType_Contact_Delegate);
		ctx.setClaims(claims);
		ctx.setDialect("urn:tiani-spirit:bes:2013:claims");
		return ctx;
	}

//****************************************************************************
// (manage) last active contact element
//****************************************************************************
	/**
	 * Create rst element for last active contact request
	 *
	 * @throws SException
	 */
	public Element createTRSLastActiveContactElem(String orgID, String patID) throws SException {
		return buildElementFromContext(createTRSLastActiveContactContext(orgID, patID), SExceptionInfoTRS.UnableToCreateGetLastActivContactStatusRST);
	}

//****************************************************************************
// (manage) last active contact context
//****************************************************************************
	/**
	 * Create context for last active contact
	 *
	 * @throws SException
	 */
	public WSTrustContext createTRSLastActiveContactContext(String orgID, String patID) throws SException {
		//check params
		checkNotNull(orgID,"organizationID",SExceptionInfoTRS.OrganizationIDDelegatorIsNull);
		checkNotNull(patID,"patientID",SExceptionInfoTRS.PatientIdentifierIsNull);
		//create claims
		ElgaClaims claims = new ElgaClaims();
		// Same organization and patient claims as add contact, but no type, method or date.
		if (orgID != null)
			claims.add(WSTClaimTSConstants.URI_XSPA_ORG_ID, WSTClaimTSConstants.URI_DT_AnyURI,orgID);
		if (patID != null)
			claims.add(WSTClaimTSConstants.URI_XSPA_RESOURCE_ID, WSTClaimTSConstants.URI_DT_String,patID);
		//create context
		WSTrustContext ctx = new WSTrustContext();
		// A Status request on the plain Contact token type; TRSSoapClient reads the result as a
		// list and returns its first entry, or null when the list is empty.
		ctx.setRequestType(WSTClaimTSConstants.URI_RequestTypeStatus);
		ctx.setTokenType(WSTClaimTSConstants.URI_TokenType_Contact);
		ctx.setClaims(claims);
		ctx.setDialect("urn:tiani-spirit:bes:2013:claims");
		return ctx;
	}

//****************************************************************************
// get information from RSTRC
//****************************************************************************
	/**
	 * get list of contacts from SOAP response
	 */
	public List<TRContainer> getTRSListFromSoap(SOAPMessage soap) throws SException {
		// The three list readers chain downward, SOAP message to root element to response
		// collection, each rejecting a null input with the error code for its own level before
		// passing on.
		if (soap == null)
			throw new SException(SExceptionInfoSoap.SOAPMessageIsNull,"TRSRstRstr/getTRSListFromSoap");
		return getTRSListFromElem(getRootElemFromSoap(soap,"getTRSListFromSoap"));
	}
	/**
	 * get list of contacts from RSTRC element
	 */
	public List<TRContainer> getTRSListFromElem(Element elem) throws SException {
		if (elem == null)
			throw new SException(SExceptionInfoSoap.ElementIsNull,"TRSRstRstr/getTRSListFromElem");
		return getTRSListFromRSTRC(toRSTRC(elem,"getTRSListFromElem"));
	}
	/**
	 * get list of contacts from RSTRC object
	 */
	public List<TRContainer> getTRSListFromRSTRC(RequestSecurityTokenResponseCollection rstrc) throws SException {
		if (rstrc == null)
			throw new SException(SExceptionInfoWST.RSTRC_IsNull,"TRSRstRstr/getTRSListFromRSTRC");
		//get RSTR
		List<RequestSecurityTokenResponse> rstr = WSTrustUtilities.getWSTRequestSecurityTokenResponse(rstrc);
		//iterate over all RSTR objects and get details
		ArrayList<TRContainer> trss = new ArrayList<TRContainer>();
		// One TRContainer is added per response, in the order the utility returns them; an empty
		// collection gives an empty list, not an error.
		for (RequestSecurityTokenResponse t : rstr)
			trss.add(WSTrustUtilities.getTRDetails(t));
		return trss;
	}
	/**
	 * get TRID from RSTRC received via SOAP
	 */
	public String getTRIDFromRSTRC(SOAPMessage soap) throws SException {
		// These getTRIDFromRSTRC overloads chain the same way as the list readers, ending in the
		// collection overload that enforces a single response.
		if (soap == null)
			throw new SException(SExceptionInfoSoap.SOAPMessageIsNull,"TRSRstRstr/getTRIDFromRSTR");
		return getTRIDFromRSTRC(getRootElemFromSoap(soap,"getTRIDFromRSTRC"));
	}
	/**
	 * get TRID from RSTRC element
	 */
	public String getTRIDFromRSTRC(Element rstrc) throws SException {
		if (rstrc == null)
			throw new SException(SExceptionInfoSoap.ElementIsNull,"TRSRstRstr/getTRIDFromRSTR");
		return getTRIDFromRSTRC(toRSTRC(rstrc,"getTRIDFromRSTRC"));
	}
	public String getTRIDFromRSTRC(RequestSecurityTokenResponseCollection rstrc) throws SException {
		if (rstrc == null)
			throw new SException(SExceptionInfoWST.RSTRC_IsNull,"TRSRstRstr/getTRIDFromRSTR");
		//get RSTR
		List<RequestSecurityTokenResponse> rstr = WSTrustUtilities.getWSTRequestSecurityTokenResponse(rstrc);
		// Exactly one response is accepted: with two the multiple-token error is thrown, with none
		// the no-token error, and only with one is its TRID returned.
		if (rstr.size() > 1)
			throw new SException(SExceptionInfoWST.MultipleTokensReceivedInRSTROnlyOneExpected,"TRSRstRstr/getTRIDFromRSTR");
		if (rstr.size() < 1)
			throw new SException(SExceptionInfoWST.NoTokenReceivedInRSTR,"TRSRstRstr/getTRIDFromRSTR");
		return WSTrustUtilities.getTRID(rstr.get(0));
	}

//****************************************************************************
// (manage) list contact context
//****************************************************************************
	/**
	 * Create context for list contact
	 *
	 * @throws SException
	 */
	public WSTrustContext createTRSListGDAContactContext(String patID, String kbStatusFlag, String gdaOID) throws SException {
		//check params
		checkNotNull(gdaOID,"gdaOID",SExceptionInfoTRS.OrganizationIDIsNull);
		checkNotNull(patID,"patID",SExceptionInfoTRS.PatientIdentifierIsNull);
		checkNotNull(kbStatusFlag,"kbStatusFlag",SExceptionInfoTRS.UnableToGetKBStatusFlagFromRST);
		//create claims
		ElgaClaims claims = new ElgaClaims();
		// Unlike the plain list, the patient goes in as a resource claim here, next to the
		// organization and KB status flag claims; the flag is typed as a plain string.
		if (gdaOID != null)
			claims.add(WSTClaimTSConstants.URI_XSPA_ORG_ID, WSTClaimTSConstants.URI_DT_AnyURI,gdaOID);
		if (patID != null)
			claims.add(WSTClaimTSConstants.URI_XSPA_RESOURCE_ID, WSTClaimTSConstants.URI_DT_String,patID);
		if (kbStatusFlag != null)
			claims.add(WSTClaimTSConstants.URI_KBStatusFlag, WSTClaimTSConstants.URI_DT_String,kbStatusFlag);
		//create context
		WSTrustContext wstCtx = new WSTrustContext();
		wstCtx.setClaims(claims);
		wstCtx.setDialect("urn:tiani-spirit:bes:2013:claims");
		// Pairs the GDA list token type with a Status request, as the plain list does with its own
		// token type.
		wstCtx.setTokenType(WSTClaimTSConstants.URI_TokenType_Contact_List_GDA);
		wstCtx.setRequestType(WSTClaimTSConstants.URI_RequestTypeStatus);
		return wstCtx;
	}

}
