/*
 * Defines the A2R2 client queue's error entries; each one is an internal server error that is not
 * externally returnable and not protocol specific.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/**
 * Error catalogue of the A2R2 audit client queue. Entries are internal server errors unless stated otherwise.
 */
public class SExceptionInfoA2R2Client extends SExceptionInfo {

	//@formatter:off
	public static final SExceptionInfoA2R2Client A2R2Client_MaxAgeExceeded = new SExceptionInfoA2R2Client(STLLevel.ERROR, "A2R2C-0001", "A2 R2 client max age exceeded");
	public static final SExceptionInfoA2R2Client A2R2Client_MaxQueueSizeExceeded = new SExceptionInfoA2R2Client(STLLevel.ERROR, "A2R2C-0002", "A2 R2 client max queue size exceeded");
	public static final SExceptionInfoA2R2Client A2R2Client_QueueNotStarted = new SExceptionInfoA2R2Client(STLLevel.ERROR, "A2R2C-0003", "A2 R2 client queue not started");
	public static final SExceptionInfoA2R2Client A2R2Client_UnableToCheckTransport = new SExceptionInfoA2R2Client(STLLevel.ERROR, "A2R2C-0004", "A2 R2 client unable to check transport");
	//@formatter:on

	private SExceptionInfoA2R2Client(STLLevel level, String code, String text) {
		// The constructor is private, so only these four constants exist. With a null prefix each
		// one is registered under its literal code, e.g. A2R2C-0002, which differs from the
		// A2R2Client suffix that loadCatalogue uses to load the class.
		super(level, text, null, code, ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO);
	}
}
