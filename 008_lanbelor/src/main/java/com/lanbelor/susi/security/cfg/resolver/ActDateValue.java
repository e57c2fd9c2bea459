package com.lanbelor.susi.security.cfg.resolver;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Simple implementation of a {@link SusiValuesResolver} used to add the
 * actual date within a string representation in long value
 * 
 */
public class ActDateValue extends SAMLValueResolver {

	/**
	 * {@value}
	 */
	private static final long serialVersionUID = 1L;

	public String resolveValue(SusiTransactionData data, SAMLResolverRq rq, STL stl) throws SException {
		// ISO-8601 text of the current instant in UTC, with milliseconds and a "Z" offset, in the
		// form yyyy-MM-ddTHH:mm:ss.SSSZ.
		return new DateTime().toDateTime( DateTimeZone.forID("UTC") ).toString();
	}
	
	/**
	 * Prints the same format for a manual check.
	 */
	public static void main(String[] args) {
		System.out.println(new DateTime().toDateTime( DateTimeZone.forID("UTC") ).toString());
	}

}
