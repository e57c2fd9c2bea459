package com.lanbelor.susi.hl7.v2.llp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.translog.log.msg.STL;

import ca.uhn.hl7v2.llp.HL7Reader;
import ca.uhn.hl7v2.llp.LLPException;

/**
 * Reads one MLLP frame (0x0B message 0x1C 0x0D) from a stream and decodes the message in the
 * character set of its MSH-18, else the configured encoding. A missing start byte is tolerated
 * (the server checks it unless told to ignore it).
 */
public class TmedLLPReader implements HL7Reader {

	private InputStream in;
	private final STL stl;
	private final int length;

	/**
	 * @param length the expected message size (initial buffer size)
	 */
	public TmedLLPReader(InputStream in, STL stl, int length) {
		this.in = in;
		this.stl = stl;
		this.length = length > 0 ? length : 1024;
	}

	/** The message without its frame; null when the stream ends before a message starts. */
	@Override
	public String getMessage() throws LLPException, IOException {
		ByteArrayOutputStream msg = new ByteArrayOutputStream(length);
		int b = in.read();
		if (b == -1)
			return null;
		if (b != LLPUtil.START)
			msg.write(b);
		while (true) {
			b = in.read();
			if (b == -1)
				throw new LLPException("end of stream before the message end (0x1C 0x0D) - bytes read :" + msg.size());
			if (b == LLPUtil.END) {
				int cr = in.read();
				if (cr != LLPUtil.CR)
					throw new LLPException("message end (0x1C) not followed by a carriage return (0x0D) - received :" + cr);
				break;
			}
			msg.write(b);
		}
		byte[] data = msg.toByteArray();
		String charset = null;
		try {
			charset = LLPUtil.charsetOfMSH(LLPUtil.retrieveMSHFromHL7(data, null));
		} catch (LLPException e) {
			// no header: decoded with the default, the parser reports it
		}
		if (charset == null)
			charset = SSysCfgImpl.instance().getEncoding();
		if (stl != null && stl.shouldLog().trace())
			stl.trace("read HL7 v2 message - " + data.length + " bytes, charset :" + charset);
		try {
			return new String(data, charset);
		} catch (UnsupportedEncodingException e) {
			throw new LLPException("unsupported charset :" + charset, e);
		}
	}

	@Override
	public void setInputStream(InputStream in) throws IOException {
		this.in = in;
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
