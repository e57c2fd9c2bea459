/*
 * JAXB bean that ServiceFault carries as its fault info. By field access JAXB fills and writes
 * ErrorCode, then ErrorMessage, in the order propOrder sets.
 */
package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The detail of a ZPS fault (ServiceFault): error code and message.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "errorCode", "errorMessage" })
@XmlRootElement(name = "Fault")
public class Fault {

    // Marked required, so a schema built from this bean requires ErrorCode; the setter itself does
    // no check.
    @XmlElement(name = "ErrorCode", required = true)
    protected String errorCode;
    @XmlElement(name = "ErrorMessage", required = true)
    protected String errorMessage;

    public void setErrorCode(String value) {
        this.errorCode = value;
    }

    // Only the message has a getter; the error code can be set but not read back through this
    // class.
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String value) {
        this.errorMessage = value;
    }

}
