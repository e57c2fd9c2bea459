/*
 * Builds one value by joining the results of its child value resolvers in configuration order.
 * afterInitCS gathers the children once, so it must run before any resolve call. resolveValueList
 * reuses resolveValue and returns the joined string as a single-element list.
 */
package com.lanbelor.susi.core.resolver;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

public class CombinedValueResolverBase<A> extends ValueResolverBase<A>{

	private static final long							serialVersionUID	= 1L;
	private List<SusiValuesResolver<?>>	childs;

	@Override
	public final void afterInitCS() throws CodeSystemException
	{
		// Collects the child resolvers before the base initialisation runs, which gathers the
		// filter children separately.
		IteratorCOBImpl<SusiValuesResolver<?>> it = new IteratorCOBImpl<SusiValuesResolver<?>>(getChilds()) {};
		this.childs = it.getList();
		super.afterInitCS();
	}
	
	@Override
	public String resolveValue(SusiTransactionData susiTrxData,A e,STL stl)throws SException{
		
		StringBuffer sb = new StringBuffer();
		// Children are appended in order, so results "AB" and "12" give "AB12". With no children
		// the result is an empty string, and a null child result is appended as the text "null".
		for (SusiValuesResolver vr : childs) {
			sb.append(vr.resolveValue(susiTrxData, e, stl));
		}
		String s = sb.toString();
		if (stl.shouldLog().trace())stl.trace(buildCfgHierarchyInfo() + " - return :" + s);
		return s;
	}
	
	@Override
	public List<String> resolveValueList(SusiTransactionData susiTrxData,A e,STL stl)throws SException{
		
		List<String> list = new ArrayList<String>();
		list.add(resolveValue(susiTrxData, e, stl));
		return list;
	}
	
	@Override
	public ValuesResolverType type(){
		return ValuesResolverType.CORE;
	}
}
