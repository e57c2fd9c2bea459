package com.lanbelor.exception;

import com.lanbelor.exception.info.SExceptionInfoBase;

/**
 * An internal error shown to the caller as an external catalogue entry; the internal exception is
 * the cause and is what gets logged.
 */
public class InternalExternalException extends SException {

	private static final long serialVersionUID = 1L;

	private final SException internal;

	public InternalExternalException(SException internal, SExceptionInfoBase external) {
		this(internal, external, false);
	}

	/** With returnInternalInfo the text and location are the internal exception's, else only the external info shows. */
	public InternalExternalException(SException internal, SExceptionInfoBase external, boolean returnInternalInfo) {
		super(external, returnInternalInfo && internal != null ? internal.getMessage() : null, returnInternalInfo && internal != null ? internal.getLocation() : null, internal);
		this.internal=internal;
	}

	public SException getInternal() { return internal; }

	@Override
	public boolean isLogged() { return super.isLogged() || (internal != null && internal.isLogged()); }

	@Override
	public void log(com.lanbelor.translog.log.msg.STL l) {
		if (internal != null && !internal.isLogged())
			internal.log(l);
		super.log(l);
	}
}
