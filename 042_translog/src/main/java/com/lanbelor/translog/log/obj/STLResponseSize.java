package com.lanbelor.translog.log.obj;

/** Size in bytes of the response of a transaction. */
public class STLResponseSize extends STLValue<Integer> {

	public STLResponseSize(int size) { super(size); }
}
