package com.lanbelor.susi.hl7.v2.util;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContent;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.PipeParser;
import ca.uhn.hl7v2.util.Terser;

/**
 * An HL7 v2 message recorded as its ER7 text when it was logged (later changes to the message do
 * not alter it), with its message control ID (MSH-10).
 */
public abstract class STLHL7V2Content extends STLContent<String> {

	private final String msgID;

	protected STLHL7V2Content(Message msg, String description) {
		super(encode(msg), description);
		String id = null;
		try {
			id = msg == null ? null : new Terser(msg).get("/MSH-10");
		} catch (HL7Exception e) {
			// no readable message ID
		}
		msgID = id;
	}

	private static String encode(Message msg) {
		if (msg == null)
			return null;
		try {
			return new PipeParser().encode(msg);
		} catch (HL7Exception e) {
			return "unable to encode HL7 v2 message :" + e.getMessage();
		}
	}

	/** The message control ID (MSH-10); null when the message has none. */
	public String getMsgID() {
		return msgID;
	}

	/** Marks the STL as the one that sent this message, under its message control ID, so the receiver's log can be found. */
	public void addSubTransactionMarker(STL stl) {
		if (msgID != null)
			stl.addSubTransactionMarker(msgID);
	}

	@Override
	public String asText() {
		return content();
	}
}
