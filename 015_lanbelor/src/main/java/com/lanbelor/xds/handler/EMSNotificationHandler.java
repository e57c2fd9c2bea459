package com.lanbelor.xds.handler;

import com.google.common.base.Objects;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterGroup;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoEMS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Sends each matching document of a submit with attachments to the configured EMS endpoint by HTTP
 * POST. It reads the LIF response headers, rejects the submission on configured error codes, and
 * adds the returned case id to the document's RefIdList.
 */
public class EMSNotificationHandler extends XdsSubmitRqHandler
{
	
	////////////////// member variables \\\\\\\\\\\\\\\\\\\\\\\\\\
	
	public static final String AUDIT_KEY_PREFIX_EMS = "ADM_EMS_";	
	/**
	 * These keys are written to the transaction's cachedObjects, e.g. "ADM_EMS_LIF_FALL_ID".
	 */
	public static final String AUDIT_KEY_DOC_UNIQUE_ID = AUDIT_KEY_PREFIX_EMS+"DOC_UNIQUE_ID";	
	public static final String AUDIT_KEY_SOURCE_PATIENT_ID = AUDIT_KEY_PREFIX_EMS+"DOC_SOURCE_PATIENT_ID";	
	public static final String AUDIT_KEY_PATIENT_ID = AUDIT_KEY_PREFIX_EMS+"DOC_PATIENT_ID";	
	public static final String AUDIT_KEY_LIF_FALL_ID = AUDIT_KEY_PREFIX_EMS+"LIF_FALL_ID";	
	public static final String AUDIT_KEY_LIF_RESPONSE_CODE = AUDIT_KEY_PREFIX_EMS+"LIF_RESPONSE_CODE";	
	public static final String AUDIT_KEY_LIF_RESPONSE_TEXT = AUDIT_KEY_PREFIX_EMS+"LIF_RESPONSE_TEXT";	
	public static final String AUDIT_KEY_LIF_SAVE_STATE = AUDIT_KEY_PREFIX_EMS+"LIF_SAVE_STATE";	
	public static final String AUDIT_KEY_LIF_MELDUNG_ID = AUDIT_KEY_PREFIX_EMS+"LIF_MELDUNG_ID";	
	public static final String AUDIT_KEY_LIF_PATIENT = AUDIT_KEY_PREFIX_EMS+"LIF_PATIENT";	
	
	
	protected WSE endpoint = null;
	
	protected boolean logHttpContent =false;
	
	protected String purpose;
	
	protected List<String> errorResponseCodes;
	protected List<String> successResponseCodes;
	
	protected String headerNameFallId;
	protected String headerNameResponseCode;
	protected String headerNameResponseText;
	protected String headerNameSaveState;
	protected String headerNameMeldungId;
	protected String headerNamePatient;
	
	/**
	 * Defaults for the response header names; each can be overridden per handler through the
	 * headerName* attributes.
	 */
	public static final String HEADER_NAME_DEFAULT_FALL_ID = "LIF_FallID";
	public static final String HEADER_NAME_DEFAULT_RESPONSE_CODE = "LIF_ResponseCode";
	public static final String HEADER_NAME_DEFAULT_RESPONSE_TEXT = "LIF_ResponseText";
	public static final String HEADER_NAME_DEFAULT_SAVE_STATE = "LIF_SaveState";
	public static final String HEADER_NAME_DEFAULT_MELDUNG_ID = "LIF_MeldungID";
	public static final String HEADER_NAME_DEFAULT_PATIENT = "LIF_Patient";
	
	protected String contentType;
	
	protected String refIdListEmsDomain;
	protected String refIdListCode;
	protected String refIdListCodeSystem;
	protected String refIdListEntry;
	
	protected List<String> typeCodes;
	protected List<String> classCodes;
	protected String valueForMissingFallId;
	protected boolean fallIdMandatory;
		
		
	
	////////////////// methods from superclass \\\\\\\\\\\\\\\\\\\\\\\\\\		
	
	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();
		
