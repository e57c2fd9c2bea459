package com.lanbelor.hl7.v3.handler.mpi;

/**
 * Raised when a logged, non-error MPI integration outcome blocks the feed.
 */
public class MPIBlockingException extends Exception
{
	private static final long serialVersionUID = 1L;

	public MPIBlockingException(String message)
	{
		super(message);
	}
}
