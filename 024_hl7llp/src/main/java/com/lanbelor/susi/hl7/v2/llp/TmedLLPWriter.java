package com.lanbelor.susi.hl7.v2.llp;

import java.io.IOException;
import java.io.OutputStream;

import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.translog.log.msg.STL;

import ca.uhn.hl7v2.llp.HL7Writer;
import ca.uhn.hl7v2.llp.LLPException;

/**
 * Writes HL7 v2 messages encoded in the character set of their MSH-18, else the configured
 * encoding: {@link #writeMessage(String)} in an MLLP frame, {@link #write(String)} without one.
 */
public class TmedLLPWriter implements HL7Writer {

	private OutputStream out;
	private final STL stl;

	public TmedLLPWriter(OutputStream out, STL stl) {
		this.out = out;
		this.stl = stl;
	}

	/** The message framed as 0x0B message 0x1C 0x0D, flushed. */
	@Override
	public void writeMessage(String message) throws LLPException, IOException {
		out.write(LLPUtil.START);
		write(message);
		out.write(LLPUtil.END);
		out.write(LLPUtil.CR);
		out.flush();
	}

	/** The encoded message alone (the caller frames it). */
	public void write(String message) throws LLPException, IOException {
		String charset = null;
		try {
			charset = LLPUtil.charsetOfMSH(LLPUtil.retrieveMSHFromHL7(message.getBytes("ISO-8859-1"), null));
		} catch (LLPException e) {
			// no header: written with the default
		}
		if (charset == null)
			charset = SSysCfgImpl.instance().getEncoding();
		byte[] data = message.getBytes(charset);
		if (stl != null && stl.shouldLog().trace())
			stl.trace("write HL7 v2 message - " + data.length + " bytes, charset :" + charset);
		out.write(data);
	}

	@Override
	public void setOutputStream(OutputStream out) throws IOException {
		this.out = out;
	}

	@Override
	public void close() throws IOException {
		out.close();
	}
}
