package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Abstrakter DETAIL-Basistyp fuer alle RESPONSES
 *
 *
 * <p>
 * Java-Klasse für ResponseDetail complex type.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResponseDetail", propOrder = { "message" })
@XmlSeeAlso({ VerfahrensResponse.class })
public abstract class ResponseDetail {

    // Every concrete response inherits this Message. JAXB writes it before subclass elements such
    // as EntityInfoCreated, because base-class properties come first.
    @XmlElement(name = "Message", required = true)
    protected Message message;

    /**
     * Ruft den Wert der message-Eigenschaft ab.
     *
     * @return possible object is {@link Message }
     *
     */
    public Message getMessage() {
        return message;
    }

    /**
     * Legt den Wert der message-Eigenschaft fest.
     *
     * @param value allowed object is {@link Message }
     *
     */
    public void setMessage(Message value) {
        this.message = value;
    }

}
