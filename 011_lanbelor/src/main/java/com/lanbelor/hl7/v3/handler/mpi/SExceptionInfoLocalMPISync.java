/*
 * Each constant pairs a transaction-log level, a message and an "mpi-n" code; the delete, the XDS
 * and KBS merge forwards and the MPI connection are WARN, while the local PIX/PDQ calls, the MPI
 * PDQ query, the feed itself and the schema check are ERROR. Every constant is built through the
 * one protected constructor, so all of them share the MSC prefix, the server fault side and the
 * returnable and protocol-specific flags, and differ only in level, text and code.
 */
package com.lanbelor.hl7.v3.handler.mpi;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * Errors of the PIX feed MPI integration outside the use cases: calls of the local PIX/PDQ (they stop the feed), of the
 * MPI, of the XDS and KBS merge consumers, and the schema check of outgoing MPI messages.
 */
public class SExceptionInfoLocalMPISync extends SExceptionInfo
{

	//@formatter:off
	public static final SExceptionInfoLocalMPISync  GENERIC_DELETE_INFO 					= new SExceptionInfoLocalMPISync(STLLevel.WARN,"Patient Delete in the MPI failed","mpi-1",SExceptionInfo.ClientServerFault.SERVER);
	/**
	 * The codes follow the alphabetical order of the constant names, not the order of the steps,
	 * so KBS is mpi-2 while XDS is mpi-10.
	 */
	public static final SExceptionInfoLocalMPISync  KBS_FORWARD_INFO 						= new SExceptionInfoLocalMPISync(STLLevel.WARN,"Merge Forward to the KBS failed","mpi-2",SExceptionInfo.ClientServerFault.SERVER);
	public static final SExceptionInfoLocalMPISync  LOCAL_MPI_INTEGRATION_FEED_PDQ_INFO 	= new SExceptionInfoLocalMPISync(STLLevel.ERROR,"Query of the local PDQ failed","mpi-3",SExceptionInfo.ClientServerFault.SERVER);
	public static final SExceptionInfoLocalMPISync  LOCAL_MPI_INTEGRATION_INSERT_INFO 		= new SExceptionInfoLocalMPISync(STLLevel.ERROR,"Patient Insert in the local PIX failed","mpi-4",SExceptionInfo.ClientServerFault.SERVER);
	public static final SExceptionInfoLocalMPISync  LOCAL_MPI_INTEGRATION_UPDATE_INFO 		= new SExceptionInfoLocalMPISync(STLLevel.ERROR,"Patient Update in the local PIX failed","mpi-5",SExceptionInfo.ClientServerFault.SERVER);
	/**
	 * Only reaching the MPI is WARN; a query of the MPI PDQ that fails after a connection (mpi-7)
	 * is ERROR.
	 */
	public static final SExceptionInfoLocalMPISync  MPI_CONNECTION_INFO 					= new SExceptionInfoLocalMPISync(STLLevel.WARN,"Unable to connect to the MPI","mpi-6",SExceptionInfo.ClientServerFault.SERVER);
	public static final SExceptionInfoLocalMPISync  MPI_INTEGRATION_FEED_PDQ_INFO 			= new SExceptionInfoLocalMPISync(STLLevel.ERROR,"Query of the MPI PDQ failed","mpi-7",SExceptionInfo.ClientServerFault.SERVER);
	public static final SExceptionInfoLocalMPISync  MPI_INTEGRATION_PIX_FEED_INFO 			= new SExceptionInfoLocalMPISync(STLLevel.ERROR,"PIX Feed MPI Integration failed","mpi-8",SExceptionInfo.ClientServerFault.SERVER);
	public static final SExceptionInfoLocalMPISync  MPI_XML_VALIDATION_INFO 				= new SExceptionInfoLocalMPISync(STLLevel.ERROR,"MPI Message not valid against the HL7 v3 schema","mpi-9",SExceptionInfo.ClientServerFault.SERVER);
	/**
	 * A failed XDS merge forward is WARN, like the KBS forward, so neither merge consumer is
	 * raised to ERROR.
	 */
	public static final SExceptionInfoLocalMPISync  XDS_FORWARD_INFO 						= new SExceptionInfoLocalMPISync(STLLevel.WARN,"Merge Forward to the XDS failed","mpi-10",SExceptionInfo.ClientServerFault.SERVER);
	//@formatter:on

	protected SExceptionInfoLocalMPISync(STLLevel level, String text, String code, ClientServerFault clientServer)
	{
		// Unlike the NZ use cases, which pass no prefix, these codes carry ExceptionPrefix.MSC.
		super(level, text, ExceptionPrefix.MSC, code, clientServer, ExternalReturnable.YES, ProtocolSpecificError.YES);
	}
}
