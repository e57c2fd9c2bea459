package com.lanbelor.susi.soap.callbacks.sync;

import com.lanbelor.susi.soap.SusiSoapTransaction;

/**
 * Element SyncFileSoapTransaction: a SOAP transaction of its own element name; its handlers do
 * the work.
 */
public class SyncFileSoapTransaction extends SusiSoapTransaction {
	private static final long serialVersionUID = 1L;
}
