/*
 * Wraps a byte array and its content type as a read-only activation DataSource: each
 * getInputStream call reads the same array from the start, and writing is refused.
 */
package com.lanbelor.generalpurpose.utils.bytes;

import jakarta.activation.DataSource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Read-only data source over a byte array, e.g. for a SOAP attachment.
 */
public class InputDataSource implements DataSource {

	private final byte[] data;
	private final String contentType;

	public InputDataSource(byte[] data, String contentType) {
		this.data = data;
		this.contentType = contentType;
	}

	@Override
	public InputStream getInputStream() {
		// A new stream on each call, so the data can be read more than once.
		return new ByteArrayInputStream(data);
	}

	@Override
	public OutputStream getOutputStream() {
		throw new UnsupportedOperationException("read-only data source");
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public String getName() {
		return "InputDataSource";
	}
}
