/*
 * Defines the error descriptors for failed notification delivery and for a missing patient, email
 * or phone. Each uses ERROR level, the MSC prefix and a server-side fault marked as externally
 * returnable and protocol-specific, and differs only in text and code.
 */
package com.lanbelor.xds.handler.notification;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.translog.log.obj.STLLevel;

public class SExceptionInfoXDSNotification extends SExceptionInfo
{

	//@formatter:off
	public static final SExceptionInfoXDSNotification  XDS_UNABLE_TO_SEND_EMAIL 				= new SExceptionInfoXDSNotification(STLLevel.ERROR,"Unable to Send Email","not-1",SExceptionInfo.ClientServerFault.SERVER,ExternalReturnable.YES, ProtocolSpecificError.YES);
	public static final SExceptionInfoXDSNotification  XDS_UNABLE_TO_SEND_SMS 					= new SExceptionInfoXDSNotification(STLLevel.ERROR,"Unable to Send SMS","not-2",SExceptionInfo.ClientServerFault.SERVER,ExternalReturnable.YES, ProtocolSpecificError.YES);
	public static final SExceptionInfoXDSNotification  XDS_UNABLE_TO_FIND_PATIENT 				= new SExceptionInfoXDSNotification(STLLevel.ERROR,"Unable to find Patient","not-3",SExceptionInfo.ClientServerFault.SERVER,ExternalReturnable.YES, ProtocolSpecificError.YES);
	public static final SExceptionInfoXDSNotification  XDS_UNABLE_TO_FIND_EMAIL 				= new SExceptionInfoXDSNotification(STLLevel.ERROR,"Unable to find Email","not-4",SExceptionInfo.ClientServerFault.SERVER,ExternalReturnable.YES, ProtocolSpecificError.YES);
	public static final SExceptionInfoXDSNotification  XDS_UNABLE_TO_FIND_PHONE 				= new SExceptionInfoXDSNotification(STLLevel.ERROR,"Unable to find Phone","not-5",SExceptionInfo.ClientServerFault.SERVER,ExternalReturnable.YES, ProtocolSpecificError.YES);
	//@formatter:on
	
	protected SExceptionInfoXDSNotification(STLLevel level, String text, String code, ClientServerFault clientServer, ExternalReturnable externReturnable, ProtocolSpecificError protSpecific)
	{
		// The prefix is fixed to MSC here, so subclass callers supply every other field except the
		// prefix.
		super(level, text, ExceptionPrefix.MSC, code, clientServer, externReturnable, protSpecific);
	}

}
