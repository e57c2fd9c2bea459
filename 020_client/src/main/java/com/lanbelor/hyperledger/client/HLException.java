package com.lanbelor.hyperledger.client;

/**
 * A failure of the Hyperledger client: its configuration, or a call to the ledger.
 */
public class HLException extends Exception {

	private static final long serialVersionUID = 2733405181739240115L;

	public HLException(String message) {
		super(message);
	}

	public HLException(String message, Throwable cause) {
		super(message, cause);
	}
}
