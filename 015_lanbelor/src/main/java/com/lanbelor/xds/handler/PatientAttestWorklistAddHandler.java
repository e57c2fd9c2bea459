/*
 * For each document of an XDS submit request, looks for an event code PRLMN whose first schema is
 * the given HL7 value set URI. When a covidIdentifier item is configured, it also requires the
 * configured identifier code. The patient ID of a matching document is added to the patient-attest
 * cache as a worklist item that is not in progress, which the get handler can later hand out.
 * classLoaded sets up the identifier check and takes the cache provider from the handler's
 * children, failing when there is none.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.cache.access.ObjectCacheAccess;
import com.lanbelor.cache.entry.ObjectCacheEntry;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.obj.values.XdsValueClassificationList;
import com.lanbelor.xds.parser.tags.XdsTagClassification;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.Date;

public class PatientAttestWorklistAddHandler extends XdsSubmitRqHandler {

	/**
	 * Defaults apply when covidIdentifier is absent or lacks these attributes; without
	 * covidIdentifier, checkIdentifier stays false and only the event code decides.
	 */
	private XdsTagClassification xdsIdentifier = XdsDoc.T_ClassCode;
	private String identifierCode = "1234567890";
	private boolean checkIdentifier = false;

	private SusiBaseCacheProvider patientAttestCacheProvider = null;

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();

		CodeItem covidIdentifier = handler().getCI("covidIdentifier");
		if (covidIdentifier != null) {
			checkIdentifier = true;
			String id = covidIdentifier.getAttrVal("xdsIdentifier");
			if (id != null && !id.isEmpty()) {
				// getTagNN resolves the configured tag id, and the cast requires it to be a
				// classification tag.
				xdsIdentifier = (XdsTagClassification) XdsDoc.getTagNN(id);
			}
			String code = covidIdentifier.getAttrVal("identifierCode");
			if (code != null && !code.isEmpty()) {
				identifierCode = code;
			}
		}

		// Any SusiBaseCacheProvider child is used; without one, configuration loading fails.
		patientAttestCacheProvider = (SusiBaseCacheProvider) handler().getChilds().stream().filter(SusiBaseCacheProvider.class::isInstance).findAny().orElse(null);
		if (patientAttestCacheProvider == null) {
			throw new CodeSystemException("PatientAttestCache can not be NULL!");
		}
	}

	@Override
	protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance transaction) throws SException {

		transaction.stl().debug("CovidAttestWorklistHandler");

		XdsDocs documents = transaction.submitRequestParser().getDocs();
		if (documents != null && !documents.isEmpty()) {
			transaction.stl().debug("Documents: " + documents.size());
			transaction.stl().debug("XdsIdentifier to check: " + xdsIdentifier.getId());
			transaction.stl().debug("XdsIdentifierCode to check: " + identifierCode);
			boolean isPreliminary = false;
			transaction.stl().debug("Going through all documents");
			for (XdsDoc document : documents) {
				if(transaction.stl().shouldLog().debug()) {
					transaction.stl().addContent(STLLevel.DEBUG, new STLContentObjToString(document, "Current document"));
				}
				// Reset per document so a preliminary code from an earlier document does not carry
				// over.
				isPreliminary = false;
				XdsValueClassificationList eventCodes = XdsDoc.T_EventCode.read(document, true);
				if (eventCodes != null && eventCodes.value() != null && ((ArrayList<XdsValueClassification>)eventCodes.value()).size() != 0) {
					for (XdsValueClassification eventCode : ((ArrayList<XdsValueClassification>)eventCodes.value())) {
						// Only the first schema of each event code is compared, and any single
						// matching entry marks the document.
						if ("PRLMN".equals(eventCode.getNodeRepresentation()) && "http://terminology.hl7.org/ValueSet/v3-ActCode".equals(eventCode.getSchemas().get(0))) {
							isPreliminary = true;
						}
					}
				} else {
					transaction.stl().debug("NO event code classification found in document metadata");
				}
				// With checkIdentifier false the identifier test is skipped, so event code PRLMN
				// alone is enough.
				if(isPreliminary && (!checkIdentifier || hasIdentifierCode(document))) {
					transaction.stl().debug("Preliminary found!");
					String patientID = XdsDoc.T_PatId.read(document, true).value();
					// A document without a patient ID ends the handler at once, so later documents
					// in the submission are not examined.
					if (patientID == null) {
						transaction.stl().debug("No PatientID");
						return HandlerTerminationCondition.CONTINUE;
					}
					transaction.stl().debug("Add PatientID " + patientID + " to cache");
					// The item holds the current time and inProgress false, which makes it
					// eligible for the get handler.
					new ObjectCacheAccess(transaction.stl(), patientAttestCacheProvider).add(new ObjectCacheEntry(patientID, new PatientAttestWorklistItem(new Date(System.currentTimeMillis()), false)));
				}
			}
		} else {
			transaction.stl().debug("No Documents");
		}
		return HandlerTerminationCondition.CONTINUE;
	}

	@SuppressWarnings("unchecked")
	private boolean hasIdentifierCode(XdsDoc document) throws SException {
		// The tag may yield a list or a single classification; both are searched by node
		// representation for identifierCode, and anything else, including null, gives false.
		Object value = xdsIdentifier.read(document, true);
		if (value instanceof XdsValueClassificationList) {
			Object list = ((XdsValueClassificationList) value).value();
			if (list == null) {
				return false;
			}
			for (XdsValueClassification c : (ArrayList<XdsValueClassification>) list) {
				if (identifierCode.equals(c.getNodeRepresentation())) {
					return true;
				}
			}
			return false;
		}
		return value instanceof XdsValueClassification && identifierCode.equals(((XdsValueClassification) value).getNodeRepresentation());
	}
}
