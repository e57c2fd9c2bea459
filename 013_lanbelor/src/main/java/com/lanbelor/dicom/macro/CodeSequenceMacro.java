/*
 * Holds the four parts of a coded concept (code value, scheme designator, scheme version and
 * meaning) and writes them as attributes of a dataset. Values can come from a code definition
 * object, from an existing dataset or from plain strings. They are copied into the dataset only
 * when getDataset runs, so callers that gather these datasets into sequences must finish setting
 * values first.
 */
package com.lanbelor.dicom.macro;

import com.lanbelor.dicom.kos.dataobject.DicomCodeDefinition;

import org.dcm4che.data.Dataset;

public class CodeSequenceMacro extends DicomMacro {
	
	private String codeValue;
	private String codingSchemeDesignator;
	private String codingSchemeVersion;
	private String codeMeaning;

	public CodeSequenceMacro() {}
	
	public CodeSequenceMacro(DicomCodeDefinition dcd) {
		setCodeValue(dcd.getCodeValue());
		this.setCodingSchemeDesignator(dcd.getCodeSchema());
		setCodingSchemeVersion(dcd.getCodeVersion());
		setCodeMeaning(dcd.getCodeMeaning());
	}
	
	/**
	 * Reads the same four tags that getDataset writes, so a dataset read in and written back keeps
	 * those values; any value that comes back null is left out later, because setValue skips
	 * nulls.
	 */
	public CodeSequenceMacro(Dataset ds) {
		
		String cv = ds.getString(524544);
		String csd = ds.getString(524546);
		String csv = ds.getString(524547);
		String cm = ds.getString(524548);
		
		this.setCodeValue(cv);
		this.setCodingSchemeDesignator(csd);
		this.setCodingSchemeVersion(csv);
		this.setCodeMeaning(cm);
	}
	
	/**
	 * Code Sequence macro
	 * @param code_value
	 * @param coding_scheme_designator
	 * @param coding_scheme_version
	 * @param code_meaning
	 */
	public CodeSequenceMacro(String code_value, String coding_scheme_designator, 
			String coding_scheme_version, String code_meaning) {		
		setCodeValue(code_value);
		setCodingSchemeDesignator(coding_scheme_designator);
		setCodingSchemeVersion(coding_scheme_version);
		setCodeMeaning(code_meaning);
	}	
	
	/**
	 * Sets (0008,0104) CodeMeaning
	 * @param codeMeaning
	 */
	public void setCodeMeaning(String codeMeaning) {
		this.codeMeaning = codeMeaning;
	}
	
	/**
	 * Sets (0008,0100) CodeValue
	 * @param codeValue
	 */
	public void setCodeValue(String codeValue) {
		this.codeValue = codeValue;
	}
	
	/**
	 * Sets (0008,0102) CodingSchemeDesignator
	 * @param codingSchemeDesignator
	 */
	public void setCodingSchemeDesignator(String codingSchemeDesignator) {
		this.codingSchemeDesignator = codingSchemeDesignator;
	}
	
	/**
	 * Sets (0008,0103) CodingSchemeVersion
	 * @param codingSchemeVersion
	 */
	public void setCodingSchemeVersion(String codingSchemeVersion) {
		this.codingSchemeVersion = codingSchemeVersion;
	}
	
	/**
	 * Gets the dataset
	 * @return dataset
	 */
	public Dataset getDataset() {
	
		// The dataset is made once and then reused. Each call writes the current fields over it
		// again, but a field set to null does not remove a value that an earlier call wrote.
		if (dataset == null) {
			dataset = createDataset();
		}
		
		// (0008,0100) Code Value sh
		setValue(524544,codeValue);
		
		// (0008,0102) Coding Scheme Designator sh
		setValue(524546,codingSchemeDesignator);
		
		// (0008,0103) Coding Scheme Version sh
		setValue(524547,codingSchemeVersion);
		
		// (0008,0104) Code Meaning lo
		setValue(524548,codeMeaning);		
		
		return dataset;
	}
}
