/*
 * Pairs a document's content stream with its document entry, as one item of a submission.
 */
package com.lanbelor.xds.metadata;

import java.io.InputStream;

import com.lanbelor.xds.query.metadata.DocumentItem;

/** A document to submit: content stream and document entry. */
public class SourceDocument implements SourceDocumentItem {

	private final InputStream content;
	private final DocumentItem metadata;

	public SourceDocument(InputStream content, DocumentItem metadata) {
		this.content = content;
		this.metadata = metadata;
	}

	@Override
	public InputStream getDocumentStream() {
		// The same stream object on every call, so all callers share its read position.
		return content;
	}

	@Override
	public DocumentItem getMetadata() {
		return metadata;
	}
}
