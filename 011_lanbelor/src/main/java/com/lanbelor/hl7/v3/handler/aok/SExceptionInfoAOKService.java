package com.lanbelor.hl7.v3.handler.aok;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * Error codes of the AOK insuree lookup: a query parameter missing, a found insuree that does not match the query, and
 * a lookup that failed.
 */
public class SExceptionInfoAOKService extends SExceptionInfo
{

	//@formatter:off
	public static final SExceptionInfoAOKService  AOKMissingParameter 	= new SExceptionInfoAOKService(STLLevel.WARN,"Missing Query Parameter","aok-1",SExceptionInfo.ClientServerFault.CLIENT,ExternalReturnable.YES, ProtocolSpecificError.YES);
	public static final SExceptionInfoAOKService  AOKInvalidRequest 	= new SExceptionInfoAOKService(STLLevel.WARN,"The Query does not match the Insuree Record","aok-2",SExceptionInfo.ClientServerFault.CLIENT,ExternalReturnable.YES, ProtocolSpecificError.YES);
	public static final SExceptionInfoAOKService  AOKRequestFailed 		= new SExceptionInfoAOKService(STLLevel.ERROR,"Insuree Lookup failed","aok-3",SExceptionInfo.ClientServerFault.SERVER,ExternalReturnable.YES, ProtocolSpecificError.YES);
	//@formatter:on

	protected SExceptionInfoAOKService(STLLevel level, String text, String code, ClientServerFault clientServer, ExternalReturnable externReturnable, ProtocolSpecificError protSpecific)
	{
		super(level, text, ExceptionPrefix.MSC, code, clientServer, externReturnable, protSpecific);
	}

}
