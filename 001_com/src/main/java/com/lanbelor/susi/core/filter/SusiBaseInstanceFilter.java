package com.lanbelor.susi.core.filter;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.CP;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

/**
 * Base of the configured instance filters: a child element of a configuration object that decides
 * whether the object matches the data of a request.
 */
public abstract class SusiBaseInstanceFilter extends CP implements SusiInstanceFilter {

	private static final long serialVersionUID = 1L;

	/**
	 * Selects the instance filters among the children of a configuration object.
	 */
	public static final COBIteratorFilter fitlerInstanceFilter = new COBIteratorFilter() {
		@Override
		public boolean matches(CodeObject c) {
			return c instanceof SusiInstanceFilter;
		}
	};

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
	}

	@Override
	public abstract boolean filter(SusiTransactionData data, SusiFilterObject obj, STL l) throws CodeSystemException;
}
