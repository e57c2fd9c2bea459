package com.lanbelor.susi.hl7.v2.util;

import ca.uhn.hl7v2.model.Message;

/** A response as HL7 v2 content of the STL. */
public class STLHL7V2ContentResponse extends STLHL7V2Content {

	public STLHL7V2ContentResponse(Message msg, String description) {
		super(msg, description);
	}
}
