/*
 * Stand-in for the generated eCH-0090 v1 bindings (see package-info): the envelope that goes with a
 * data file (message id, type and class, sender, recipients, dates), written as root element
 * "envelope".
 */
package ch.ech.xmlns.ech_0090._1;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "envelopeType", propOrder = { "messageId", "messageType", "messageClass", "senderId", "recipientId",
		"eventDate", "messageDate" })
@XmlRootElement(name = "envelope")
public class EnvelopeType {

	@XmlElement(required = true)
	protected String messageId;
	protected int messageType;
	protected int messageClass;
	@XmlElement(required = true)
	protected String senderId;
	@XmlElement(required = true)
	protected List<String> recipientId;
	@XmlElement(required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar eventDate;
	@XmlElement(required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar messageDate;
	@XmlAttribute(name = "version", required = true)
	protected String version;

	// This stub has setters only (recipientId excepted), unlike JAXB classes generated by xjc,
	// which give each property a getter too.
	public void setMessageId(String value) {
		this.messageId = value;
	}

	public void setMessageType(int value) {
		this.messageType = value;
	}

	public void setMessageClass(int value) {
		this.messageClass = value;
	}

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

	public void setEventDate(XMLGregorianCalendar value) {
		this.eventDate = value;
	}

	public void setMessageDate(XMLGregorianCalendar value) {
		this.messageDate = value;
	}

	public void setVersion(String value) {
		this.version = value;
	}
}
