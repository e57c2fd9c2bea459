package com.lanbelor.xds.metadata;

/** The mime type of a document and its display name. */
public class MimeType {

	private final String mimeType;
	private final String name;

	public MimeType(String mimeType, String name) {
		this.mimeType = mimeType;
		this.name = name;
	}

	public String getMimeType() {
		return mimeType;
	}

	@Override
	public String toString() {
		return mimeType + " (" + name + ")";
	}
}