		// get rest endpoint
		endpoint = (WSE) handler().filter().findObject(new COBIteratorFilterGroup(new COBIteratorFilter[]{new COBIteratorFilterClass(WSE.class)}), true, true);
		// get log flag
		logHttpContent = handler().getAttrValBool("logHttpContent", false);
		
		// get purpose
		purpose = handler().getAttrVal("purpose", "EMSNotification");
		// get content type
		contentType = handler().getAttrVal("contentType", "text/xml");
		
		//get response codes which indicate an error, resulting in a failed submitRequest
		errorResponseCodes = handler().getAttrValStrgList("errorResponseCodes", null);
		//get response codes which indicate success (if set, only these codes are treated as success)
		successResponseCodes = handler().getAttrValStrgList("successResponseCodes", null);
		
		// set Header Names
		headerNameFallId = handler().getAttrVal("headerNameFallId", HEADER_NAME_DEFAULT_FALL_ID);
		headerNameResponseCode = handler().getAttrVal("headerNameResponseCode", HEADER_NAME_DEFAULT_RESPONSE_CODE);
		headerNameResponseText = handler().getAttrVal("headerNameResponseText", HEADER_NAME_DEFAULT_RESPONSE_TEXT);
		headerNameSaveState = handler().getAttrVal("headerNameSaveState", HEADER_NAME_DEFAULT_SAVE_STATE);
		headerNameMeldungId = handler().getAttrVal("headerNameMeldungId", HEADER_NAME_DEFAULT_MELDUNG_ID);
		headerNamePatient = handler().getAttrVal("headerNamePatient", HEADER_NAME_DEFAULT_PATIENT);
		
		// TypeCodes to match for document to send via HTTP Service to EMS
		typeCodes = handler().getAttrValStrgList("typeCodes", null);
		// ClassCodes to match for document to send via HTTP Service to EMS		
		classCodes = handler().getAttrValStrgList("classCodes", null);
		
		// valueForMissingFallId and fallIdMandatory only take effect for responses treated as
		// success.
		valueForMissingFallId = handler().getAttrVal("valueForMissingFallId", null);
		fallIdMandatory = handler().getAttrValBool("fallIdMandatory", false);
		
		refIdListEmsDomain = handler().getAttrVal("refIdListEmsDomain", null);
		refIdListCode = handler().getAttrVal("refIdListCode", null);
		refIdListCodeSystem = handler().getAttrVal("refIdListCodeSystem", null);
		refIdListEntry = handler().getAttrVal("refIdListEntry", null);
		
