package com.lanbelor.security.soap.wsse11;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;

import org.apache.wss4j.common.ext.WSPasswordCallback;

/**
 * Answers every WSS4J password request with an empty password (no key passwords are kept).
 */
public class FakeCallback implements CallbackHandler {

	@Override
	public void handle(Callback[] callbacks) {
		for (Callback callback : callbacks) {
			if (callback instanceof WSPasswordCallback) {
				((WSPasswordCallback) callback).setPassword("");
			}
		}
	}
}
