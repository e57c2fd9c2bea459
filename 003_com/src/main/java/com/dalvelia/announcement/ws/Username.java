package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * Root element Username of the WS-Security secext namespace; the element text is bound to value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "value" })
@XmlRootElement(name = "Username", namespace = "http://schemas.xmlsoap.org/ws/2002/04/secext")
public class Username {

    @XmlValue
    protected String value;

    public void setValue(String value) {
        this.value = value;
    }

}
