package com.lanbelor.susi.core.resource.endpoint;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.config.interfaces.WSEConnectProperty;
import com.lanbelor.susi.core.resolver.SusiValuesResolver;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

/**
 * Element "ConnectProperty": one connection property named by its key. Its value is resolved
 * from the request by a values resolver child when there is one, else it is the configured value
 * ("value" attribute or text). "payload" (default false) sends it in the request body instead of
 * the headers.
 */
public class WSEConnectPropertyImpl extends SusiResourceImpl implements WSEConnectProperty {

	private static final long serialVersionUID = 1L;

	private transient SusiValuesResolver<Object> resolver = null;

	@SuppressWarnings("unchecked")
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		resolver = new IteratorCOBImpl<SusiValuesResolver<Object>>(SusiValuesResolver.class, getChilds()).next();
	}

	@Override
	public String value(Object inputData, Object stl) throws Exception {
		if (resolver == null) {
			return getValue();
		}
		return resolver.resolveValue((SusiTransactionData) inputData, null, (STL) stl);
	}

	@Override
	public boolean isPayload() {
		return getAttrValBool("payload", false);
	}
}
