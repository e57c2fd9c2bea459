package com.lanbelor.susi.security.cfg.resolver;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

/**
 * Abstract base class for saml value resolvers which resolve a single value only.
 * Requesting a list of values via {@link SAMLValueResolver#resolveValueList(SusiTransactionData, SAMLResolverRq, STL)}
 * is not supported.
 * @see SAMLCfgValueList
 */
abstract public class SAMLValueResolver extends SAMLValueResolverBase {
	private static final long serialVersionUID = 1L;


	/**
	 * Throws an exception, this method is not allowed to be used, for details see {@link SAMLValueResolver}
	 * @throws SException
	 */
	@Override
	@Deprecated
	public List<String> resolveValueList(SusiTransactionData data, SAMLResolverRq instanceMap, STL stl) throws SException {
		
		// Every list request fails, so callers must use resolveValue, as SAMLSchemaSetValue does.
		// SAMLAssertionValue overrides this method.
		throw new SException(SExceptionInfoSTS.MultiValueRequestedFromSingleValueResolver, "SAMLValueResolver");
	}

}
