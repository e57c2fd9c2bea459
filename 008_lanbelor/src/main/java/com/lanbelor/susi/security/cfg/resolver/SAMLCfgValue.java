/*
 * Configured value resolver for SAMLResolverRq requests; both constructors defer to
 * CfgValueResolver, and type() reports SAML as the resolver type.
 */
package com.lanbelor.susi.security.cfg.resolver;

import com.lanbelor.susi.core.resolver.CfgValueResolver;
import com.lanbelor.susi.core.resolver.SusiValuesResolver;

/**
 * Configured value resolver of type SAML.
 * @see SusiValuesResolver
 */
public class SAMLCfgValue extends CfgValueResolver<SAMLResolverRq> {
	private static final long serialVersionUID = 1L;
	public SAMLCfgValue() { }
	public SAMLCfgValue(String attr) {
		super(attr);
	}

	public SusiValuesResolver.ValuesResolverType type() { return SusiValuesResolver.ValuesResolverType.SAML;  }
}
