/*
 * Resolves a configured attribute by asking the inherited assertion lookup for an assertion (the
 * request's own assertion first, else the container's, then the validity check) and reading that
 * assertion's values-resolver value for the attribute. Both the single and list forms share that
 * lookup, and both pass their result through mapValue.
 */
package com.lanbelor.susi.security.cfg.resolver;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads an assertion from the {@link SAMLAssertionContainer} via {@link WrappedSAMLAssertion#valuesResolverValue(String, SusiTransactionData, boolean)}
 * @see SAMLValueResolver
 * @see SAMLAssertionContainer
 */
public class SAMLAssertionValueResolver extends SAMLAssertionValue {

	private static final long serialVersionUID = 1L;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
	}

	@Override
	public String resolveValue(SusiTransactionData data, SAMLResolverRq instanceMap, STL stl) throws SException {
		WrappedSAMLAssertion as = assertion(data, instanceMap, stl);
		String value = null;
		// The mandatory flag picks between the NN lookup and the plain lookup called with false.
		if(this.mandatory()) {
			value = as.valuesResolverValueNN(attribute(), data);
		} else {
			value = as.valuesResolverValue(attribute(), data, false);
		}
		stl.trace("resolved value :" + value + ", for attribute :" + attribute() + ", mandatory :" + mandatory());
		return mapValue(value, stl);
	}

	@Override
	public List<String> resolveValueList(SusiTransactionData data, SAMLResolverRq instanceMap, STL stl) throws SException {
		WrappedSAMLAssertion as = assertion(data, instanceMap, stl);
		// The value is cast to String and wrapped in a one-element list before mapValue, so a null
		// value gives a list holding one null and a non-String value fails with
		// ClassCastException.
		Object obj = as.valuesResolverValue(attribute(), data, mandatory());
		List<String> list = new ArrayList<String>();
		list.add((String)obj);
		return mapValue(list, stl);
	}
}
