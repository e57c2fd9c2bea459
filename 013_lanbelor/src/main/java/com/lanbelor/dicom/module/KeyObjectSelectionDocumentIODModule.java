/*
 * Builds one key object selection dataset by chaining seven modules: the patient module produces
 * the dataset, and the study, series, equipment, key object document, SR content and SOP common
 * modules then write their values into that same dataset, in that order. The modules are supplied
 * once through the constructor and kept in private fields, so each getDataset call reuses them.
 */
package com.lanbelor.dicom.module;

import com.lanbelor.dicom.module.document.KeyObjectDocumentModule;
import com.lanbelor.dicom.module.document.SOPCommonModule;
import com.lanbelor.dicom.module.document.SRDocumentContentModule;
import com.lanbelor.dicom.module.equipment.GeneralEquipmentModule;
import com.lanbelor.dicom.module.patient.PatientModule;
import com.lanbelor.dicom.module.series.KeyObjectDocumentSeriesModule;
import com.lanbelor.dicom.module.study.GeneralStudyModule;

import org.dcm4che.data.Dataset;

public class KeyObjectSelectionDocumentIODModule {
    private PatientModule pm;
    private GeneralStudyModule gsm;
    private KeyObjectDocumentSeriesModule kodsm;
    private GeneralEquipmentModule gem;
    private KeyObjectDocumentModule kodm;
    private SRDocumentContentModule srdcm;
    private SOPCommonModule sopcm;

    public KeyObjectSelectionDocumentIODModule(PatientModule pm,
        GeneralStudyModule gsm, KeyObjectDocumentSeriesModule kodsm,
        GeneralEquipmentModule gem, KeyObjectDocumentModule kodm,
        SRDocumentContentModule srdcm, SOPCommonModule sopcm) {
        this.pm = pm;
        this.gsm = gsm;
        this.kodsm = kodsm;
        this.gem = gem;
        this.kodm = kodm;
        this.srdcm = srdcm;
        this.sopcm = sopcm;
    }

    public Dataset getDataset() {
        // The patient module's dataset is the single object that every later call mutates and the
        // one returned; all seven modules must be non-null or this throws NullPointerException.
        Dataset ds = pm.getDataset();
        gsm.setValueToDataset(ds);
        kodsm.setValueToDataset(ds);
        gem.setValueToDataset(ds);
        kodm.setValueToDataset(ds);
        srdcm.setValueToDataset(ds);
        sopcm.setValueToDataset(ds);

        return ds;
    }
}
