package com.lanbelor.soap;

import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

/**
 * Called by {@link SoapMessageCreator} with each message it created, right before saveChanges().
 */
public interface SoapMsgCreatorCallBack {

    void beforeSaveChanges(SOAPMessage soap) throws SOAPException;
}
