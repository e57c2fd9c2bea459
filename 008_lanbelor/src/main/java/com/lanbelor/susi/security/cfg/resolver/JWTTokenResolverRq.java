/*
 * Carries the inputs for one JWT value-resolution call: the token to read, if any, a per-instance
 * data map, and two flags that relax the token acceptance check in JWTTokenValueResolver. The
 * constructor sets all four fields and they are only read afterwards.
 */
package com.lanbelor.susi.security.cfg.resolver;

import com.lanbelor.susi.security.jwt.WrappedJWTToken;

import java.util.Map;

public class JWTTokenResolverRq {

	private boolean allowInputAssertionReceivedFromSTS = false;
	private boolean allowInputAssertionUnvalidated = false;
	private WrappedJWTToken token = null;
	private Map<?, ?> instanceDataMap = null;


	/**
	 * A null token makes the resolver fall back to the token stored for the transaction.
	 */
	public JWTTokenResolverRq(boolean allowInputAssertionReceivedFromSTS, boolean allowInputAssertionUnvalidated, WrappedJWTToken token, Map<?, ?> instanceDataMap) {
		super();
		this.token = token;
		this.instanceDataMap = instanceDataMap;
		this.allowInputAssertionReceivedFromSTS = allowInputAssertionReceivedFromSTS;
		this.allowInputAssertionUnvalidated = allowInputAssertionUnvalidated;
	}

	public boolean allowInputAssertionReceivedFromSTS() {
		return allowInputAssertionReceivedFromSTS;
	}

	public boolean allowInputAssertionUnvalidated() {
		return allowInputAssertionUnvalidated;
	}

	public WrappedJWTToken token() {
		return token;
	}


	public Map<?, ?> instanceDataMap() {
		return instanceDataMap;
	}
}
