/*
 * JAXB root element grouping a Username bean and a Password bean, both in the secext namespace.
 * propOrder writes Username before Password. JAXB fills the fields directly; from code they can
 * only be set, as the class has no getters.
 */
package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Root element UsernameToken of the WS-Security secext namespace: the Username and the Password.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "username", "password" })
@XmlRootElement(name = "UsernameToken", namespace = "http://schemas.xmlsoap.org/ws/2002/04/secext")
public class UsernameToken {

    // The Username bean's XmlValue field becomes this element's text content.
    @XmlElement(name = "Username", namespace = "http://schemas.xmlsoap.org/ws/2002/04/secext")
    protected Username username;
    @XmlElement(name = "Password", namespace = "http://schemas.xmlsoap.org/ws/2002/04/secext")
    protected Password password;

    // Neither required nor nillable, so a null value leaves the Username element out when
    // marshalled.
    public void setUsername(Username value) {
        this.username = value;
    }

    public void setPassword(Password value) {
        this.password = value;
    }

}
