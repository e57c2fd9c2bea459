package com.lanbelor.susi.core.exception;

/**
 * More than one configured resource matched where one was expected.
 */
public class MultipleResourcesFound extends Exception {

	private static final long serialVersionUID = 1L;

	public MultipleResourcesFound(String msg) {
		super(msg);
	}
}
