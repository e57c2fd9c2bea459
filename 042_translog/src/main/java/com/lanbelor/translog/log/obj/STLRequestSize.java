package com.lanbelor.translog.log.obj;

/** Size in bytes of the request of a transaction. */
public class STLRequestSize extends STLValue<Integer> {

	public STLRequestSize(int size) { super(size); }
}
