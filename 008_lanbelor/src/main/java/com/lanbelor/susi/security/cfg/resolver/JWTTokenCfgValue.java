package com.lanbelor.susi.security.cfg.resolver;

import com.lanbelor.susi.core.resolver.CfgValueResolver;
import com.lanbelor.susi.core.resolver.SusiValuesResolver;

/**
 * 
 *Config class for a Util for transforming the xml configuration elements into javamodel resources
 *
 */
public class JWTTokenCfgValue extends CfgValueResolver<SAMLResolverRq>{

	private static final long serialVersionUID = 1L;

	public JWTTokenCfgValue(){

	}

	public JWTTokenCfgValue(String value) {
		super(value);
	}

	/**
	 * Reports the JWT resolver type, so this configuration value is handled the same way as
	 * JWTTokenValueResolver.
	 */
	public SusiValuesResolver.ValuesResolverType type() {
		return SusiValuesResolver.ValuesResolverType.JWT;
	}

}
