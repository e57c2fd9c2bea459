package com.lanbelor.xds.metadata;

import java.io.InputStream;

import com.lanbelor.xds.query.metadata.DocumentItem;

/** A document to submit (ITI-41): its content and its document entry. */
public interface SourceDocumentItem {

	InputStream getDocumentStream();

	DocumentItem getMetadata();
}
