package com.lanbelor.xds.handler.xdsi.impl;

import com.lanbelor.translog.log.msg.STL;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Study and patient facts of an imported instance, compared with those the cache holds.
 */
public class ComputeDiff {

    /** The patient of an instance: its id and the issuer of that id. */
    public static class PatientData {
        public String patientID;
        public String issuerOfPatientID;

        @Override
        public String toString() {
            return patientID + "^^^" + issuerOfPatientID;
        }
    }

    /** "description (date, modality)" of the study an instance belongs to. */
    public static String createStudyInfo(Attributes dataset, STL stl) {
        String info = dataset.getString(Tag.StudyDescription) + " (" + dataset.getString(Tag.StudyDate) + ", "
            + dataset.getString(Tag.Modality) + ")";
        stl.debug("study info: " + info);
        return info;
    }
}
