/*
 * Rewrites patient identity in a DICOM instance held in a MIME body part stream, always through
 * the given DicomInstanceManibulator. One method logs the current identifiers and then sets
 * PatientID and IssuerOfPatientID to null; the other replaces PatientID with a value derived from
 * the study UID and sets the issuer to null.
 */
package com.lanbelor.xds.handler.xdsi.impl;

import com.lanbelor.susi.soap.MyMimeBodyPartInputStream;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

public class PatientIdentification
{

    /**
     * always returns null, the value written to both attributes; the old values are gathered into
     * one debug entry before the two writes change them.
     */
    public String changePatientIDandIssuser2Null(DicomInstanceManibulator manibulator,
            MyMimeBodyPartInputStream mimebin, STL stl) throws Exception
    {
        StringBuffer sb = new StringBuffer();

        String dcmPatientID = manibulator.getPatientID(mimebin, stl);
        sb.append("PatientID [" + dcmPatientID + "]");
        String dcmIssuerOfPatientID = manibulator.geStringValue(mimebin, Tag.IssuerOfPatientID, stl);
        sb.append("IssuerOfPatientID [" + dcmIssuerOfPatientID + "]");

        Sequence v = manibulator.getOtherPatientIDsSequence(mimebin, stl);
        // a missing OtherPatientIDsSequence counts as empty, so only PatientID and the issuer are
        // logged.
        int len = v != null ? v.size() : 0;
        for (int i = 0; i < len; i++)
        {
            Attributes a = v.get(i);
            String txt = a.toString();
            sb.append("\n" + txt);
        }

        stl.addContent(STLLevel.DEBUG, new STLContentString(sb.toString(), "DicomObject"));

        // change PatientID,IssuerOfPatientID to NULL

        String newValue = null;

        stl.info("set PatientID and IssuerOfPatientID to [" + newValue + "]");
        manibulator.manibulate(mimebin, Tag.PatientID, VR.LO, newValue, stl);
        manibulator.manibulate(mimebin, Tag.IssuerOfPatientID, VR.LO, newValue, stl);

        return newValue;
    }

    public String changePatientID2StyUIDandIssuser2Null(DicomInstanceManibulator manibulator,
            MyMimeBodyPartInputStream mimebin, String styUID, STL stl) throws Exception
    {

        // the same study UID always yields the same PatientID, so every instance of a study that
        // passes through here gets one shared ID.
        String newValue = _hash(styUID);

        stl.info("set PatientID to [" + newValue + "] and IssuerOfPatientID [null]");

        manibulator.manibulate(mimebin, Tag.PatientID, VR.LO, newValue, stl);
        manibulator.manibulate(mimebin, Tag.IssuerOfPatientID, VR.LO, null, stl);

        return newValue;
    }

    private String _hash(String value)
    {
        // UUID.nameUUIDFromBytes gives an MD5-based version 3 UUID whose 36-character text fits
        // the 64-character limit of the LO value representation; a null styUID throws a
        // NullPointerException here.
        return UUID.nameUUIDFromBytes(value.getBytes(StandardCharsets.UTF_8)).toString();
    }

}
