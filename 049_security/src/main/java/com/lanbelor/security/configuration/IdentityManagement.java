package com.lanbelor.security.configuration;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Element "IdentityManagement": the accepted identity providers ({@link IdentityProvider}
 * children), found by the issuer of their tokens.
 */
public class IdentityManagement extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

	private final Map<String, IdentityProvider> providers = new HashMap<String, IdentityProvider>();

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		for (CodeObject child : getChilds()) {
			if (child instanceof IdentityProvider && child.isActive()) {
				providers.put(((IdentityProvider) child).getIssuer(), (IdentityProvider) child);
			}
		}
	}

	/** the identity provider of that issuer, null if none */
	public IdentityProvider getIDPEndpointByIssuer(String issuer) {
		return providers.get(issuer);
	}
}
