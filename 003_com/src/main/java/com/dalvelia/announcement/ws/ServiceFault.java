/*
 * Checked exception that carries a Fault object as its fault detail; both constructors store it
 * beside the message, and getFaultInfo returns it.
 */
package com.dalvelia.announcement.ws;

import jakarta.xml.ws.WebFault;

@WebFault(targetNamespace = "http://bmi.gv.at/namespace/zps/20120930", name = "Fault")
public class ServiceFault extends Exception {

    private Fault faultInfo;

    public ServiceFault(String message, Fault faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public ServiceFault(String message, Fault faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    public Fault getFaultInfo() {
        return faultInfo;
    }
}
