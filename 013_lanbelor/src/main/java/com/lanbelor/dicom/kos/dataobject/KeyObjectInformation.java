package com.lanbelor.dicom.kos.dataobject;

/**
 * Holds the title, username and description for a DICOM KOS object
 * 
 * @see DICOM PS 3.3
 */
public class KeyObjectInformation {
	
	/**
	 * The title is a coded concept, not free text. Its code meaning is the readable part.
	 */
	private DicomCodeDefinition document_title;
	private String user_name;
	private String description;
	
	/**
	 * Leaves title, user name and description null until the setters are called.
	 */
	public KeyObjectInformation() { }
	
	/**
	 * Holds information for KOS objects
	 * 
	 * @param document_title 	the document title code
	 * @param username			the name of the user that takes the KOS snapshot
	 * @param description		the description of the KOS snapshot	
	 */
	public KeyObjectInformation(DicomCodeDefinition document_title, String username, String description){
		
		// Null arguments are stored as given.
		this.setDocumentTitle(document_title);
		this.setUserName(username);
		this.setDescription(description);
	}
	/**
	 * Stores the Key Object Document Title
	 * 
	 * @param document_title
	 */
	public void setDocumentTitle(DicomCodeDefinition document_title){
		this.document_title = document_title;
	}
	
	/**
	 * Retrieves the DICOM object title
	 * @return
	 */
	public DicomCodeDefinition getDocumentTitle(){
		return this.document_title;
	}
	
	
	/**
	 * Stores the username
	 * @param user_name
	 */
	public void setUserName(String user_name){
		this.user_name = user_name;
	}
	
	/**
	 * Retrieves the username
	 * @return
	 */
	public String getUserName(){
		return this.user_name;
	}
	
	/**
	 * Stores an user description for the key object selection
	 * @param description
	 */
	public void setDescription(String description){
		this.description = description;
	}
	
	
	/**
	 * Retrieves the user description
	 * @return
	 */
	public String getDescription(){
		return this.description;
	}
	

}
