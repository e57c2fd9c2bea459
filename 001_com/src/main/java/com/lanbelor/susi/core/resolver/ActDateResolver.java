/*
 * A core value resolver whose single-value and list results both come from getValue().
 * resolveValue returns that value as is and traces it with the configuration path, while
 * resolveValueList wraps it in a one-element list.
 */
package com.lanbelor.susi.core.resolver;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

public class ActDateResolver extends ValueResolverBase<Object>{

	private static final long	serialVersionUID	= 1L;

	@Override
	public void afterInitCS() throws CodeSystemException{
		throw new CodeSystemException("not implemented");
	}

	public void getDateTimeFormatter(){
		throw new RuntimeException("not implemented");
	}

	@Override
	public final String getValue(){
		throw new RuntimeException("not implemented");
	}

	@Override
	public String resolveValue(SusiTransactionData susiTrxData,Object e,STL stl)throws SException{
		String d = getValue();
		if (stl.shouldLog().trace())stl.trace(buildCfgHierarchyInfo() + " - return :" + d);
		return d;
	}

	@Override
	public List<String> resolveValueList(SusiTransactionData susiTrxData,Object e,STL stl)throws SException{
		// The list holds exactly one entry, the same string resolveValue would return, but no
		// trace line is written.
		List<String> list = new ArrayList<String>();
		list.add(getValue());
		return list;
	}

	@Override
	public ValuesResolverType type(){
		return ValuesResolverType.CORE;
	}
}
