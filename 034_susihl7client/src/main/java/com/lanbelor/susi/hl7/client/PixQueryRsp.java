package com.lanbelor.susi.hl7.client;

import com.lanbelor.generalpurpose.utils.hl7.PatID;

import java.util.List;

/**
 * The answer of a PIX query of a {@link PixV3ClientResource}: the ids of the patient, none when the patient is not known.
 */
public class PixQueryRsp
{
    private final List<PatID> ids;

    public PixQueryRsp(List<PatID> ids)
    {
        this.ids = ids;
    }

    public boolean patientExists()
    {
        return !ids.isEmpty();
    }

    public List<PatID> getIDs()
    {
        return ids;
    }
}
