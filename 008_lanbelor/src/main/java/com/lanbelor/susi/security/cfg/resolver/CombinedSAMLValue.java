package com.lanbelor.susi.security.cfg.resolver;

import com.lanbelor.susi.core.resolver.CombinedValueResolverBase;
import com.lanbelor.susi.core.resolver.SusiValuesResolver;

/**
 * Extension of the {@link CombinedValueResolverBase} to concat a set of {@link SAMLValueResolver}
 * to a single one.
 * 
 */
public class CombinedSAMLValue extends CombinedValueResolverBase<SAMLResolverRq> {

	/**
	 * {@value}
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Tags the combined resolver as SAML. This is the way to supply several values where
	 * SAMLAttributeResource accepts only one resolver child.
	 */
	public SusiValuesResolver.ValuesResolverType type() {
		return SusiValuesResolver.ValuesResolverType.SAML;
	}	
}
