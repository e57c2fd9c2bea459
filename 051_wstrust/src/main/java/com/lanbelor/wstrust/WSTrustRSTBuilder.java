/*
 * Turns a WSTrustContext into the DOM element of a wst:RequestSecurityToken.
 * buildRequestSecurityToken adds children in a fixed order, each only when its context value is
 * set, then returns what WSTrustUtilities.toElement makes of the tree. addURI and claims are
 * package-visible, and WSTrustRSTRC_ResponseBuilder reuses them for its TokenType and Claims
 * elements. A target is either a TokenReference, written as a SecurityTokenReference, or an
 * XMLObject such as an Assertion.
 */
package com.lanbelor.wstrust;

import com.lanbelor.wstrust.claims.ElgaClaims;

import java.net.URI;
import java.util.List;

import javax.xml.namespace.QName;

import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.schema.XSAny;
import org.opensaml.core.xml.schema.XSURI;
import org.opensaml.core.xml.schema.impl.XSAnyBuilder;
import org.opensaml.soap.wssecurity.Created;
import org.opensaml.soap.wssecurity.Expires;
import org.opensaml.soap.wstrust.CancelTarget;
import org.opensaml.soap.wstrust.Claims;
import org.opensaml.soap.wstrust.Lifetime;
import org.opensaml.soap.wstrust.RenewTarget;
import org.opensaml.soap.wstrust.RequestSecurityToken;
import org.opensaml.soap.wstrust.RequestType;
import org.opensaml.soap.wstrust.TokenType;
import org.opensaml.soap.wstrust.ValidateTarget;
import org.w3c.dom.Element;

/**
 * Writes the wst:RequestSecurityToken (WS-Trust 1.3) of a WSTrustContext:
 * TokenType, RequestType, Claims (Dialect, ClaimType children), Lifetime (wsu:Created, wsu:Expires),
 * wst14:ActAs (a SecurityTokenReference to the assertion id) and CancelTarget / ValidateTarget /
 * RenewTarget (an assertion or a SecurityTokenReference), each only when set.
 */
public class WSTrustRSTBuilder {

	/** WS-Trust 1.4 namespace of ActAs. */
	static final String WST14_NS = "http://docs.oasis-open.org/ws-sx/ws-trust/200802";

	private final WSTrustContext context;

	public WSTrustRSTBuilder(WSTrustContext context) {
		this.context = context;
	}

	public Element buildRequestSecurityToken() throws GeneralWSTrustException {
		RequestSecurityToken rst = WSTrustUtilities.build(RequestSecurityToken.ELEMENT_NAME);
		// Children go into the unknown-object list, so their order in the XML is the order of the
		// adds below.
		List<XMLObject> children = rst.getUnknownXMLObjects();
		addURI(children, TokenType.ELEMENT_NAME, context.tokenType());
		addURI(children, RequestType.ELEMENT_NAME, context.requestType());
		// Claims are written only when set; the dialect is taken from the context as it stands.
		if (context.getClaims() != null)
			children.add(claims(context.dialect(), context.getClaims()));
		// A Lifetime appears when either bound is set, and it then holds only the bounds that are
		// set.
		if (context.created() != null || context.expires() != null) {
			Lifetime lifetime = WSTrustUtilities.build(Lifetime.ELEMENT_NAME);
			if (context.created() != null) {
				Created created = WSTrustUtilities.build(Created.ELEMENT_NAME);
				created.setDateTime(context.created());
				lifetime.setCreated(created);
			}
			if (context.expires() != null) {
				Expires expires = WSTrustUtilities.build(Expires.ELEMENT_NAME);
				expires.setDateTime(context.expires());
				lifetime.setExpires(expires);
			}
			children.add(lifetime);
		}
		if (context.actAsWSSEReference() != null) {
			// ActAs is built as a generic XSAny element in the WS-Trust 1.4 namespace with the
			// wst14 prefix.
			XSAny actAs = new XSAnyBuilder().buildObject(WST14_NS, "ActAs", "wst14");
			// The reference always uses the SAMLID value type; the text of the context's URI
			// becomes the KeyIdentifier value, e.g. an assertion ID.
			actAs.getUnknownXMLObjects().add(TokenReference.securityTokenReference(TokenReference.SAML_ID, context.actAsWSSEReference().toString()));
			children.add(actAs);
		}
		// Cancel, validate and renew targets are independent of each other; each one that is set
		// adds its own element.
		if (context.cancelTarget() != null) {
			CancelTarget target = WSTrustUtilities.build(CancelTarget.ELEMENT_NAME);
			target.setUnknownXMLObject(target(context.cancelTarget()));
			children.add(target);
		}
		if (context.validateTarget() != null) {
			ValidateTarget target = WSTrustUtilities.build(ValidateTarget.ELEMENT_NAME);
			target.setUnknownXMLObject(target(context.validateTarget()));
			children.add(target);
		}
		if (context.renewTarget() != null) {
			RenewTarget target = WSTrustUtilities.build(RenewTarget.ELEMENT_NAME);
			target.setUnknownXMLObject(target(context.renewTarget()));
			children.add(target);
		}
		return WSTrustUtilities.toElement(rst);
	}

	/** A wst:TokenType or wst:RequestType when the value is set. */
	static void addURI(List<XMLObject> children, QName name, URI value) {
		// A null value adds nothing, so an unset token type or request type is simply absent from
		// the message.
		if (value != null) {
			XSURI uri = WSTrustUtilities.build(name);
			uri.setValue(value.toString());
			children.add(uri);
		}
	}

	static Claims claims(String dialect, ElgaClaims elgaClaims) {
		Claims claims = WSTrustUtilities.build(Claims.ELEMENT_NAME);
		claims.setDialect(dialect);
		// The ClaimType objects from ElgaClaims go straight into this Claims element as its
		// children.
		claims.getUnknownXMLObjects().addAll(elgaClaims.getClaimTypes());
		return claims;
	}

	private static XMLObject target(Object target) throws GeneralWSTrustException {
		// A TokenReference, including TRString and TRPatientID, becomes a
		// wsse:SecurityTokenReference with its own value type.
		if (target instanceof TokenReference)
			return ((TokenReference) target).toSecurityTokenReference();
		// Any other XMLObject, e.g. an Assertion, goes through WSTrustUtilities.copy before it is
		// placed under the target.
		if (target instanceof XMLObject)
			return WSTrustUtilities.copy((XMLObject) target);
		// Anything else, e.g. a String, fails. A null target never reaches this point, because
		// each caller checks for null first.
		throw new GeneralWSTrustException("unsupported target " + target.getClass().getName() + " - an Assertion or a TokenReference is expected");
	}
}
