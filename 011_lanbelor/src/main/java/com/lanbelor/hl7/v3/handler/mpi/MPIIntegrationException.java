package com.lanbelor.hl7.v3.handler.mpi;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.hl7v3.ws.interfaces.AcknowledgementDetail;

import java.util.List;

/**
 * The outcome of an MPI integration step: its info, whether it blocks the feed, and the acknowledgement details the
 * MPI answered with (empty when the step failed before an answer).
 */
public class MPIIntegrationException extends SException
{
	private static final long serialVersionUID = 1L;

	private final boolean blocking;
	private final List<AcknowledgementDetail> mpiAckCodes;

	public MPIIntegrationException(SExceptionInfo info, String text, Throwable cause, boolean blocking)
	{
		super(info, text, cause);
		this.blocking = blocking;
		this.mpiAckCodes = List.of();
	}

	public MPIIntegrationException(SExceptionInfo info, String text, Throwable cause)
	{
		this(info, text, cause, false);
	}

	public MPIIntegrationException(SExceptionInfo info, String text, List<AcknowledgementDetail> ackCodes, boolean blocking)
	{
		super(info, text);
		this.blocking = blocking;
		this.mpiAckCodes = ackCodes != null ? ackCodes : List.of();
	}

	public MPIIntegrationException(SExceptionInfo info, String text, List<AcknowledgementDetail> ackCodes)
	{
		this(info, text, ackCodes, false);
	}

	public boolean isBlocking()
	{
		return blocking;
	}

	public List<AcknowledgementDetail> getMpiAckCodes()
	{
		return mpiAckCodes;
	}
}
