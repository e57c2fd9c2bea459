/*
 * Creates a string or numeric JWT attribute from the resolved value, or none when that value is
 * null.
 */
package com.lanbelor.susi.security.cfg.values;

import com.lanbelor.exception.SException;
import com.lanbelor.jwtutils.builders.JWTAttribute;
import com.lanbelor.jwtutils.builders.JWTFixedAttribute;
import com.lanbelor.jwtutils.builders.JWTNumericAttribute;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.cfg.JWTTokenAttributeResource;
import com.lanbelor.susi.security.cfg.resolver.JWTTokenResolverRq;
import com.lanbelor.translog.log.msg.STL;

/**
 * Concretion to create an attribute with an string extracted using an attribute rule.
 * 
 */
public class JWTTokenStringAttribute extends JWTTokenAttributeResource{

	private static final long serialVersionUID = 1L;

	@Override
	public JWTAttribute createAttributeValue(SusiTransactionData trans, JWTTokenResolverRq rq, STL stl)
			throws SException {
		String val = this.resolveValue(trans, rq, stl);
		if(stl.shouldLog().trace())
			stl.trace("created '" +  name + "' with value '" + val + "'");
		
		if(val == null)
			return null;
		
		// The boolean isNumber configuration attribute, default false, is read on each call; true
		// gives a numeric attribute, e.g. "42" as a number, otherwise the value stays a fixed
		// string.
		if(getAttrValBool("isNumber", false))
			return new JWTNumericAttribute(name, val);
		else
			return new JWTFixedAttribute(name, val);
	}

}
