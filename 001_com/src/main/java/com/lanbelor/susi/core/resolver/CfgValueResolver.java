package com.lanbelor.susi.core.resolver;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

/**
 * Element "CfgValue": resolves to a configured constant, the "value" attribute (or the text) of
 * the element, or the value given to the constructor; a configured mapping is applied.
 */
public class CfgValueResolver<A> extends ValueResolverBase<A> {

	private static final long serialVersionUID = 1L;

	private String value = null;

	public CfgValueResolver() {
	}

	/**
	 * A resolver for a fixed value, usable without being read from a configuration.
	 */
	public CfgValueResolver(String value) {
		this.value = value;
	}

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		if (value == null) {
			value = getValue();
		}
	}

	@Override
	public String resolveValue(SusiTransactionData susiTrxData, A e, STL stl) throws SException {
		String v = mappingResource() == null ? value : mapValue(value, stl);
		if (stl.shouldLog().trace()) {
			stl.trace(buildCfgHierarchyInfo() + " - return :" + v);
		}
		return v;
	}

	@Override
	public List<String> resolveValueList(SusiTransactionData susiTrxData, A e, STL stl) throws SException {
		// the configured value itself: subclasses that resolve it further (as a key) read it here
		List<String> list = new ArrayList<String>();
		list.add(mappingResource() == null ? value : mapValue(value, stl));
		return list;
	}

	@Override
	public ValuesResolverType type() {
		return ValuesResolverType.CORE;
	}
}
