package com.lanbelor.susi.core.service;

/**
 * Life-cycle state of a service, kept by name in its "state" attribute.
 */
public enum ServiceRunningStatus {
	UNKOWN, NOT_ACTIVE, STARTING, STARTUP_FAILED, STARTED, STOPPING, STOPPING_FAILED, STOPPED
}
