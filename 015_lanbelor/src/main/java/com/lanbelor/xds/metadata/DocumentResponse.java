package com.lanbelor.xds.metadata;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/** A document retrieved from a repository (ITI-43). */
public class DocumentResponse {

	private final byte[] content;

	public DocumentResponse(byte[] content) {
		this.content = content;
	}

	public InputStream getDocumentStream() {
		return new ByteArrayInputStream(content);
	}
}
