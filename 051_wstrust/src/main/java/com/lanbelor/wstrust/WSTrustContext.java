package com.lanbelor.wstrust;

import com.lanbelor.wstrust.claims.ElgaClaims;
import com.lanbelor.wstrust.claims.TRContainer;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.opensaml.saml.saml2.core.Assertion;

/**
 * What a WS-Trust message says: the request (token type, request type, claims with their dialect,
 * lifetime, ActAs reference, cancel/validate/renew target) that WSTrustRSTBuilder writes, and the
 * answer (issued assertions with the endpoint of their community, treatment relationships, status)
 * that WSTrustRSTRC_ResponseBuilder writes.
 */
public class WSTrustContext {

	private URI tokenType;
	private URI requestType;
	private ElgaClaims claims;
	private String dialect;
	private DateTime created;
	private DateTime expires;
	private URI actAsWSSEReference;
	private Object cancelTarget;
	private Object validateTarget;
	private Object renewTarget;

	private final Map<Assertion, String> issuedTokens = new LinkedHashMap<>();
	private final List<TRContainer> trs = new ArrayList<>();
	private String statusCode;
	private String statusReason;

	public void setTokenType(URI tokenType) {
		this.tokenType = tokenType;
	}

	public void setRequestType(URI requestType) {
		this.requestType = requestType;
	}

	public void setClaims(ElgaClaims claims) {
		this.claims = claims;
	}

	public ElgaClaims getClaims() {
		return claims;
	}

	public void setDialect(String dialect) {
		this.dialect = dialect;
	}

	public void setCreated(DateTime created) {
		this.created = created;
	}

	public void setExpires(DateTime expires) {
		this.expires = expires;
	}

	/** The id of the assertion (in the wsse:Security header) that the requested token acts as. */
	public void setActAsWSSEReference(URI actAsWSSEReference) {
		this.actAsWSSEReference = actAsWSSEReference;
	}

	/** An Assertion or a TokenReference (TRString for a contact of the TRS). */
	public void setCancelTarget(Object cancelTarget) {
		this.cancelTarget = cancelTarget;
	}

	/** An Assertion or a TokenReference (TRPatientID for the contacts of a patient). */
	public void setValidateTarget(Object validateTarget) {
		this.validateTarget = validateTarget;
	}

	/** An Assertion or a TokenReference. */
	public void setRenewTarget(Object renewTarget) {
		this.renewTarget = renewTarget;
	}

	/** Answer: an issued assertion and the endpoint of the community it is for (may be null). */
	public void addIssuedToken(Assertion assertion, String communityEndpoint) {
		issuedTokens.put(assertion, communityEndpoint);
	}

	/** Answer: a treatment relationship (contact) of the TRS. */
	public void addTR(TRContainer tr) {
		trs.add(tr);
	}

	/** Answer of a validate request: the WS-Trust status code (e.g. Code.VALID) and its reason. */
	public void setStatus(String code, String reason) {
		this.statusCode = code;
		this.statusReason = reason;
	}

	URI tokenType() {
		return tokenType;
	}

	URI requestType() {
		return requestType;
	}

	String dialect() {
		return dialect;
	}

	DateTime created() {
		return created;
	}

	DateTime expires() {
		return expires;
	}

	URI actAsWSSEReference() {
		return actAsWSSEReference;
	}

	Object cancelTarget() {
		return cancelTarget;
	}

	Object validateTarget() {
		return validateTarget;
	}

	Object renewTarget() {
		return renewTarget;
	}

	Map<Assertion, String> issuedTokens() {
		return issuedTokens;
	}

	List<TRContainer> trs() {
		return trs;
	}

	String statusCode() {
		return statusCode;
	}

	String statusReason() {
		return statusReason;
	}
}
