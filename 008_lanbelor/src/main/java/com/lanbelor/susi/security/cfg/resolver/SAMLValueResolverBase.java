/*
 * Common base for the SAML value resolvers: it binds the generic resolver base to SAMLResolverRq
 * requests and reports SAML as the resolver type.
 */
package com.lanbelor.susi.security.cfg.resolver;

import com.lanbelor.susi.core.resolver.SusiValuesResolver;
import com.lanbelor.susi.core.resolver.ValueResolverBase;

/**
 * Abstract base class for saml value resolver.
 */
abstract public class SAMLValueResolverBase extends ValueResolverBase<SAMLResolverRq> {
	private static final long serialVersionUID = 1L;

	public SusiValuesResolver.ValuesResolverType type() {return  SusiValuesResolver.ValuesResolverType.SAML;}
}
