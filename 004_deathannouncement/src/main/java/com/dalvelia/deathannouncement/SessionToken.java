package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Both elements are required in schema terms and written in propOrder order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SessionToken", propOrder = {
    "sessionId",
    "sessionTimestamp"
})
public class SessionToken {

    @XmlElement(name = "SessionId", required = true)
    protected String sessionId;

    // The timezone may be undefined when the input has none. Comparing a zoned and a zoneless
    // value with compare() can then yield INDETERMINATE.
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
