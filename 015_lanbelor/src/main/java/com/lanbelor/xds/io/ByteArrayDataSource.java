/*
 * Wraps a byte array as a read-only jakarta.activation DataSource, so the bytes can be passed
 * where a DataSource is expected. Every read starts at the first byte, and writing is refused with
 * an IOException.
 */
package com.lanbelor.xds.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jakarta.activation.DataSource;

/** Bytes (a document, a transformed attachment) as a data source of an attachment. */
public class ByteArrayDataSource implements DataSource {

	private final byte[] data;
	private final String contentType;

	public ByteArrayDataSource(byte[] data) {
		this(data, null);
	}

	/** A null content type is application/octet-stream. */
	public ByteArrayDataSource(byte[] data, String contentType) {
		this.data = data;
		// A null type becomes application/octet-stream, so getContentType never returns null.
		this.contentType = contentType == null ? "application/octet-stream" : contentType;
	}

	@Override
	public InputStream getInputStream() {
		// A new stream on each call, so callers can each read the content from the start without
		// sharing a position.
		return new ByteArrayInputStream(data);
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		throw new IOException("read only data source");
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public String getName() {
		return "ByteArrayDataSource";
	}
}
