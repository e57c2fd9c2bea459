/*
 * JAXB bean with one Text element, bound by field access. The empty type name makes it an
 * anonymous type, used inline in the elements that hold it.
 */
package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The message text of a response (ResponseDetail, UserInfo).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "text" })
public class Message {

    // Required in the schema; setText does not check for null.
    @XmlElement(name = "Text", required = true)
    protected String text;

    public String getText() {
        return text;
    }

    public void setText(String value) {
        this.text = value;
    }

}
