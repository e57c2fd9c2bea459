package com.lanbelor.susi.hl7.v2.llp;

import java.io.InputStream;
import java.io.OutputStream;

import com.lanbelor.translog.log.msg.STL;

import ca.uhn.hl7v2.llp.HL7Reader;
import ca.uhn.hl7v2.llp.HL7Writer;
import ca.uhn.hl7v2.llp.LLPException;
import ca.uhn.hl7v2.llp.LowerLayerProtocol;

/**
 * The minimal lower layer protocol (MLLP: 0x0B message 0x1C 0x0D) with the character set of each
 * message taken from its MSH-18, else the configured encoding; reads and writes log to the STL.
 */
public class TmedLowerLayerProtocol extends LowerLayerProtocol {

	private static final int READ_BUFFER = 8 * 1024;

	private final STL stl;

	public TmedLowerLayerProtocol(STL stl) {
		this.stl = stl;
	}

	@Override
	public HL7Reader getReader(InputStream in) throws LLPException {
		return new TmedLLPReader(in, stl, READ_BUFFER);
	}

	/** A {@link TmedLLPWriter}. */
	@Override
	public HL7Writer getWriter(OutputStream out) throws LLPException {
		return new TmedLLPWriter(out, stl);
	}
}
