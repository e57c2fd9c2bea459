package com.lanbelor.susi.soap;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;

/**
 * The body of one part of a MIME multipart stream (e.g. an MTOM response read as a stream): reads
 * the underlying stream up to the next delimiter line "--boundary" and ends there; the delimiter
 * line is consumed, so the stream then stands at the headers of the next part.
 */
public class MyMimeBodyPartInputStream extends InputStream {
	private final PushbackInputStream in;
	private final byte[] delimiter;
	private boolean partEnd = false;
	private boolean lastPart = false;

	/** in must allow at least boundary length + 4 bytes to be pushed back */
	public MyMimeBodyPartInputStream(PushbackInputStream in, String boundary) {
		this.in = in;
		this.delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
	}

	@Override
	public int read() throws IOException {
		if (partEnd)
			return -1;
		int b = in.read();
		if (b != delimiter[0])
			return b;
		byte[] read = new byte[delimiter.length];
		int n = 1;
		while (n < delimiter.length) {
			int c = in.read();
			if (c < 0)
				break;
			read[n++] = (byte) c;
			if (read[n - 1] != delimiter[n - 1])
				break;
		}
		if (n == delimiter.length && read[n - 1] == delimiter[n - 1]) {
			partEnd = true;
			// the rest of the delimiter line: "--" after the last part, else transport padding
			StringBuilder rest = new StringBuilder();
			for (int c = in.read(); c >= 0 && c != '\n'; c = in.read())
				rest.append((char) c);
			lastPart = rest.toString().startsWith("--");
			return -1;
		}
		in.unread(read, 1, n - 1);
		return b;
	}

	/** true once the part has ended with the closing delimiter of the multipart */
	public boolean isLastPart() {
		return lastPart;
	}
}
