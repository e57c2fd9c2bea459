package com.lanbelor.translog.log.obj;

/**
 * Data attached to an STL (a message, a document, a dump) under a description. Error call-back
 * content is only written when the transaction failed.
 */
public abstract class STLContent<T> {

	private final T content;
	private final String description;
	private boolean errorCallBackContent = false;

	protected STLContent(T content, String description) {
		this.content=content;
		this.description=description;
	}

	public T content() { return content; }

	public String description() { return description; }

	/** The content as readable text. */
	public abstract String asText();

	public void setErrorCallBackContent(boolean errorCallBack) { this.errorCallBackContent=errorCallBack; }

	public boolean isErrorCallBackContent() { return errorCallBackContent; }

	@Override
	public String toString() {
		String s=asText();
		return description + " (" + (s == null ? 0 : s.length()) + " chars)";
	}
}
