package com.lanbelor.susi.hl7.client;

import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.hl7v3.datatype.transformer.IITransformer;
import com.lanbelor.hl7v3.ws.common.II;

import java.util.ArrayList;
import java.util.List;

/**
 * HL7 v3 instance identifiers as HL7 v2 CX patient ids (extension^^^&amp;root&amp;ISO).
 */
public class Hl7IIUtil
{
    public String toCX(II ii)
    {
        return IITransformer.toCXFormat(ii);
    }

    /** the ids with root and extension as patient ids */
    public List<PatID> toXC(List<II> ids)
    {
        List<PatID> ret = new ArrayList<>();
        if(ids != null)
            for(II ii : ids)
                if(ii != null && ii.getRoot() != null && ii.getExtension() != null)
                    ret.add(new PatIdImpl(ii.getExtension(), ii.getRoot(), "ISO", "", ""));
        return ret;
    }
}
