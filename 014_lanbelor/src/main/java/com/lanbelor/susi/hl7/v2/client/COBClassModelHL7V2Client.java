/*
 * Registers three classes under short keys with the shared COBClassModel in a static initializer,
 * after first running the TCPE model's registration.
 */
package com.lanbelor.susi.hl7.v2.client;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.tcpe.client.COBClassModelTCPE;

/**
 * class loading COBClassModel-s
 */
public class COBClassModelHL7V2Client
{
    static
    {
        COBClassModelTCPE.init();

            // add available CodeSystemObjects
        COBClassModel.instance().addClassDef("V2Client",HL7V2Client.class,
                "the HL7 Client is able to process HL7V2 messages using the TCPETransport");

        COBClassModel.instance().addClassDef("V2ValueValidator",V2ValueValidator.class,
                "the V2ValueValidator is able to validate HL7 v2 attributes like \'/MSH-9-1\' based on the ValueValidator functionality");

        COBClassModel.instance().addClassDef("V2XMLValueValidator",V2XMLValueValidator.class,
                "the V2XMLValueValidator is able to validate HL7 v2 attributes using an XPATH based on the ValueValidator functionality");
    }

    /**
     * Has no body. A call only forces the class to load, so the registrations run once on the
     * first call and repeat calls do nothing.
     */
    public static void init()
    {
    }
}
