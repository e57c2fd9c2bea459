/*
 * Turns the answer parts of a WSTrustContext into the DOM element of a
 * wst:RequestSecurityTokenResponseCollection. Responses are added in a fixed order: issued tokens
 * in insertion order, then treatment relationships, then a cancel confirmation, then a status.
 * Each new response comes from rstr and already carries the context's token type. addURI and
 * claims from WSTrustRSTBuilder are reused, so contact claims are written in the same form as
 * request claims.
 */
package com.lanbelor.wstrust;

import com.lanbelor.wstrust.claims.ElgaClaims;
import com.lanbelor.wstrust.claims.TRContainer;

import java.util.Map;

import org.joda.time.DateTimeZone;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.soap.wsaddressing.Address;
import org.opensaml.soap.wsaddressing.EndpointReference;
import org.opensaml.soap.wspolicy.AppliesTo;
import org.opensaml.soap.wstrust.Code;
import org.opensaml.soap.wstrust.Reason;
import org.opensaml.soap.wstrust.RequestSecurityTokenResponse;
import org.opensaml.soap.wstrust.RequestSecurityTokenResponseCollection;
import org.opensaml.soap.wstrust.RequestedAttachedReference;
import org.opensaml.soap.wstrust.RequestedSecurityToken;
import org.opensaml.soap.wstrust.RequestedTokenCancelled;
import org.opensaml.soap.wstrust.Status;
import org.opensaml.soap.wstrust.TokenType;
import org.w3c.dom.Element;

/**
 * Writes the wst:RequestSecurityTokenResponseCollection that answers a request (server side), one
 * wst:RequestSecurityTokenResponse (with the wst:TokenType of the context) for
 * <ul>
 * <li>each issued assertion: wst:RequestedSecurityToken with the assertion, and the community
 * endpoint as wsp:AppliesTo/wsa:EndpointReference/wsa:Address;</li>
 * <li>each treatment relationship: wst:RequestedAttachedReference with the TRID (see TRString) and
 * wst:Claims (the dialect of the context) with the contact type and contact date claims;</li>
 * <li>a cancel request: wst:RequestedTokenCancelled;</li>
 * <li>a status: wst:Status with wst:Code and wst:Reason.</li>
 * </ul>
 */
public class WSTrustRSTRC_ResponseBuilder {

	private final WSTrustContext context;

	public WSTrustRSTRC_ResponseBuilder(WSTrustContext context) {
		this.context = context;
	}

	public Element buildRequestSecurityTokenResponse() throws GeneralWSTrustException {
		RequestSecurityTokenResponseCollection rstrc = WSTrustUtilities.build(RequestSecurityTokenResponseCollection.ELEMENT_NAME);
		// issuedTokens is a LinkedHashMap, so responses follow the order of addIssuedToken. Adding
		// the same assertion object twice keeps one response, with the endpoint given last.
		for (Map.Entry<Assertion, String> token : context.issuedTokens().entrySet()) {
			RequestSecurityTokenResponse rstr = rstr(rstrc);
			RequestedSecurityToken requested = WSTrustUtilities.build(RequestedSecurityToken.ELEMENT_NAME);
			requested.setUnknownXMLObject(WSTrustUtilities.copy(token.getKey()));
			rstr.getUnknownXMLObjects().add(requested);
			// A null endpoint leaves out wsp:AppliesTo for that token.
			if (token.getValue() != null) {
				Address address = WSTrustUtilities.build(Address.ELEMENT_NAME);
				address.setValue(token.getValue());
				EndpointReference endpoint = WSTrustUtilities.build(EndpointReference.ELEMENT_NAME);
				endpoint.setAddress(address);
				AppliesTo appliesTo = WSTrustUtilities.build(AppliesTo.ELEMENT_NAME);
				appliesTo.getUnknownXMLObjects().add(endpoint);
				rstr.getUnknownXMLObjects().add(appliesTo);
			}
		}
		for (TRContainer tr : context.trs()) {
			RequestSecurityTokenResponse rstr = rstr(rstrc);
			RequestedAttachedReference reference = WSTrustUtilities.build(RequestedAttachedReference.ELEMENT_NAME);
			// The TRID is wrapped in a TRString, so its KeyIdentifier carries the trid value type
			// rather than SAMLID.
			reference.setSecurityTokenReference(new TRString(tr.getTRTrid()).toSecurityTokenReference());
			rstr.getUnknownXMLObjects().add(reference);
			ElgaClaims claims = new ElgaClaims();
			// Each claim is added only when its field is set; with neither set, an empty
			// wst:Claims element is still written.
			if (tr.getTRTrtype() != null)
				claims.add(WSTClaimTSConstants.URI_ContactType, WSTClaimTSConstants.URI_DT_AnyURI, tr.getTRTrtype());
			if (tr.getTRTrdate() != null)
				claims.add(WSTClaimTSConstants.URI_ContactDate, WSTClaimTSConstants.URI_DT_DateTime, tr.getTRTrdate().toDateTime(DateTimeZone.UTC).toString());
			rstr.getUnknownXMLObjects().add(WSTrustRSTBuilder.claims(context.dialect(), claims));
		}
		// A cancel is recognised by the request type alone. The confirmation is a separate
		// response that holds only the token type and an empty RequestedTokenCancelled.
		if (WSTClaimTSConstants.URI_RequestTypeCancel.equals(context.requestType()))
			rstr(rstrc).getUnknownXMLObjects().add(WSTrustUtilities.build(RequestedTokenCancelled.ELEMENT_NAME));
		// A status gets its own response. Reason is written only together with a code, so a reason
		// without a code is dropped.
		if (context.statusCode() != null) {
			Status status = WSTrustUtilities.build(Status.ELEMENT_NAME);
			Code code = WSTrustUtilities.build(Code.ELEMENT_NAME);
			code.setValue(context.statusCode());
			status.setCode(code);
			if (context.statusReason() != null) {
				Reason reason = WSTrustUtilities.build(Reason.ELEMENT_NAME);
				reason.setValue(context.statusReason());
				status.setReason(reason);
			}
			rstr(rstrc).getUnknownXMLObjects().add(status);
		}
		// With no tokens, relationships, cancel or status, the collection has no responses.
		return WSTrustUtilities.toElement(rstrc);
	}

	/** A new answer in the collection, with the token type of the context. */
	private RequestSecurityTokenResponse rstr(RequestSecurityTokenResponseCollection rstrc) {
		RequestSecurityTokenResponse rstr = WSTrustUtilities.build(RequestSecurityTokenResponse.ELEMENT_NAME);
		// Every response repeats the context's token type, or has none when it is unset.
		WSTrustRSTBuilder.addURI(rstr.getUnknownXMLObjects(), TokenType.ELEMENT_NAME, context.tokenType());
		// The response joins the collection before it has content; the caller adds its children to
		// the returned object afterwards.
		rstrc.getRequestSecurityTokenResponses().add(rstr);
		return rstr;
	}
}
