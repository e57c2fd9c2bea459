package com.lanbelor.susi.security.cfg.resolver;

import com.lanbelor.susi.core.resolver.CfgValueResolverList;

/**
 * Configured list of value resolvers for SAML values.
 * @see CfgValueResolverList
 */
public class SAMLCfgValueList extends CfgValueResolverList<SAMLResolverRq> {
	/**
	 * List of configured resolvers bound to SAMLResolverRq requests. It adds no behaviour of its
	 * own.
	 */
	private static final long serialVersionUID = 1L;
}
