package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Root element SecurityTokenReference of the WS-Security secext namespace; no content of it is read or written here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "SecurityTokenReference", namespace = "http://schemas.xmlsoap.org/ws/2002/04/secext")
public class SecurityTokenReference {

}
