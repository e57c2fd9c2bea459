/*
 * Writes a SOAP message to standard output under a header line with the given name, through one
 * shared instance.
 */
package com.lanbelor.soap.util;

import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.io.IOException;

/** Prints SOAP messages to System.out under a name, for diagnosis. */
public class SoapMessagePrinter {

    private static final SoapMessagePrinter INSTANCE = new SoapMessagePrinter();

    public static SoapMessagePrinter getInstance() {
        return INSTANCE;
    }

    public void printMessage(SOAPMessage soap, String name) throws IOException, SOAPException {
        System.out.println("---- " + name + " ----");
        soap.writeTo(System.out);
        // writeTo adds no line break after the message, so one is printed before flushing.
        System.out.println();
        System.out.flush();
    }
}
