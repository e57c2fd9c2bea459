/*
 * A callback handler that accepts any callbacks and sets nothing on them.
 */
package com.lanbelor.security.soap.wsse11;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;

/**
 * Leaves every callback unanswered.
 */
public class DoNothingCallback implements CallbackHandler {

	@Override
	public void handle(Callback[] callbacks) {
	}
}
