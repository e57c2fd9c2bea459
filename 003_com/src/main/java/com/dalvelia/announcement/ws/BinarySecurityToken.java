package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Root element BinarySecurityToken of the WS-Security secext namespace; no content of it is read or written here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "BinarySecurityToken", namespace = "http://schemas.xmlsoap.org/ws/2002/04/secext")
public class BinarySecurityToken {

}
