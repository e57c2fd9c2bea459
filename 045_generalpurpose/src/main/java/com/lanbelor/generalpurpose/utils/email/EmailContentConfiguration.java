package com.lanbelor.generalpurpose.utils.email;

import java.util.List;

/**
 * Sender, recipients, subject and content type of a mail sent by EmailSender.
 */
public class EmailContentConfiguration {

	String fromAddress;
	String fromName;
	String subject;
	List<String> toAddresses;
	String contentType;
	String templateFile;

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setToAddresses(List<String> toAddresses) {
		this.toAddresses = toAddresses;
	}

	/** e.g. "text/html; charset=UTF-8"; plain UTF-8 text when unset. */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/** the content's template file (in the sender's base directory) for mails without a given content */
	public void setTemplateFile(String templateFile) {
		this.templateFile = templateFile;
	}
}
