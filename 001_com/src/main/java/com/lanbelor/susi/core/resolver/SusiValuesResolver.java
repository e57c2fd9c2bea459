/*
 * Contract for configured objects that turn transaction data plus an element of type A into a
 * string or a list of strings, and that report which family of resolver they belong to.
 */
package com.lanbelor.susi.core.resolver;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

public interface SusiValuesResolver<A> extends SusiFilterObject
{
	public enum ValuesResolverType{
		HL7V2,CORE,COB,SAML,XDS,AUDIT,HTTP_HEADER,JWT
	}

	public String resolveValue(SusiTransactionData susiTrxData,A e,STL stl)throws SException;
	public List<String> resolveValueList(SusiTransactionData susiTrxData,A e,STL stl)throws SException;
	public ValuesResolverType type();
}
