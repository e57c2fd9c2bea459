/*
 * Holds URI constants that the request and response builders share: claim names, XML Schema data
 * types of claim values, token types and WS-Trust 1.3 request types. Most of them join a private
 * prefix with a suffix.
 */
package com.lanbelor.wstrust;

import java.net.URI;

/**
 * Claim names, claim data types, token types and request types of the ELGA style WS-Trust services
 * (STS and TRS). Request types are those of WS-Trust 1.3, data types those of XML schema.
 */
public final class WSTClaimTSConstants {

	private WSTClaimTSConstants() {
	}

	/**
	 * Prefix of the WS-Trust 1.3 request types; because of the trailing slash, WST + "Issue" gives
	 * the standard Issue request type URI.
	 */
	private static final String WST = "http://docs.oasis-open.org/ws-sx/ws-trust/200512/";
	/**
	 * XML Schema namespace ending in '#', so XSD + "string" gives the data type URI form used for
	 * claim values, ending in #string.
	 */
	private static final String XSD = "http://www.w3.org/2001/XMLSchema#";
	/**
	 * The trailing colon belongs to the prefix, so CLAIM + "contact-type" yields one URN with no
	 * separator to add.
	 */
	private static final String CLAIM = "urn:tiani-spirit:bes:2013:claims:";
	/**
	 * Prefix of every token type below, joined the same way as the claim prefix.
	 */
	private static final String TOKEN = "urn:tiani-spirit:bes:2013:token-type:";

	// claims
	public static final URI URI_ContactType = URI.create(CLAIM + "contact-type");
	public static final URI URI_IdentMethod = URI.create(CLAIM + "ident-method");
	/**
	 * These two claims use standard XSPA and XACML identifiers rather than the claim prefix.
	 */
	public static final URI URI_XSPA_ORG_ID = URI.create("urn:oasis:names:tc:xspa:1.0:subject:organization-id");
	public static final URI URI_XSPA_RESOURCE_ID = URI.create("urn:oasis:names:tc:xacml:1.0:resource:resource-id");
	public static final URI URI_ContactDate = URI.create(CLAIM + "contact-date");
	public static final URI URI_EcardContactB64 = URI.create(CLAIM + "ecard-contact");
	public static final URI URI_OrgIDDelegate = URI.create(CLAIM + "organization-id-delegate");
	public static final URI URI_KBStatusFlag = URI.create(CLAIM + "kb-status-flag");
	public static final URI URI_RequestedRole = URI.create(CLAIM + "requested-role");

	// claim data types
	public static final URI URI_DT_AnyURI = URI.create(XSD + "anyURI");
	public static final URI URI_DT_String = URI.create(XSD + "string");
	/**
	 * WSTrustRSTRC_ResponseBuilder types the contact type claim as URI_DT_AnyURI and the contact
	 * date claim as URI_DT_DateTime.
	 */
	public static final URI URI_DT_DateTime = URI.create(XSD + "dateTime");
	public static final URI URI_DT_Base64Binary = URI.create(XSD + "base64Binary");
	public static final URI URI_DT_Boolean = URI.create(XSD + "boolean");

	// token types of the TRS
	public static final URI URI_TokenType_Contact = URI.create(TOKEN + "contact");
	public static final URI URI_TokenType_Contact_ECARD = URI.create(TOKEN + "contact-ecard");
	public static final URI URI_TokenType_Contact_List = URI.create(TOKEN + "contact-list");
	public static final URI URI_TokenType_Contact_Delegate = URI.create(TOKEN + "contact-delegate");
	public static final URI URI_TokenType_Contact_List_GDA = URI.create(TOKEN + "contact-list-gda");

	// token types of the STS
	public static final URI URI_TokenType_HCP = URI.create(TOKEN + "hcp-assertion");
	public static final URI URI_TokenType_TREATMENT_ASSERTION = URI.create(TOKEN + "treatment-assertion");
	public static final URI URI_TokenType_USER1_ASSERTION = URI.create(TOKEN + "user1-assertion");
	public static final URI URI_TokenType_USER2_ASSERTION = URI.create(TOKEN + "user2-assertion");
	public static final URI URI_TokenType_MANDATE1_ASSERTION = URI.create(TOKEN + "mandate1-assertion");
	public static final URI URI_TokenType_MANDATE2_ASSERTION = URI.create(TOKEN + "mandate2-assertion");
	public static final URI URI_TokenType_SERVICE_ASSERTION = URI.create(TOKEN + "service-assertion");

	// request types
	public static final URI URI_RequestTypeIssue = URI.create(WST + "Issue");
	/**
	 * WSTrustRSTRC_ResponseBuilder compares the context's request type with URI_RequestTypeCancel
	 * using equals. A cancel answer therefore needs exactly this URI to get
	 * wst:RequestedTokenCancelled.
	 */
	public static final URI URI_RequestTypeCancel = URI.create(WST + "Cancel");
	public static final URI URI_RequestTypeStatus = URI.create(WST + "Status");
	public static final URI URI_RequestTypeValidate = URI.create(WST + "Validate");
	public static final URI URI_RequestTypeRenew = URI.create(WST + "Renew");
}
