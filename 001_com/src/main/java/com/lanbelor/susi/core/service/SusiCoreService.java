package com.lanbelor.susi.core.service;

/**
 * The plain configured service (element "Service"): all behaviour comes from SusiServiceImpl.
 */
public class SusiCoreService extends SusiServiceImpl {
	private static final long serialVersionUID = 1L;
}
