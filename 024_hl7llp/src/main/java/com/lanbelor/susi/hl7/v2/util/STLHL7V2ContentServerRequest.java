package com.lanbelor.susi.hl7.v2.util;

import ca.uhn.hl7v2.model.Message;

/** A received request as HL7 v2 content of the STL. */
public class STLHL7V2ContentServerRequest extends STLHL7V2Content {

	public STLHL7V2ContentServerRequest(Message msg, String description) {
		super(msg, description);
	}
}
