package com.lanbelor.susi.hl7.client;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * An HL7 v3 instance identifier of a client resource: attributes root (required), extension.
 */
public class IIResource extends SusiResourceImpl
{
    private static final long serialVersionUID = 1L;
    private String root;

    @Override
    public void afterInitCS() throws CodeSystemException
    {
        root = getAttrValNotNull("root");
    }

    /** a new II of the configured root and extension */
    public II createII() throws CodeSystemException
    {
        return IdentifierCreator.createIdentifier(root, getAttrVal("extension"));
    }
}
