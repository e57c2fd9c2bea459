/*
 * Stand-in for the generated eCH-0058 v5 bindings (see package-info): the header of a message
 * (sender, recipients, ids, type, action, dates).
 */
package ch.ech.xmlns.ech_0058._5;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * This stub has setters only, apart from the recipient list. Bindings generated by xjc also give a
 * getter for each field, so nothing here can read the header back.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "headerType", propOrder = { "senderId", "recipientId", "declarationLocalReference", "messageId",
		"ourBusinessReferenceId", "uniqueIdBusinessTransaction", "messageType", "sendingApplication", "messageDate",
		"action", "testDeliveryFlag" })
public class HeaderType {

	@XmlElement(required = true)
	protected String senderId;
	protected List<String> recipientId;
	protected String declarationLocalReference;
	@XmlElement(required = true)
	protected String messageId;
	protected String ourBusinessReferenceId;
	protected String uniqueIdBusinessTransaction;
	@XmlElement(required = true)
	protected String messageType;
	@XmlElement(required = true)
	protected SendingApplicationType sendingApplication;
	@XmlElement(required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar messageDate;
	@XmlElement(required = true)
	protected String action;
	protected boolean testDeliveryFlag;

	public void setSenderId(String value) {
		this.senderId = value;
	}

	/** The live list of the recipients: add to it. */
	public List<String> getRecipientId() {
		if (recipientId == null) {
			recipientId = new ArrayList<>();
		}
		return recipientId;
	}

	public void setDeclarationLocalReference(String value) {
		this.declarationLocalReference = value;
	}

	public void setMessageId(String value) {
		this.messageId = value;
	}

	public void setOurBusinessReferenceId(String value) {
		this.ourBusinessReferenceId = value;
	}

	public void setUniqueIdBusinessTransaction(String value) {
		this.uniqueIdBusinessTransaction = value;
	}

	public void setMessageType(String value) {
		this.messageType = value;
	}

	public void setSendingApplication(SendingApplicationType value) {
		this.sendingApplication = value;
	}

	public void setMessageDate(XMLGregorianCalendar value) {
		this.messageDate = value;
	}

	public void setAction(String value) {
		this.action = value;
	}

	public void setTestDeliveryFlag(boolean value) {
		this.testDeliveryFlag = value;
	}
}
