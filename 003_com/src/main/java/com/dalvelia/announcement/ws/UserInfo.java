package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für anonymous complex type.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "message" })
@XmlRootElement(name = "UserInfo")
public class UserInfo {

    // As a root element, UserInfo can be marshalled on its own. Inside ServerInfo it is optional,
    // but when present Message is required.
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
