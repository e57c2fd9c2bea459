/*
 * Registers the element names of the HL7 v3 client configuration with the shared COBClassModel.
 * Each name is mapped to its class and a description. The registration happens when the class is
 * loaded, so a configuration using these elements needs init() to have been called first.
 */
package com.lanbelor.susi.hl7.client;

import com.lanbelor.codesystem.define.COBClassModel;

/**
 * class loading COBClassModel-s: the element names of the HL7 v3 client resources
 */
public final class COBClassModelHl7Client
{
    /**
     * Runs once, when the class is first initialised, for example by a call to init().
     */
    static
    {
        COBClassModel.instance().addClassDef("V3ClientResource", V3ClientResource.class,
                "an HL7 v3 client resource; fullClass names the PIX, PDQ or XCPD resource");
        COBClassModel.instance().addClassDef("PixV3ClientResource", PixV3ClientResource.class,
                "the HL7 v3 PIX client (ITI-45 query, ITI-44 feeds) of the WSE child");
        COBClassModel.instance().addClassDef("PdqV3ClientResource", PdqV3ClientResource.class,
                "the HL7 v3 PDQ client (ITI-47) of the WSE child");
        COBClassModel.instance().addClassDef("XcpdV3ClientResource", XcpdV3ClientResource.class,
                "the XCPD initiating gateway client (ITI-55) of the WSE child");
        COBClassModel.instance().addClassDef("IIResource", IIResource.class,
                "an HL7 v3 instance identifier (root, extension), e.g. sendingDevice, receiverOrganization");
        // The value resolver lives in another package, so it is named here by its full class name.
        COBClassModel.instance().addClassDef("HL7V3ValueResolver", com.lanbelor.susi.hl7.resolver.HL7V3ValueResolver.class,
                "the values of a PDQ answer that an XPath selects");
    }

    /**
     * Empty on purpose: calling it loads the class, which runs the static block once.
     */
    public static void init()
    {
    }
}
