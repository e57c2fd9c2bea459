/*
 * Checked exception that only wraps a cause passed to its single constructor.
 */
package com.lanbelor.susi.security.handler.nhin.utils;

public class ErrorInValidatingTheCRLException extends Exception {

	private static final long serialVersionUID = 1L;

	public ErrorInValidatingTheCRLException(Throwable e) {
		super(e);
	}

}
