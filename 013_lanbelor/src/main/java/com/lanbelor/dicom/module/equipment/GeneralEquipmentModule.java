/*
 * Collects descriptive values for the equipment that produced a series and writes them into a
 * dcm4che Dataset on demand. Callers fill any subset of the string fields through the setters,
 * then call getDataset. That method creates the inherited dataset if there is none yet and copies
 * each field under its own DICOM tag. The setters only store the value, so nothing reaches the
 * dataset until getDataset runs. Calling it again after more setters rewrites the same dataset
 * with the newer values.
 */
package com.lanbelor.dicom.module.equipment;

import com.lanbelor.dicom.macro.DicomMacro;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;

/**
 * General Equipment Module.
 * <br>
 * Attributes which identify and describe the piece of equipment that
 * produced a series of composite Service-Object Pair (SOP) Instances.
 */
public class GeneralEquipmentModule extends DicomMacro {
    /**
     * All twelve fields hold raw DICOM string values exactly as passed in, and no format check is
     * made here. Dates, times and numbers must therefore already be in the form that should be
     * written.
     */
    private String manufacturer;
    private String institutionName;
    private String institutionAddress;
    private String stationName;
    private String institutionalDepartmentName;
    private String manufacturerModelName;
    private String deviceSerialNumber;
    private String softwareVersion;
    private String spatialResolution;
    private String dateOfLastCalibration;
    private String timeOfLastCalibration;
    private String pixelPaddingValue;

    public void setDateOfLastCalibration(String dateOfLastCalibration) {
        this.dateOfLastCalibration = dateOfLastCalibration;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public void setInstitutionAddress(String institutionAddress) {
        this.institutionAddress = institutionAddress;
    }

    public void setInstitutionalDepartmentName(String institutionalDepartmentName) {
        this.institutionalDepartmentName = institutionalDepartmentName;
    }

    public void setInstitutionName(String institutionName) {
        this.institutionName = institutionName;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setManufacturerModelName(String manufacturerModelName) {
        this.manufacturerModelName = manufacturerModelName;
    }

    public void setPixelPaddingValue(String pixelPaddingValue) {
        this.pixelPaddingValue = pixelPaddingValue;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setSpatialResolution(String spatialResolution) {
        this.spatialResolution = spatialResolution;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setTimeOfLastCalibration(String timeOfLastCalibration) {
        this.timeOfLastCalibration = timeOfLastCalibration;
    }

    @Override
    public Dataset getDataset() {
        DcmObjectFactory dof = DcmObjectFactory.getInstance();

        // The dataset is created only when none exists and is reused afterwards, so repeated calls
        // write into and return the same object.
        if (dataset == null) {
            dataset = dof.newDataset();
        }

        // Each tag packs group and element into one int, so 0x00080070 is group 0008, element
        // 0070. The calls below follow ascending tag order.
        setValue(0x00080070, manufacturer);
        setValue(0x00080080, institutionName);
        setValue(0x00080081, institutionAddress);
        setValue(0x00081010, stationName);
        setValue(0x00081040, institutionalDepartmentName);
        setValue(0x00081090, manufacturerModelName);
        setValue(0x00181000, deviceSerialNumber);
        setValue(0x00181020, softwareVersion);
        setValue(0x00181050, spatialResolution);
        setValue(0x00181200, dateOfLastCalibration);
        setValue(0x00181201, timeOfLastCalibration);
        setValue(0x00280120, pixelPaddingValue);

        return dataset;
    }
}
