package com.lanbelor.security.configuration;

import com.lanbelor.codesystem.define.COBClassModel;

/**
 * Registers the element names of the generic security configuration.
 */
public final class COBClassModelGenericSecurity {
	static {
		COBClassModel.instance().addClassDef("SecurityConfiguration", GenericSecurityConfiguration.class, "security configuration: trust store, identity management, SAML time drift");
		COBClassModel.instance().addClassDef("IdentityManagement", IdentityManagement.class, "the accepted identity providers");
		COBClassModel.instance().addClassDef("IdentityProvider", IdentityProvider.class, "an identity provider: issuer, introspection and JWK endpoints");
	}

	private COBClassModelGenericSecurity() {
	}

	/** calling it runs the registration once */
	public static void init() {
	}
}
