package com.lanbelor.wstrust;

import com.lanbelor.wstrust.claims.ClaimType;
import com.lanbelor.wstrust.claims.TRContainer;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import javax.xml.namespace.QName;

import org.joda.time.DateTime;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.io.Marshaller;
import org.opensaml.core.xml.io.Unmarshaller;
import org.opensaml.core.xml.util.XMLObjectSupport;
import org.opensaml.core.xml.schema.XSURI;
import org.opensaml.soap.wssecurity.AttributedDateTime;
import org.opensaml.soap.wssecurity.KeyIdentifier;
import org.opensaml.soap.wstrust.Claims;
import org.opensaml.soap.wstrust.Lifetime;
import org.opensaml.soap.wstrust.RequestSecurityToken;
import org.opensaml.soap.wstrust.RequestSecurityTokenResponse;
import org.opensaml.soap.wstrust.RequestSecurityTokenResponseCollection;
import org.opensaml.soap.wstrust.RequestType;
import org.opensaml.soap.wstrust.RequestedAttachedReference;
import org.opensaml.soap.wstrust.RequestedTokenCancelled;
import org.opensaml.soap.wstrust.Status;
import org.opensaml.soap.wstrust.TokenType;
import org.w3c.dom.Element;

/**
 * Reading WS-Trust messages on OpenSAML 3: elements to objects and back, the parts of a
 * RequestSecurityToken, and the answers of a RequestSecurityTokenResponseCollection (status,
 * cancellation, treatment relationships).
 */
public final class WSTrustUtilities {

	private WSTrustUtilities() {
	}

	/** The OpenSAML object of a DOM element (e.g. a RequestSecurityToken). */
	public static XMLObject fromElement(Element element) throws GeneralWSTrustException {
		WSTrustLib.registerOpenSamlFix();
		Unmarshaller unmarshaller = XMLObjectProviderRegistrySupport.getUnmarshallerFactory().getUnmarshaller(element);
		if (unmarshaller == null)
			throw new GeneralWSTrustException("no unmarshaller for element {" + element.getNamespaceURI() + "}" + element.getLocalName());
		try {
			return unmarshaller.unmarshall(element);
		} catch (Exception e) {
			throw new GeneralWSTrustException("unable to unmarshall {" + element.getNamespaceURI() + "}" + element.getLocalName() + " :" + e.getMessage(), e);
		}
	}

	/** The DOM element of an OpenSAML object. */
	static Element toElement(XMLObject object) throws GeneralWSTrustException {
		Marshaller marshaller = XMLObjectProviderRegistrySupport.getMarshallerFactory().getMarshaller(object);
		if (marshaller == null)
			throw new GeneralWSTrustException("no marshaller for " + object.getElementQName());
		try {
			return marshaller.marshall(object);
		} catch (Exception e) {
			throw new GeneralWSTrustException("unable to marshall " + object.getElementQName() + " :" + e.getMessage(), e);
		}
	}

	/**
	 * A deep copy of a token to put into a message: OpenSAML refuses an object that is already the
	 * child of another (an assertion read from an earlier answer), and would move the DOM of an
	 * assertion read from a request header into the new message.
	 */
	static XMLObject copy(XMLObject object) throws GeneralWSTrustException {
		try {
			return XMLObjectSupport.cloneXMLObject(object, XMLObjectSupport.CloneOutputOption.RootDOMInNewDocument);
		} catch (Exception e) {
			throw new GeneralWSTrustException("unable to copy " + object.getElementQName() + " :" + e.getMessage(), e);
		}
	}

	/** A new OpenSAML object of that element name. */
	@SuppressWarnings("unchecked")
	static <T extends XMLObject> T build(QName name) {
		WSTrustLib.registerOpenSamlFix();
		return (T) XMLObjectProviderRegistrySupport.getBuilderFactory().getBuilderOrThrow(name).buildObject(name);
	}

	public static URI getWSTRequestType(RequestSecurityToken rst) throws GeneralWSTrustException, URISyntaxException {
		return new URI(requiredText(child(rst.getUnknownXMLObjects(), RequestType.class), RequestType.ELEMENT_LOCAL_NAME));
	}

	public static URI getWSTTokenType(RequestSecurityToken rst) throws GeneralWSTrustException, URISyntaxException {
		return new URI(requiredText(child(rst.getUnknownXMLObjects(), TokenType.class), TokenType.ELEMENT_LOCAL_NAME));
	}

	/** wst:Lifetime/wsu:Created of the request; null when absent and not required. */
	public static DateTime getWSTCreated(RequestSecurityToken rst, boolean required) throws GeneralWSTrustException {
		Lifetime lifetime = child(rst.getUnknownXMLObjects(), Lifetime.class);
		return dateTime(lifetime == null ? null : lifetime.getCreated(), "Created", required);
	}

