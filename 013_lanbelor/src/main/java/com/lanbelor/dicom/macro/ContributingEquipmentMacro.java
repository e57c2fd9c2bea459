package com.lanbelor.dicom.macro;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che.data.Dataset;

/**
 * Fields are public and also have setters. Dates and times are plain strings in the formats noted
 * beside each field, matching what createDate and createTime return.
 */
public class ContributingEquipmentMacro extends DicomMacro {

	public String manufacturer;
	public String	institutionName;
	public String	institutionAddress;
	public String	stationName;
	public String	institutionalDepartmentName;
	public String	manufacturerModelName;
	public String	deviceSerialNumber;
	public String	softwareVersions;
	public String	spatialResolution;
	/**
	 * Example: the 5th of March in some year gives "yyyy0305".
	 */
	public String	dateOfLastCalibration;		// date yyyymmdd
	/**
	 * Example: 9:05:07 gives "090507".
	 */
	public String	timeOfLastCalibration;		// time hhmmss
	/**
	 * Date followed by time, 14 characters.
	 */
	public String	contributionDateTime;		// yyyymmddhhmmss
	public String	contributionDescription;
	private List<Dataset> purposeOfReferenceCodeSequenceElements;
	
	public ContributingEquipmentMacro() {}

	/**
	 * Sets Contribution Date & Time
	 * @param contributionDateTime
	 */
	public void setContributionDateTime(String contributionDateTime) {
		this.contributionDateTime = contributionDateTime;
	}

	/**
	 * Sets Contribution Description
	 * @param contributionDescription
	 */
	public void setContributionDescription(String contributionDescription) {
		this.contributionDescription = contributionDescription;
	}

	/**
	 * Sets Date of Last Calibration
	 * @param dateOfLastCalibration
	 */
	public void setDateOfLastCalibration(String dateOfLastCalibration) {
		this.dateOfLastCalibration = dateOfLastCalibration;
	}

	/**
	 * Sets Device Serial Number
	 * @param deviceSerialNumber
	 */
	public void setDeviceSerialNumber(String deviceSerialNumber) {
		this.deviceSerialNumber = deviceSerialNumber;
	}

	/**
	 * Sets Institution Address
	 * @param institutionAddress
	 */
	public void setInstitutionAddress(String institutionAddress) {
		this.institutionAddress = institutionAddress;
	}

	/**
	 * Sets Institutional Department Name
	 * @param institutionalDepartmentName
	 */
	public void setInstitutionalDepartmentName(String institutionalDepartmentName) {
		this.institutionalDepartmentName = institutionalDepartmentName;
	}

	/**
	 * Sets Institution Name
	 * @param institutionName
	 */
	public void setInstitutionName(String institutionName) {
		this.institutionName = institutionName;
	}

	/**
	 * Sets Manufacturer
	 * @param manufacturer
	 */
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	/**
	 * Sets Manufacturer Model Name
	 * @param manufacturerModelName
	 */
	public void setManufacturerModelName(String manufacturerModelName) {
		this.manufacturerModelName = manufacturerModelName;
	}

	/**
	 * Sets Software Versions
	 * @param softwareVersions
	 */
	public void setSoftwareVersions(String softwareVersions) {
		this.softwareVersions = softwareVersions;
	}

	/**
	 * Sets Spatial Resolution
	 * @param spatialResolution
	 */
	public void setSpatialResolution(String spatialResolution) {
		this.spatialResolution = spatialResolution;
	}

	/**
	 * Sets Station Name
	 * @param stationName
	 */
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	/**
	 * Sets Time of Last Calibration
	 * @param timeOfLastCalibration
	 */
	public void setTimeOfLastCalibration(String timeOfLastCalibration) {
		this.timeOfLastCalibration = timeOfLastCalibration;
	}

	/**
	 * Add a code sequence element
	 * @param csm
	 */
	public void addPurposeOfReferenceCodeSequenceElement(CodeSequenceMacro csm) {

		// The list is created on first add. With no elements, the Purpose of Reference sequence is
		// left out entirely.
		if (this.purposeOfReferenceCodeSequenceElements == null) {
			this.purposeOfReferenceCodeSequenceElements = new ArrayList<Dataset>();
		}

		// Keeps the code element's dataset as it is now. Later changes to the element are not
		// picked up here.
		this.purposeOfReferenceCodeSequenceElements.add(csm.getDataset());
	}
	
	public Dataset getDataset() {
		if (dataset == null) {
			dataset = createDataset();
		}
	
		//	(0008,0070) Manufacturer
		setValue(524400,manufacturer);
		
		//	(0008,0080) Institution Name
		setValue(524416,institutionName);						
		
		//	(0008,0081) Institution Address
		setValue(524417,institutionAddress);		
		
		//	(0008,1010) Station Name
		setValue(528400,stationName);
		
		//	(0008,1040) Institutional Department Name
		setValue(528448,institutionalDepartmentName);					
		
		//	(0008,1090) Manufacturer's Model Name
		setValue(528528,manufacturerModelName);
		
		//	(0018,1000) Device Serial Number
		setValue(1576960,deviceSerialNumber);
		
		//	(0018,1020) Software Versions
		setValue(1576992,softwareVersions);
		
		//	(0018,1050) Spatial Resolution
		setValue(1577040,spatialResolution);

		//	(0018,1200) Date of Last Calibration
		setValue(1577472,dateOfLastCalibration);			
		
		//	(0018,1201) Time of Last Calibration
		setValue(1577473,timeOfLastCalibration);
		
		//	(0018,A002) Contribution DateTime
		setValue(1613826,contributionDateTime);		
		
		//	(0018,A003) Contribution Description
		setValue(1613827,contributionDescription);	
		
		//	(0040,A170) Purpose of Reference Code Sequence
		setSequence(4235632,purposeOfReferenceCodeSequenceElements);
		
		return dataset;
	}
}
