/*
 * Hands value resolution to one child resolver, chosen on each call by data filtering. afterInitCS
 * collects the child resolvers and reads the stopMatchFilter flag. Each resolve call passes the
 * children, the transaction data and that flag to SusiInstanceDataFilter, then forwards the same
 * arguments to the selected child. The selection is repeated on every call and is not cached.
 */
package com.lanbelor.susi.core.resolver;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.filter.SusiInstanceDataFilter;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

public class FilteredValueResolver<A> extends ValueResolverBase<A>{

	private static final long	serialVersionUID	= 1L;
	private List<?>						childs;
	/**
	 * Defaults to true and is overwritten from the stopMatchFilter attribute in afterInitCS; both
	 * resolve methods pass it through to the filter selection.
	 */
	private boolean						stopMatchFilter		= true;

	@Override
	public final void afterInitCS() throws CodeSystemException{
		IteratorCOBImpl<SusiValuesResolver<?>> it = new IteratorCOBImpl<SusiValuesResolver<?>>(getChilds()) {};
		this.childs = it.getList();
		super.afterInitCS();
		this.stopMatchFilter = getAttrValBool("stopMatchFilter", true);
	}

	@Override
	public String resolveValue(SusiTransactionData susiTrxData, A e, STL stl) throws SException {
		SusiValuesResolver controller;
		try{
			controller = (SusiValuesResolver) new SusiInstanceDataFilter<>().objectForDataFilter(childs, susiTrxData, "ValueResolver", stl, true, this.stopMatchFilter);
		}catch(CodeSystemException ex){
			throw new SException(SExceptionInfo.UnableToLocateUniqueValueResolver,ex.getMessage(),buildCfgHierarchyInfo(),ex);
		}
		

		String res = controller.resolveValue(susiTrxData, e, stl);
		return res;
	}

	@Override
	public List<String> resolveValueList(SusiTransactionData susiTrxData, A e, STL stl) throws SException {
		SusiValuesResolver controller;
		try{
			controller = (SusiValuesResolver) new SusiInstanceDataFilter<>().objectForDataFilter(childs, susiTrxData, "ValueResolver", stl, true, this.stopMatchFilter);
		}catch(CodeSystemException ex){
			throw new SException(SExceptionInfo.UnableToLocateUniqueValueResolver,ex.getMessage(),buildCfgHierarchyInfo(),ex);	
		}

		// resolved matched resolver
		List<String> resList = controller.resolveValueList(susiTrxData, e, stl);
		return resList;
	}

	@Override
	public ValuesResolverType type(){
		return ValuesResolverType.CORE;
	}
}
