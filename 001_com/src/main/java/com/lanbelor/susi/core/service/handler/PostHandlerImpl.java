package com.lanbelor.susi.core.service.handler;

/**
 * A handler (element PostHandler) run after the handler it is configured in, in the same step.
 */
public class PostHandlerImpl extends SusiHandlerImpl {
	private static final long serialVersionUID = 1L;
}
