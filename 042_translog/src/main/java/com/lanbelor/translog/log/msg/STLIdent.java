package com.lanbelor.translog.log.msg;

/**
 * Where a part of a transaction log runs: class and method.
 */
public class STLIdent {

	private final String className;
	private final String methodName;

	public STLIdent(String className, String methodName) {
		this.className=className;
		this.methodName=methodName;
	}

	public String getMethodName() { return methodName; }

	@Override
	public String toString() { return methodName == null ? className : className + "." + methodName; }
}
