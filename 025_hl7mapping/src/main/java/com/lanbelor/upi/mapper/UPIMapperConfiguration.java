/*
 * Holds the UPI mapping settings as plain mutable fields that FindCandidatesMapper and
 * FindCandidatesResponseMapper read through the getters. The setters accept anything. validate is
 * the check that all eleven string settings are present, and it reports the first one missing.
 */
package com.lanbelor.upi.mapper;

import com.lanbelor.codesystem.exception.CodeSystemException;

/**
 * The values of the mapping between HL7 v3 PDQ queries and eCH-0214 SPID queries of the UPI: the eCH-0058 header
 * (sender, recipient, sending application, test delivery), the request's minor version, SPID category, response
 * language and detail level, and the HL7 v3 domains (roots) of the VN and of the SPID.
 */
public class UPIMapperConfiguration
{
	/**
	 * All eleven string settings start null, so a new instance fails validate until each one is
	 * set.
	 */
	private String manufacturer, productName, productVersion, queryAlgorithm, senderId, recipientId, spidDomain, vnDomain, spidCategory,
			responseLanguage, queryDetailLevelOfResponse;
	/**
	 * minorVersion defaults to 0 and testDeliveryFlag to false. validate checks neither, since
	 * neither can be null.
	 */
	private int minorVersion;
	private boolean testDeliveryFlag;

	/** every value must be set */
	public void validate() throws CodeSystemException
	{
		// Pairs each setting's name with its value so that one loop can check them all and name
		// the missing one in the message.
		String[][] values = { { "manufacturer", manufacturer }, { "productName", productName }, { "productVersion", productVersion },
				{ "queryAlgorithm", queryAlgorithm }, { "senderId", senderId }, { "recipientId", recipientId }, { "spidDomain", spidDomain },
				{ "vnDomain", vnDomain }, { "spidCategory", spidCategory }, { "responseLanguage", responseLanguage },
				{ "queryDetailLevelOfResponse", queryDetailLevelOfResponse } };
		// Stops at the first unset value in array order: with both senderId and vnDomain blank,
		// only senderId is reported. A blank value counts as unset, so a value of only spaces
		// fails too.
		for(String[] v : values)
			if(v[1] == null || v[1].isBlank())
				throw new CodeSystemException("UPI mapper configuration: " + v[0] + " is not set");
	}

	public String getManufacturer() { return manufacturer; }
	public void setManufacturer(String manufacturer) { this.manufacturer = manufacturer; }
	public int getMinorVersion() { return minorVersion; }
	public void setMinorVersion(int minorVersion) { this.minorVersion = minorVersion; }
	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }
	public String getProductVersion() { return productVersion; }
	public void setProductVersion(String productVersion) { this.productVersion = productVersion; }
	public String getQueryAlgorithm() { return queryAlgorithm; }
	public void setQueryAlgorithm(String queryAlgorithm) { this.queryAlgorithm = queryAlgorithm; }
	public String getSenderId() { return senderId; }
	public void setSenderId(String senderId) { this.senderId = senderId; }
	public String getRecipientId() { return recipientId; }
	public void setRecipientId(String recipientId) { this.recipientId = recipientId; }
	public boolean isTestDeliveryFlag() { return testDeliveryFlag; }
	public void setTestDeliveryFlag(boolean testDeliveryFlag) { this.testDeliveryFlag = testDeliveryFlag; }
	public String getSpidDomain() { return spidDomain; }
	public void setSpidDomain(String spidDomain) { this.spidDomain = spidDomain; }
	/**
	 * vnDomain selects which query ids are sent, and it is the root of the VN id in the response.
	 */
	public String getVnDomain() { return vnDomain; }
	public void setVnDomain(String vnDomain) { this.vnDomain = vnDomain; }
	public String getSpidCategory() { return spidCategory; }
	public void setSpidCategory(String spidCategory) { this.spidCategory = spidCategory; }
	public String getResponseLanguage() { return responseLanguage; }
	public void setResponseLanguage(String responseLanguage) { this.responseLanguage = responseLanguage; }
	public String getQueryDetailLevelOfResponse() { return queryDetailLevelOfResponse; }
	public void setQueryDetailLevelOfResponse(String queryDetailLevelOfResponse) { this.queryDetailLevelOfResponse = queryDetailLevelOfResponse; }
}