	/** wst:Lifetime/wsu:Expires of the request; null when absent and not required. */
	public static DateTime getWSTExpires(RequestSecurityToken rst, boolean required) throws GeneralWSTrustException {
		Lifetime lifetime = child(rst.getUnknownXMLObjects(), Lifetime.class);
		return dateTime(lifetime == null ? null : lifetime.getExpires(), "Expires", required);
	}

	/**
	 * The wst:Status of the first answer of that token type: [0] its code, [1] its reason (either may
	 * be null); null when no such answer has a status.
	 */
	public static String[] getWSTStatusCodeAndReason(RequestSecurityTokenResponseCollection rstrc, URI tokenType) {
		for (RequestSecurityTokenResponse rstr : ofTokenType(rstrc, tokenType)) {
			Status status = child(rstr.getUnknownXMLObjects(), Status.class);
			if (status != null)
				return new String[] { status.getCode() == null ? null : status.getCode().getValue(),
						status.getReason() == null ? null : status.getReason().getValue() };
		}
		return null;
	}

	/** True when an answer of that token type says wst:RequestedTokenCancelled. */
	public static boolean getWSTTokenIsCancelled(RequestSecurityTokenResponseCollection rstrc, URI tokenType) {
		for (RequestSecurityTokenResponse rstr : ofTokenType(rstrc, tokenType)) {
			if (child(rstr.getUnknownXMLObjects(), RequestedTokenCancelled.class) != null)
				return true;
		}
		return false;
	}

	public static List<RequestSecurityTokenResponse> getWSTRequestSecurityTokenResponse(RequestSecurityTokenResponseCollection rstrc) {
		return rstrc.getRequestSecurityTokenResponses();
	}

	/** The TRID of the wst:RequestedAttachedReference of the answer; null when it has none. */
	public static String getTRID(RequestSecurityTokenResponse rstr) {
		RequestedAttachedReference reference = child(rstr.getUnknownXMLObjects(), RequestedAttachedReference.class);
		if (reference == null || reference.getSecurityTokenReference() == null)
			return null;
		for (XMLObject o : reference.getSecurityTokenReference().getUnknownXMLObjects()) {
			if (o instanceof KeyIdentifier && TRString.TRID_VALUE_TYPE.equals(((KeyIdentifier) o).getValueType()))
				return ((KeyIdentifier) o).getValue();
		}
		return null;
	}

	/**
	 * The treatment relationship of the answer: the TRID, and the contact type and contact date of its
	 * claims (null when absent).
	 */
	public static TRContainer getTRDetails(RequestSecurityTokenResponse rstr) {
		String type = claimValue(rstr, WSTClaimTSConstants.URI_ContactType);
		String date = claimValue(rstr, WSTClaimTSConstants.URI_ContactDate);
		return new TRContainer(getTRID(rstr), type, date == null ? null : new DateTime(date.trim()));
	}

	private static String claimValue(RequestSecurityTokenResponse rstr, URI name) {
		for (XMLObject o : rstr.getUnknownXMLObjects()) {
			if (o instanceof Claims) {
				for (XMLObject c : ((Claims) o).getUnknownXMLObjects()) {
					if (c instanceof ClaimType && name.equals(((ClaimType) c).getName()) && ((ClaimType) c).getValue() != null)
						return ((ClaimType) c).getValue().getValue();
				}
			}
		}
		return null;
	}

	/** The answers of that token type (all answers when tokenType is null). */
	private static List<RequestSecurityTokenResponse> ofTokenType(RequestSecurityTokenResponseCollection rstrc, URI tokenType) {
		return rstrc.getRequestSecurityTokenResponses().stream().filter(rstr -> {
			TokenType type = child(rstr.getUnknownXMLObjects(), TokenType.class);
			return tokenType == null || (type != null && type.getValue() != null && tokenType.toString().equals(type.getValue().trim()));
		}).toList();
	}

	static <T> T child(List<XMLObject> children, Class<T> type) {
		for (XMLObject o : children) {
			if (type.isInstance(o))
				return type.cast(o);
		}
		return null;
	}

	private static String requiredText(XSURI uri, String name) throws GeneralWSTrustException {
		String text = uri == null ? null : uri.getValue();
		if (text == null || text.trim().isEmpty())
			throw new GeneralWSTrustException("no " + name + " in the " + RequestSecurityToken.ELEMENT_LOCAL_NAME);
		return text.trim();
	}

	private static DateTime dateTime(AttributedDateTime time, String name, boolean required) throws GeneralWSTrustException {
		if (time == null || time.getValue() == null) {
			if (required)
				throw new GeneralWSTrustException("no Lifetime/" + name + " in the " + RequestSecurityToken.ELEMENT_LOCAL_NAME);
			return null;
		}
		try {
			return time.getDateTime() != null ? time.getDateTime() : new DateTime(time.getValue().trim());
		} catch (IllegalArgumentException e) {
			throw new GeneralWSTrustException("Lifetime/" + name + " is no dateTime: " + time.getValue(), e);
		}
	}
}
