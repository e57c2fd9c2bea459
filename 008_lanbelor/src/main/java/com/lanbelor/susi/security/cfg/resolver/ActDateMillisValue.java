package com.lanbelor.susi.security.cfg.resolver;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

import org.joda.time.DateTime;

/**
 * Simple implementation of a {@link SusiValuesResolver} used to add the
 * actual date within a millisec represented by a long value.
 * 
 */
public class ActDateMillisValue extends SAMLValueResolver {

	/**
	 * {@value}
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Current time as milliseconds since the Unix epoch, independent of the default time zone. The
	 * parameters are ignored.
	 */
	public String resolveValue(SusiTransactionData data, SAMLResolverRq instanceMap, STL stl) throws SException {
		DateTime dtNow = new DateTime();
		return Long.toString( dtNow.toDate().getTime());				
	}
}
