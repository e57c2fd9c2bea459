package com.lanbelor.susi.core.exception;

/**
 * The arguments of a configuration look-up do not have the expected form (e.g. "CodeSystem:Key").
 */
public class WrongArgumentsExcption extends Exception {

	private static final long serialVersionUID = 1L;

	public WrongArgumentsExcption(String msg) {
		super(msg);
	}
}
