package com.lanbelor.security.configuration;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * Element "SecurityConfiguration": the trust store (a TrustStoreCfg child), the
 * {@link IdentityManagement} (child, optional) and the attribute "samlValidationTimeDrift" (the
 * tolerated clock drift, default 0) that the security handlers use when they have none of their
 * own. An active element becomes the {@link SecurityConfiguration} of the program.
 */
public class GenericSecurityConfiguration extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

	private TrustStoreCfg trustStore = null;

	private IdentityManagement identityManagement = null;

	private int samlValidationTimeDrift = 0;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		trustStore = (TrustStoreCfg) filter().singleChildObject(TrustStoreCfg.class, false);
		identityManagement = (IdentityManagement) filter().singleChildObject(IdentityManagement.class, false);
		samlValidationTimeDrift = getAttrValInt("samlValidationTimeDrift", 0);
		if (isActive()) {
			SecurityConfiguration.getInstance().setConfiguration(this);
		}
	}

	public TrustStoreCfg getTrustStore() {
		return trustStore;
	}

	public IdentityManagement getIdentityManagement() {
		return identityManagement;
	}

	public int getSamlValidationTimeDrift() {
		return samlValidationTimeDrift;
	}
}
