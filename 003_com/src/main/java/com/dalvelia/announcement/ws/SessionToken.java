package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Ergänzende Informationen des ServerInfo Elements
 *
 *
 * <p>
 * Java-Klasse für SessionToken complex type.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SessionToken", propOrder = { "sessionId", "sessionTimestamp" })
public class SessionToken {

    // Both elements are required by the schema but not enforced here. A null field is silently
    // dropped on output.
    @XmlElement(name = "SessionId", required = true)
    protected String sessionId;
    // Mapped to xsd:dateTime. The calendar object is stored and returned as given.
    @XmlElement(name = "SessionTimestamp", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar sessionTimestamp;

    /**
     * Ruft den Wert der sessionId-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     *
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Legt den Wert der sessionId-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setSessionId(String value) {
        this.sessionId = value;
    }

    /**
     * Ruft den Wert der sessionTimestamp-Eigenschaft ab.
     *
     * @return possible object is {@link XMLGregorianCalendar }
     *
     */
    public XMLGregorianCalendar getSessionTimestamp() {
        return sessionTimestamp;
    }

    /**
     * Legt den Wert der sessionTimestamp-Eigenschaft fest.
     *
     * @param value allowed object is {@link XMLGregorianCalendar }
     *
     */
    public void setSessionTimestamp(XMLGregorianCalendar value) {
        this.sessionTimestamp = value;
    }

}
