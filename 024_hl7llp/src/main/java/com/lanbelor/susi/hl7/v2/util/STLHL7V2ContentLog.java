package com.lanbelor.susi.hl7.v2.util;

import ca.uhn.hl7v2.model.Message;

/** A message logged between the steps (e.g. a transformed one) as HL7 v2 content of the STL. */
public class STLHL7V2ContentLog extends STLHL7V2Content {

	public STLHL7V2ContentLog(Message msg, String description) {
		super(msg, description);
	}
}
