package com.lanbelor.susi.core.resolver;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

/**
 * Element "CfgValueList": resolves to the configured values of its children (the "value"
 * attribute or text of each), in configuration order; a configured mapping is applied.
 */
public class CfgValueResolverList<A> extends ValueResolverBase<A> {

	private static final long serialVersionUID = 1L;

	private final List<String> values = new ArrayList<String>();

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		for (CodeObject c : getChilds()) {
			if (c.getValue() != null) {
				values.add(c.getValue());
			}
		}
	}

	/**
	 * The first configured value, or null when there is none.
	 */
	@Override
	public String resolveValue(SusiTransactionData susiTrxData, A e, STL stl) throws SException {
		return mapValue(values.isEmpty() ? null : values.get(0), stl);
	}

	@Override
	public List<String> resolveValueList(SusiTransactionData susiTrxData, A e, STL stl) throws SException {
		List<String> list = mapValue(new ArrayList<String>(values), stl);
		if (stl.shouldLog().trace()) {
			stl.trace(buildCfgHierarchyInfo() + " - return :" + list);
		}
		return list;
	}

	@Override
	public ValuesResolverType type() {
		return ValuesResolverType.CORE;
	}
}
