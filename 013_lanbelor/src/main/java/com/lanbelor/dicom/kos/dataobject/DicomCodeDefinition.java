package com.lanbelor.dicom.kos.dataobject;

import org.dcm4che.data.Dataset;
import org.dcm4che2.data.Tag;

/**
 * Code schema used in Key Object Selection
 * Document Templates like: Identify Visibility Required
 * and Identify Voice Required
 * 
 * @see See DICOM ps3.6: e.g.: CodeValue="121095" CodeMeaning="Observer Voice visible to Patient"
 *
 */
public class DicomCodeDefinition {
	
	/**
	 * All four fields are optional and may stay null. Nothing checks that a value or a scheme is
	 * given.
	 */
	private String code_schema;
	private String code_version;
	private String code_value;
	private String code_meaning;
	
	/**
	 * @see Dataset in Tag: (0040,A168) Code Sequence of the DICOM protocol
	 * @param ds
	 */
	public DicomCodeDefinition(Dataset ds){
		// ds is read as a single code item, with the coding attributes at its top level and not
		// nested inside a sequence.
		this.setCodeSchema(ds.getString(Tag.CodingSchemeDesignator));
		this.setCodeVersion(ds.getString(Tag.CodingSchemeVersion));
		this.setCodeValue(ds.getString(Tag.CodeValue));
		this.setCodeMeaning(ds.getString(Tag.CodeMeaning));
	}
	
	/**
	 * @see DICOM ps3.6
	 * @param code_schema 	- the acronym: SRT, DCM... etc
	 * @param code_version	- the coding scheme version
	 * @param code_value 	- the code value: "121095"
	 * @param code_meaning	- the meaning: "Observer Voice visible to Patient"
	 */
	public DicomCodeDefinition(String code_schema, 
								String code_version, 
								String code_value, 
								String code_meaning){
		this.setCodeSchema(code_schema);
		this.setCodeVersion(code_version);
		this.setCodeValue(code_value);
		this.setCodeMeaning(code_meaning);
	}
	
	
	/**
	 * @param code_schema - the acronym: SRT, DCM .. etc
	 */
	public void setCodeSchema(String code_schema){
		this.code_schema = code_schema;
	}
	
	/**
	 * @return the acronym: SRT, DCM, RIDL..etc
	 */
	public String getCodeSchema(){
		return this.code_schema;
	}
	
	public void setCodeVersion(String code_version){
		this.code_version = code_version;
	}
	
	public String getCodeVersion(){
		return this.code_version;
	}
	
	/**
	 * @param code_value the numeric description .. like: 52623
	 */
	public void setCodeValue(String code_value){
		this.code_value = code_value;
	}
	
	/**
	 * 
	 * @return the numeric code like: 52623
	 */
	public String getCodeValue(){
		return this.code_value;
	}
	
	/**
	 * @param code_meaning - the meaning of the code like: CT Scanner model
	 */
	public void setCodeMeaning(String code_meaning){
		this.code_meaning = code_meaning;
	}
	
	/**
	 * @return the code_meaning like: CT Scanner model
	 */
	public String getCodeMeaning(){
		return this.code_meaning;
	}
	
	/**
	 * Returns the meaning of the code
	 */
	@Override
	public String toString() {
		// This can be null when no code meaning was set. String concatenation then prints "null".
		return this.getCodeMeaning(); 
	}

}
