package com.lanbelor.security.configuration;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * Element "IdentityProvider": the token issuer (attribute "issuer") and its endpoints, the WSE
 * children "introspectEndpoint" (RFC 7662 token introspection) and "JWKEndpoint" (its JWK set),
 * each optional.
 */
public class IdentityProvider extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

	private String issuer = null;

	private WSE introspectEndpoint = null;

	private WSE jwkEndpoint = null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		issuer = getAttrValNotNull("issuer");
		introspectEndpoint = (WSE) getCL("introspectEndpoint");
		jwkEndpoint = (WSE) getCL("JWKEndpoint");
	}

	String getIssuer() {
		return issuer;
	}

	public WSE getIntrospectEndpoint() {
		return introspectEndpoint;
	}

	public WSE getJWKEndpoint() {
		return jwkEndpoint;
	}
}
