package com.lanbelor.susi.tcpe.client;

import com.lanbelor.codesystem.define.COBClassModel;

/**
 * Registers the TCPE class names with the class model; the static block runs once, when the class
 * is first used.
 */
public class COBClassModelTCPE {

	static {
		COBClassModel.instance().addClassDef("TCPEClient",  TCPETransport.class, "same as TCPETransport");
		COBClassModel.instance().addClassDef("TCPETransport",  TCPETransport.class, "The TCPE transport using TCP and TLS. The SSLConfig is consumed from the TCPE");
		COBClassModel.instance().addClassDef("TCPEMemQueue", ClientMemQueue.class, "memory queue for TCP messages");
	}
		
	/**
	 * Call this to force class loading, and with it the registrations.
	 */
	public static void init() {
		// this method ensures that class static code block will be called within application
	}


}
