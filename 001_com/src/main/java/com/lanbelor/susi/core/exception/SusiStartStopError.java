package com.lanbelor.susi.core.exception;

/**
 * Starting or stopping a main service (and its child services) failed; the cause tells why.
 */
public class SusiStartStopError extends Exception {

	private static final long serialVersionUID = 1L;

	public SusiStartStopError(Throwable cause) {
		super(cause);
	}
}
