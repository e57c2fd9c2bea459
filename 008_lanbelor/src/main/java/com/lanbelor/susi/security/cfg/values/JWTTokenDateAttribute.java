/*
 * Creates a numeric JWT attribute from the resolved value, which is passed on as a string without
 * parsing or a null check here.
 */
package com.lanbelor.susi.security.cfg.values;

import com.lanbelor.exception.SException;
import com.lanbelor.jwtutils.builders.JWTAttribute;
import com.lanbelor.jwtutils.builders.JWTNumericAttribute;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.cfg.JWTTokenAttributeResource;
import com.lanbelor.susi.security.cfg.resolver.JWTTokenResolverRq;
import com.lanbelor.translog.log.msg.STL;

/**
 * Concretion to create an attribute with an date extracted using an attribute rule.
 * 
 */
public class JWTTokenDateAttribute extends JWTTokenAttributeResource {

	@Override
	public JWTAttribute createAttributeValue(SusiTransactionData trans, JWTTokenResolverRq rq, STL stl)
			throws SException {
		String val = this.resolveValue(trans, rq, stl);
		if(stl.shouldLog().trace())
			stl.trace("created '" +  name + "' with value '" + val + "'");
		// The resolved string, null included, goes straight into the numeric attribute under this
		// resource's name.
		JWTAttribute ret =  new JWTNumericAttribute(name, val);
		return ret;
	}


}
