package com.lanbelor.translog.log.obj;

/** An exception attached to an STL with addException(level, e). */
public class STLException {

	private final Throwable exception;

	public STLException(Throwable exception) { this.exception=exception; }

	public Throwable exception() { return exception; }
}