		// check RefIdList definition
		if (!isValidString(refIdListEntry))
		{
			// no RefIdListEntry configured
			// so all parts of the RefIdListEntry must be configured to generate it
			if (!isValidString(refIdListEmsDomain) || !isValidString(refIdListCode) || !isValidString(refIdListCodeSystem))
			{
				throw new CodeSystemException("At least the whole refIdListEntry OR all 3 parts (refIdListEmsDomain, refIdListCode and refIdListCodeSystem) must be configured");
			}
		}
	}	
	
	@Override
	protected HandlerTerminationCondition executeSubmitRq(final XdsTransactionInstance trans) throws SException
	{
		final STL stl = trans.stl();
		
		final XdsSubmitRqParser parser;
		XdsDocs          doc_list;	
		
		// check if the submitRequest has attachments
		if (trans.isSubmitWithAttachment()) 
		{	
			
			stl.info("submit has attachments");
			
			// get the parsed submitRequest
			parser = trans.submitRequestParser();
			// get the documents inside the request
			doc_list = parser.getDocs();
			// check the list of document exist
			if(doc_list != null && !doc_list.isEmpty())
			{
				stl.info("having '" + doc_list.size() + "' documents");
				
				// iterate through documents
				for(final XdsDoc currentDocument : doc_list)
				{
					// set flags to initial state
					// it is assumed that currently the document gets accepted
					boolean documentHasTypeCode = true;
					boolean documentHasClassCode = true;		
					
					// ensure that only documents are send which have TypeCode and ClassCode matching the configured ones
					
					// check TypeCode
					if (typeCodes != null && !typeCodes.isEmpty())
					{
						stl.info("typeCodes to match are configured --> do filter document");
						
						// read TypeCode of current document and check, if a typeCode has been found for this document
						final XdsValueClassification typeCodeOfCurrentDocument = XdsDoc.T_TypeCode.read(currentDocument, false);
						if (typeCodeOfCurrentDocument != null)
						{
							stl.info("document has typeCode: " + typeCodeOfCurrentDocument.toString());
							documentHasTypeCode = hasDocumentCode("TypeCode", typeCodes, typeCodeOfCurrentDocument.getNodeRepresentation(), stl);
						}
						else
						{
							// no typeCode found in document
							stl.info("document has no typeCode");
							documentHasTypeCode = false;
						}
					}
					else
					{
						// no TypeCodes configured --> leave everything open for processing
						stl.info("no typeCodes to match are configured --> do not filter document");
					}			
					
					// check ClassCode
					if (classCodes != null && !classCodes.isEmpty())
					{
						stl.info("classCodes to match are configured --> do filter document");
						
						// read ClassCode of current document and check, if a classCode has been found for this document
						final XdsValueClassification classCodeOfCurrentDocument = XdsDoc.T_ClassCode.read(currentDocument, false);
						if (classCodeOfCurrentDocument != null)
						{
							stl.info("document has classCode: " + classCodeOfCurrentDocument.toString());
							documentHasClassCode = hasDocumentCode("ClassCode", classCodes, classCodeOfCurrentDocument.getNodeRepresentation(), stl);
						}
						else
						{
							// no classCode found in document
							stl.info("document has no classCode");
							documentHasClassCode = false;
						}
					}
					else
					{
						// no Class Codes configured --> leave everything open for processing
						stl.info("no classCodes configured --> do not filter document");
					}
					
					// check, if document has both TypeCode and ClassCode matching to configured ones
					if (documentHasTypeCode && documentHasClassCode)
					{
						// A document with no attachment for its UUID is skipped without failing
						// the transaction.
						final byte[] documentData = currentDocument.attachmentForUUID(trans.data().soapRqMessage(), trans.stl());
						if (documentData != null)
						{
							stl.info("found attachment");
							
							HashMap<String, String> auditParameters = new HashMap<String, String>(0);
							
							// Collected before the HTTP call, so the document IDs reach the cache
							// even if the call fails.
							populateAuditParameterForDocument(auditParameters, currentDocument, stl);
							
							try
							{
								SusiHttpClient httpClient = null;
								HttpURLConnection httpConnection = null;
								
								byte[] responseContent = null;//To store HTTP response content
								
								try
								{
									// setup http client for processing request
									httpClient = new SusiHttpClient(endpoint, stl, purpose, null, logHttpContent);
									httpConnection = httpClient.connect(SusiHttpClient.HttpMethod.POST);
									
									httpConnection.setDoInput(true);
									httpConnection.setDoOutput(true);
									httpConnection.setUseCaches(false);
									
									httpConnection.setRequestProperty("Content-Type", contentType);
									// Length of the raw document bytes sent as the request body.
									httpConnection.setRequestProperty("Content-Length", ""+ documentData.length);
								}
								catch(Exception e)
								{
									throw new SException(SExceptionInfoEMS.ErrorSettingUpHTTPClient, handler().buildCfgHierarchyInfo(), e);
								}
								
								int responseCode = -1;
								try
								{
									// send request to EMS service endpoint
									responseContent = httpClient.process(documentData);
								}
								catch(Exception e)
								{
									throw new SException(SExceptionInfoEMS.UnableToConnectToEMSService, handler().buildCfgHierarchyInfo(), e);
								}
								
								// parse response from EMS service and check for case id and response code
								String lifResponseCode;
								String lifResponseText;
								String lifFallId;	
								
								// parse response from EMS
								try
								{
									// get HTTP response code
									responseCode = httpConnection.getResponseCode();
									stl.info("ResponseCode: " + responseCode);
									
									// get LIF response code
									lifResponseCode = httpConnection.getHeaderField(headerNameResponseCode);
									stl.info("ResponseHeader-LIF_ResponseCode: " + lifResponseCode);
									auditParameters.put(EMSNotificationHandler.AUDIT_KEY_LIF_RESPONSE_CODE, lifResponseCode);
	
									// get LIF response text (description of response code e.g.)
									lifResponseText = httpConnection.getHeaderField(headerNameResponseText);
									stl.info("ResponseHeader-LIF_ResponseText: " + lifResponseText);
									if (isValidString(lifResponseText))
									{
										// The header text may carry HTML entities; for example
										// "&amp;" becomes "&".
										lifResponseText = StringEscapeUtils.unescapeHtml4(lifResponseText);
										stl.info("ResponseHeader-LIF_ResponseText-Decoded: " + lifResponseText);
									}
									auditParameters.put(EMSNotificationHandler.AUDIT_KEY_LIF_RESPONSE_TEXT, lifResponseText);
									
									// get LIF case id
									lifFallId = httpConnection.getHeaderField(headerNameFallId);
									stl.info("ResponseHeader-LIF_FallID: " + lifFallId);
	
									final String lifSaveState = httpConnection.getHeaderField(headerNameSaveState);
                                    stl.info("ResponseHeader-LIF_SaveState: " + lifSaveState);
									auditParameters.put(EMSNotificationHandler.AUDIT_KEY_LIF_SAVE_STATE, lifSaveState);
									
									final String lifMeldungId = httpConnection.getHeaderField(headerNameMeldungId);
	                                stl.info("ResponseHeader-LIF_MeldungID: " + lifMeldungId);
									auditParameters.put(EMSNotificationHandler.AUDIT_KEY_LIF_MELDUNG_ID, lifMeldungId);

									final String lifPatient = httpConnection.getHeaderField(headerNamePatient);
                                    stl.info("ResponseHeader-LIF_Patient: " + lifPatient);
									auditParameters.put(EMSNotificationHandler.AUDIT_KEY_LIF_PATIENT, lifPatient);
								}
								catch(Exception e)
								{
									throw new SException(SExceptionInfoEMS.ErrorParsingEMSResponse, handler().buildCfgHierarchyInfo(), e);
								}
								
								// check if an LIF response code exists
								// if not, an error ocured, an an exception will be thrown
								if (!isValidString(lifResponseCode))
								{
									// A missing or blank response code always fails the
									// submission, even when no error codes are configured.
									throw new SException(SExceptionInfoEMS.NoResponseCodeInEMSResponse, handler().buildCfgHierarchyInfo());
								}
								
								boolean isSuccess = true;
								
								// check if the received response code is one of the codes defined for error status 
								if (errorResponseCodes != null && !errorResponseCodes.isEmpty() && errorResponseCodes.contains(lifResponseCode))
								{
									// this code is defined as show stopper --> reject transaction												
									isSuccess = false;
									
									String errorMessage = "ResponseCode '" + lifResponseCode + "'";
									
									String errorResponseText = null;
									if (isValidString(lifResponseText))
									{
										errorResponseText = lifResponseText;
									}
									else
									{
										errorResponseText = "No response text";									
									}
									
									errorMessage += " - " + errorResponseText;							
									
									// throw an exception, resulting in a rollback and a rejected submission
									throw new SException(new SExceptionInfoEMS(lifResponseCode), errorMessage, handler().buildCfgHierarchyInfo());
								}
																								
								// if successResponseCodes are defined, only these codes will result in a success and all other codes will result in an error
								// this is configurable to simplify configuration as setting in this case all other codes as errors can get very expansive 
								if (successResponseCodes != null && !successResponseCodes.isEmpty())
								{
									// initialize flag
									isSuccess = false;
									
									if (successResponseCodes.contains(lifResponseCode))
									{
										isSuccess = true;
									}
									else
									{
										// code is not defined as success --> reject transaction
										throw new SException(new SExceptionInfoEMS(lifResponseCode), "ResponseCode '" + lifResponseCode + "' - " + (isValidString(lifResponseText) ? lifResponseText : "No response text"), handler().buildCfgHierarchyInfo());
									}											
								}						
								
								// check sucess flag
								stl.info("Is treated as success: " + isSuccess);		
								
								if (isSuccess)
								{
									stl.info("FallIdMandatory: " + fallIdMandatory);
									
									if (!isValidString(lifFallId))
									{										
										// fall id is not available in response header
										
										if (fallIdMandatory)
										{
											// and should be available to continue processing
											throw new SException(SExceptionInfoEMS.NoCaseIdInEMSResponse, handler().buildCfgHierarchyInfo());
										}
										
										// now it is not valid - check if a value should get assigned instead
										if (valueForMissingFallId != null)
										{
											stl.info("LIF_FallID has no value -> override with value from config valueForMissingFallId: '" + valueForMissingFallId + "'");
											lifFallId = valueForMissingFallId;
										}					
									}
									
									stl.info("Final LIF_FallID: " + lifFallId);
																			
									// lifFallId is null only when the header is missing and
									// valueForMissingFallId is not configured. Then no case id is
									// added and no FallID audit key is written.
									if (lifFallId != null)
									{																	
										auditParameters.put(EMSNotificationHandler.AUDIT_KEY_LIF_FALL_ID, lifFallId);
										
										String constructedRefIdListEntry;
										
										// Example with case id "123": a configured refIdListEntry
										// "X" gives "123X". Without it, domain "D", code "C" and
										// code system "S" give "123^^^&D&ISO^C^&S&ISO".
										if (refIdListEntry != null && !refIdListEntry.trim().isEmpty())
										{
											//the refId of the case id is configured with refIdListEntry
											constructedRefIdListEntry = lifFallId + refIdListEntry;
										}
										else
										{
											//the refId of the case id has to be constructed from refIdListEmsDomain, refIdListCode, refIdListCodeSystem
											constructedRefIdListEntry = lifFallId + "^^^&" + refIdListEmsDomain + "&ISO^" + refIdListCode + "^&" + refIdListCodeSystem + "&ISO";
										}	
										stl.info("Constructed RefIdListEntry: " + constructedRefIdListEntry);
										
										// now add case id with the constructed id information from above to the RefIdList
										try
										{
											setRefID(currentDocument, constructedRefIdListEntry, stl);
										}
										catch(SException e)
										{
											throw new SException(SExceptionInfoEMS.ErrorAddingCaseIdToXDSMetadata, handler().buildCfgHierarchyInfo(), e);
										}
									}
								}								
							}
							finally 
							{
								// place values in the TransactionCache if available
								if (auditParameters != null && !auditParameters.isEmpty())
								{
									stl.info("audit parameters available -> add them to TransactionCache");
									for (Map.Entry<String, String> currentAuditParameter : auditParameters.entrySet())
									{
										String key = currentAuditParameter.getKey();
										String value = currentAuditParameter.getValue();
										
										stl.debug("add audit parameter: " + key + " || " + value);
										trans.data().cachedObjects().put(currentAuditParameter.getKey(), currentAuditParameter.getValue());
									}
								}
								else
								{
									stl.info("no audit parameters available -> do nothing");
								}
							}
						}
						else
						{
							// a missing attachment does not fail the transaction
							stl.info("no attachment found");
						}
					}
					else
					{
						stl.info("document does not match configured TypeCode and/or ClassCode --> do nothing");
					}					
				}
			}
			else
			{
				stl.info("having no documents --> do nothing");
			}
		}
		else
		{
			stl.info("submit has no attachments --> do nothing");
		}
		
		// continue with other handlers
		return HandlerTerminationCondition.CONTINUE;		
	}
	
	@SuppressWarnings("rawtypes")
	protected void setRefID(final XdsDoc doc, final String refId, final STL stl) throws SException
	{			
		stl.info(" ++ _setRefID: " + refId + " to doc:" + doc);
		
		doc.addSlotValue(XdsDoc.T_RefIdList, refId, stl);		
     	
		// RemoveorUpdate the TagMap related to the T_RefIdList and reread the slot cache
		doc.getTagMap().remove(XdsDoc.T_RefIdList.getId());
     		    		    		
		// update slots_cache
     	doc.getSlots_cache().clear();
		      	      
	}
	
	/**
	 * False for null, empty and whitespace-only strings.
	 */
	protected static boolean isValidString(final String stringToCheck)
	{
		if (stringToCheck != null && !stringToCheck.trim().isEmpty())
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns true if codeToCheck equals one of configuredCodes.
	 */
	protected static boolean hasDocumentCode(final String codeName, final List<String> configuredCodes, final String codeToCheck, final STL stl)
	{
		stl.startPart(EMSNotificationHandler.class, "HasDocument" + codeName);
		
		boolean hasCode = false;
		
		stl.info(codeName + " to check: " + codeToCheck);
		
		try
		{
			// An empty list gives false with a warning. The callers only call this with a
			// non-empty list.
			if (configuredCodes != null && !configuredCodes.isEmpty())
			{	
				for (String currentCode : configuredCodes)
				{								
					stl.info("compare '" + codeToCheck + "' to '" + currentCode + "'");
					
					// Exact, case-sensitive comparison against the code's node representation;
					// null-safe on both sides.
					if (Objects.equal(currentCode, codeToCheck) == true)
					{
						stl.info("does match!");
						hasCode = true;
						break;
					}							
				}
				
				if (!hasCode)
				{
					stl.info("does not match!");
				}	
			}
			else
			{
				//no values provided to compare with -> normally behaviour should be, that nothing gets compared
				stl.warn("no codes provided to compare to!");
			}
	
			
			//final debug output
			stl.info("result: " + hasCode);
		}
		finally
		{
			stl.stopActPart();
		}
		
		return hasCode;
	}
	
	/**
	 * Adds unique ID, source patient ID and patient ID if present. A missing value leaves its key
	 * unset rather than mapping it to null.
	 */
	protected void populateAuditParameterForDocument(final HashMap<String, String> auditParameters, final XdsDoc document, final STL stl) throws SException
	{
		stl.startPart(this.getClass(), "populateAuditParameterForDocument");
		
		try
		{		
			if (auditParameters != null && document != null)
			{
				stl.info("get values from document");
				
				// get DocumentUniqueId
				XdsValueString xdsValueUniqueId = XdsDoc.T_UniqueID.read(document, false);
				stl.debug("xdsValueUniqueId: " + xdsValueUniqueId);
				if (xdsValueUniqueId != null)
				{
					//get value
					auditParameters.put(EMSNotificationHandler.AUDIT_KEY_DOC_UNIQUE_ID, xdsValueUniqueId.value());
				}
				
				// get SourcePatientId
				XdsValueString xdsValueSourcePatientId = XdsDoc.T_SourcePatientId.read(document, false);
				stl.debug("xdsValueSourcePatientId: " + xdsValueSourcePatientId);
				if (xdsValueSourcePatientId != null)
				{
					//get value
					auditParameters.put(EMSNotificationHandler.AUDIT_KEY_SOURCE_PATIENT_ID, xdsValueSourcePatientId.value());
				}
				
				// get PatientId
				XdsValueString xdsValuePatientId = XdsDoc.T_PatId.read(document, false);
				stl.debug("xdsValuePatientId: " + xdsValuePatientId);
				if (xdsValuePatientId != null)
				{
					//get value
					auditParameters.put(EMSNotificationHandler.AUDIT_KEY_PATIENT_ID, xdsValuePatientId.value());
				}
			}
			else
			{
				stl.info("no auditParameters or document given");
			}
		}
		finally
		{
			stl.stopActPart();
		}
	}
}
