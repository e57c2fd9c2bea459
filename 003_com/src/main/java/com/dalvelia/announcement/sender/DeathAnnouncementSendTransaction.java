/*
 * Sends a death announcement held as an XDS document to an external endpoint and files the reply
 * back into XDS. It can also mark the patient as deceased. submitAnnouncement fetches the document
 * from the repository and unmarshals it into a Request. DeathAnnouncementSender then prepares the
 * request with the public key file and sends it, or in mock mode a canned Response is read from
 * the announcement config directory. The marshalled XML reply and a generated PDF are then stored
 * as two child documents of the announcement. A failed send first records the failed event code on
 * the announcement through update and then rethrows. updateAnnouncement re-sends an amended
 * request and passes the outcome to a listener, and addUpdateResponse stores replies against the
 * newest version of a document. Mock mode is decided on every call by whether response.xml or
 * response.failed.xml exists in that directory.
 */
package com.dalvelia.announcement.sender;

import com.lanbelor.a2r2.common.ehr.A2R2AuditParameter;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.generalpurpose.utils.hl7.datetime.CommonTS;
import com.lanbelor.hl7v3.clients.UpdateReasonCode;
import com.lanbelor.hl7v3.clients.response.PdqResponse;
import com.lanbelor.hl7v3.clients.response.V3Response;
import com.lanbelor.hl7v3.messages.patient.creators.RecordRevisedPatientCreator;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentByteArray;
import com.lanbelor.translog.log.obj.STLContentDescriptions;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.DocumentResponse;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.MimeType;
import com.lanbelor.xds.metadata.SourceDocument;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.query.exception.SoapRequestException;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.source.io.XdsSourceRequest;
import com.lanbelor.xds.source.io.XdsUpdateRequest;
import com.lanbelor.xds.source.metadata.MetadataCreator;
import com.lanbelor.xds.source.metadata.MetadataUpdateCreator;
import com.dalvelia.announcement.pdf.DeathAnnoncementPdfCreator2;
import com.dalvelia.announcement.ws.AnzeigeTod;
import com.dalvelia.announcement.ws.AnzeigeTodRequest;
import com.dalvelia.announcement.ws.Request;
import com.dalvelia.announcement.ws.Response;
import com.dalvelia.announcement.ws.ServiceFault;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.glassfish.jaxb.runtime.marshaller.NamespacePrefixMapper;
import org.jdom.ProcessingInstruction;
import org.jdom.output.XMLOutputter;
import org.jdom.transform.JDOMResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds only the configuration given to the constructor. Every public call builds its own
 * endpoints, sender and marshallers, and reads the mock switch files again.
 */
public class DeathAnnouncementSendTransaction {

	/**
	 * Written as the source ID of every submission set this class creates, both in update and in
	 * submitResponse.
	 */
	private String xdsSourceID = null;
	/**
	 * The repository is used to retrieve the announcement and to store the reply documents. The
	 * registry is used for metadata updates and version queries.
	 */
	private WSE announcementRepository = null;
	private WSE announcementRegistry = null;
	/**
	 * Target handed to each DeathAnnouncementSender. The key file path beside it is passed to
	 * prepareRequest whenever a live request is built.
	 */
	private WSE zpiEndpoint = null;
	private String zpiPublicKeyFile = null;
	/**
	 * These two clients may be null. Only updatePatient needs them, and it throws
	 * IllegalArgumentException when either one is missing.
	 */
	private PixV3ClientResource pixClient = null;
	private PdqV3ClientResource pdqClient = null;

	/**
	 * All three status codes share one coding scheme. update tells them apart with equals, so a
	 * caller must pass these instances, or equal ones, to reach the finished or failed branch.
	 */
	private IHEClassification finishedEvent = new IHEClassification("urn:ts-noebis:sm:finished", "finished", "1.2.40.0.10.1.6.1.10.2.1");
	private IHEClassification completeEvent = new IHEClassification("urn:ts-noebis:sm:complete", "complete", "1.2.40.0.10.1.6.1.10.2.1");
	private IHEClassification failedEvent = new IHEClassification("urn:ts-noebis:sm:failed", "failed", "1.2.40.0.10.1.6.1.10.2.1");

	/**
	 * Stores the arguments as given. Nothing is checked here, so a null client only surfaces
	 * later, when updatePatient runs.
	 */
	public DeathAnnouncementSendTransaction(String xdsSourceID, WSE announcementRepository, WSE announcementRegistry, PixV3ClientResource pixClient, PdqV3ClientResource pdqClient, WSE zpiEndpoint, String zpiPublicKeyFile) {
		this.xdsSourceID = xdsSourceID;
		this.announcementRepository = announcementRepository;
		this.announcementRegistry = announcementRegistry;
		this.pixClient = pixClient;
		this.pdqClient = pdqClient;
		this.zpiEndpoint = zpiEndpoint;
		this.zpiPublicKeyFile = zpiPublicKeyFile;
	}

	/**
	 * Builds a repository endpoint that carries the SAML assertion elements and returns the
	 * content for the given item. Retrieval errors propagate to the caller.
	 */
	private DocumentResponse getAnnouncement(DocumentItem documentToRetrieve, Element[] assertion, STLSoap log) throws Exception {
		
		log.debug("DeathAnnouncementSendTransaction retrieve document");
		
		XdsB12Endpoint endpoint = new XdsB12Endpoint(this.announcementRepository, assertion);
		XdsQualifiedQuery query = new XdsQualifiedQuery(endpoint, log);

		return query.retrieveDocument(documentToRetrieve);
		
	}

	/**
	 * Collects the patient, user, role and organisation values for the audit record. Any exception
	 * is logged and turns into a null result. submitAnnouncement passes that null on to
	 * prepareRequest.
	 */
	private A2R2AuditParameter createAudit(DocumentItem documentItem, Element[] assertion, STLSoap log) {

		log.debug("DeathAnnouncementSendTransaction createAudit A2R2-DEATH-ANNOUNCEMENT-AUDIT");

		try {
			A2R2AuditParameter a2r2audit = new A2R2AuditParameter("A2R2-DEATH-ANNOUNCEMENT-AUDIT");
			// The source record target ID is preferred, and the XDS patient ID is used only when
			// it is null.
			a2r2audit.put("ADM_patientid", (documentItem.getSourceRecordTargetID() == null) ? documentItem.getPatientID() : documentItem.getSourceRecordTargetID());
			// Only the owner document of the first assertion element is searched. An empty array
			// throws here, and the catch below turns that into a null audit.
			a2r2audit.put("ADM_user", this.getAssertionSubjectID(assertion[0].getOwnerDocument()));
			a2r2audit.put("ADM_userrole", this.getAssertionRole(assertion[0].getOwnerDocument()));
			

			// The last reference ID that contains the sending-facility marker wins, and the text
			// before its first caret is kept. For example,
			// "1.2.3^^^x^urn:ts-noebis:sendingFacility" yields "1.2.3".
			String oid = null;
			List<String> refIDs = documentItem.getReferenceIdList();
			for (String refID : refIDs) {
				if(refID.contains("urn:ts-noebis:sendingFacility")) {
					oid = refID.split("\\^")[0];
				}
			}
			// With no matching reference ID, the organization ID falls back to the one carried in
			// the SAML assertion.
			if(oid == null) {
				oid = this.getAssertionOrganizationID(assertion[0].getOwnerDocument());
			}

			// Reads the first institution of the first author as caret-separated components. A
			// missing author or institution throws and ends in a null audit. String.split drops
			// trailing empty fields, so "Clinic^^^" gives one element and the value at index 9 is
			// absent.
			String[] institutionParts = (documentItem.getAuthor().get(0).getAuthorInstitution().get(0)).split("\\^");

			if(institutionParts != null && institutionParts.length >= 10) {
	    		// Index 9 is the tenth component, so it is only read when at least ten fields
	    		// survive the split.
	    		a2r2audit.put("ADM_organisation_gda", institutionParts[9]);
			}
			else {
				a2r2audit.put("ADM_organisation_gda", "");
			}

			a2r2audit.put("ADM_organisation_oid", oid);

			// A value made only of carets, such as "^^", splits into an empty array, which leaves
			// the display value empty.
			if(institutionParts != null && institutionParts.length >= 1) {
	    		a2r2audit.put("ADM_organisation_display", institutionParts[0]);
			}
			else {
				a2r2audit.put("ADM_organisation_display","");
			}


			return a2r2audit;
		}
		catch(Exception e) {
			e.printStackTrace();
			log.error(e);
			return null;
		}
		
	}

	/**
	 * Scans every SAML Attribute in the whole document, and the last one named with the
	 * organization-id URN wins. Its first AttributeValue supplies the text. The result is null
	 * when no such attribute exists. If the attribute has no AttributeValue, item(0) is null and
	 * the cast call throws NullPointerException.
	 */
	private String getAssertionOrganizationID(Document assertion) throws Exception {

    	String organizationID = null;
    	
    	NodeList attributeList = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Attribute");
    	if(attributeList != null) {
	    	for(int i = 0; i < attributeList.getLength(); i ++) {

	    		String name = ((Element)(attributeList.item(i))).getAttribute("Name");
	    		if(name.equals("urn:oasis:names:tc:xspa:1.0:subject:organization-id")) {
	    			NodeList attributeValueList = ((Element)(attributeList.item(i))).getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "AttributeValue");
	    			organizationID = ((Element)(attributeValueList.item(0))).getTextContent();
	    		}
	    	}
    	}
    	
    	return organizationID;
    	
	}

	/**
	 * Finds the role attribute. When it holds exactly one HL7 Role element, that element's code
	 * attribute is used. Otherwise exactly one AttributeValue supplies the text. Any other count
	 * leaves the role as it was. Later matching attributes override earlier ones.
	 */
	private String getAssertionRole(Document assertion) throws Exception {

    	String role = null;
    	
    	NodeList attributeList = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Attribute");
    	if(attributeList != null) {
	    	for(int i = 0; i < attributeList.getLength(); i ++) {

	    		String name = ((Element)(attributeList.item(i))).getAttribute("Name");
	    		if(name.equals("urn:oasis:names:tc:xacml:2.0:subject:role")) {
	    			Element attributeElement = ((Element)(attributeList.item(i)));
	    			NodeList roleList = attributeElement.getElementsByTagNameNS("urn:hl7-org:v3", "Role");
	    			if(roleList != null && roleList.getLength() == 1) {
	    				role = ((Element)(roleList.item(0))).getAttribute("code");
	    			}
	    			else {
		    			roleList = attributeElement.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "AttributeValue");
		    			if(roleList != null && roleList.getLength() == 1) {
		    				role = ((Element)(roleList.item(0))).getTextContent();
		    			}
	    			}

	    		}
	    	}
    	}
    	
    	return role;
    	
	}

	private String getAssertionSubjectID(Document assertion) throws Exception {

    	String subjectID = null;
    	
    	// Takes the text of the first NameID in document order. With no NameID, item(0) is null
    	// and a NullPointerException follows, which createAudit catches.
    	NodeList nameIDtList = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "NameID");
    	if(nameIDtList != null) {
    		subjectID = ((Element)(nameIDtList.item(0))).getTextContent();
    	}
    	
    	return subjectID;
    	
	}


	/**
	 * Returns the marshalled reply, decoded with the platform default charset. The two reply
	 * documents are stored only after a send succeeds. Updating the patient's death date never
	 * makes this method fail.
	 */
	public String submitAnnouncement(DocumentItem documentItem, Element[] assertion, STLSoap log) throws Exception {

		log.debug("DeathAnnouncementSendTransaction submitAnnouncement " + documentItem.getUniqueID());
		
		// The directory is created when missing, so that the mock switch files have somewhere to
		// live.
		File announcementDir = SSysCfgImpl.instance().getCfgDirFor("announcement", "announcement") ;
		if(announcementDir.exists() == false) announcementDir.mkdirs();

		File responseFile = new File(announcementDir, "response.xml");
		File responseFailedFile = new File(announcementDir, "response.failed.xml");
		
		// Decided once, so one call never mixes live and mock behaviour even if the files change
		// midway.
		final boolean isMockMode = (responseFile.exists() || responseFailedFile.exists());
		
		if(isMockMode) {
			System.out.println("\n\n\n\n\n");
			System.out.println("***************************************************************");
			System.out.println("***************************************************************");
			System.out.println("**                                                           **");
			System.out.println("**                                                           **");
			System.out.println("** DeathAnnouncementSendTransaction submitAnnouncement MOCK  **");
			System.out.println("**                                                           **");
			System.out.println("**                                                           **");
			System.out.println("***************************************************************");
			System.out.println("***************************************************************");
		}

		// The announcement is retrieved from the repository in mock mode too. Only the exchange
		// with the endpoint is simulated.
		DocumentResponse documentResponse = this.getAnnouncement(documentItem, assertion, log);
		
		DeathAnnouncementSender sender = new DeathAnnouncementSender(log);
		sender.setEndpoint(zpiEndpoint);
		
		InputStream in = documentResponse.getDocumentStream();

		// The whole document is buffered in memory because the same bytes are unmarshalled twice:
		// once for sending and once for the PDF.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[65536];
		int bytes = 0;
		while((bytes = in.read(buffer)) != -1) {
			baos.write(buffer, 0, bytes);
		}

		byte[] xmlData = baos.toByteArray();

		Request announcementPlainRequest = sender.unmarshallRequest(new ByteArrayInputStream(xmlData));
		Request announcementMedicalEncodedRequest = null;
		Response zpiResponse = null;

		try {
			if(isMockMode == false) {
				// createAudit can return null, and that null is passed straight to prepareRequest.
				announcementMedicalEncodedRequest = sender.prepareRequest(this.createAudit(documentItem, assertion, log), announcementPlainRequest, zpiPublicKeyFile, log);
				zpiResponse = sender.sendRequest(announcementMedicalEncodedRequest, log);
			}
			else {
				// response.failed.xml takes precedence over response.xml. Its presence drives the
				// failure path below, so the announcement is marked failed just as it would be for
				// a real error.
				if(responseFailedFile.exists()) throw new Exception("Mock Error");
				
				Unmarshaller unmarshaller = JAXBContext.newInstance(Response.class).createUnmarshaller();
				FileInputStream fis = new FileInputStream(responseFile);
				try {
					zpiResponse = (Response)unmarshaller.unmarshal(fis);
				}
				finally {
					fis.close();
				}
			}
		}
		catch(ServiceFault e) {
			String errorCode = e.getMessage();
			e.printStackTrace();
			log.error(e);
			this.update(documentItem, failedEvent, null, errorCode, assertion, log);
			throw new SoapRequestException(e.getMessage(), e);
		}
		catch(Exception e) {
			String errorCode = e.getMessage();
			e.printStackTrace();
			log.error(e);
			this.update(documentItem, failedEvent, null, errorCode, assertion, log);
			throw new SoapRequestException(e.getMessage(), e);
		}

		// Marshalled once. The same bytes become the stored XML child document and the returned
		// string.
		byte[] xmlResponse = this.marshalResponse(zpiResponse, log);

		// document response
		this.submitResponse(documentItem, new ByteArrayInputStream(xmlResponse), "text/xml", "APND", assertion, log);

		// The PDF is built from a Request freshly unmarshalled from the original bytes, not from
		// the object that was passed to prepareRequest.
		byte[] pdf = this.createPDF(sender.unmarshallRequest(new ByteArrayInputStream(xmlData)), zpiResponse, log);

		// pdf response
		this.submitResponse(documentItem, new ByteArrayInputStream(pdf), "application/pdf", "XFRM", assertion, log);

		// The death date is recorded only for a live send. Mock runs never touch the patient
		// registry.
		if(isMockMode == false) {
			// set the patient's death date if the request carries one; failures are only logged
			try {
				// The cast expects the request detail to be a death announcement request. A
				// ClassCastException here is caught and only logged.
				AnzeigeTodRequest anzeigeTodRequest = (AnzeigeTodRequest) announcementPlainRequest.getRequestDetail();
				AnzeigeTod anzeigeTod = anzeigeTodRequest.getAnzeigeTod();
				if(anzeigeTod != null && anzeigeTod.getSterbeZeit() != null) {

					Date deathdate = null;

					if(anzeigeTod.getSterbeZeit().getDatum() != null) {
						// Only the date part, in yyyy-MM-dd form, is parsed. A parse error is
						// logged below and the reply is still returned.
						deathdate = new SimpleDateFormat("yyyy-MM-dd").parse(anzeigeTod.getSterbeZeit().getDatum());
					}

					// The patient update is skipped unless both a death date and a non-empty
					// source record target ID are present.
					if(deathdate != null && documentItem.getSourceRecordTargetID() != null && !documentItem.getSourceRecordTargetID().isEmpty()) {
						this.updatePatient(documentItem.getSourceRecordTargetID(), deathdate, assertion, log);
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
				log.error(e);
			}
		}

		return new String(xmlResponse);

	}

	/**
	 * Re-sends an earlier announcement. The stored request is amended with the earlier reply and
	 * the update reason, then sent with no audit. Unlike submitAnnouncement, a failure here
	 * changes no XDS status. It is only logged and rethrown wrapped.
	 */
	public String updateAnnouncement(byte[] xmlUpdateData, String xmlSubmitResponse, String updateReason, DeathAnnouncementSendListener sendListener, STLSoap log) throws Exception {

		log.debug("DeathAnnouncementSendTransaction updateAnnouncement");
		
		File announcementDir = SSysCfgImpl.instance().getCfgDirFor("announcement", "announcement") ;
		if(announcementDir.exists() == false) announcementDir.mkdirs();

		File responseFile = new File(announcementDir, "response.xml");
		File responseFailedFile = new File(announcementDir, "response.failed.xml");
		
		final boolean isMockMode = (responseFile.exists() || responseFailedFile.exists());
		
		if(isMockMode) {
			System.out.println("\n\n\n\n\n");
			System.out.println("***************************************************************");
			System.out.println("***************************************************************");
			System.out.println("**                                                           **");
			System.out.println("**                                                           **");
			System.out.println("** DeathAnnouncementSendTransaction updateAnnouncement MOCK  **");
			System.out.println("**                                                           **");
			System.out.println("**                                                           **");
			System.out.println("***************************************************************");
			System.out.println("***************************************************************");
		}

		DeathAnnouncementSender sender = new DeathAnnouncementSender(log);
		sender.setEndpoint(zpiEndpoint);

		// The request is unmarshalled again at the listener call, so the listener gets both the
		// original request and the amended one.
		Request announcementPlainRequest = sender.unmarshallRequest(new ByteArrayInputStream(xmlUpdateData));

		// update previous request
		announcementPlainRequest = sender.prepareUpdate(announcementPlainRequest, xmlSubmitResponse, updateReason);

		// Serialises the amended plain request before prepareRequest runs, so the listener
		// receives the readable form rather than the one prepared for sending.
		Marshaller requestMarshaller = JAXBContext.newInstance(Request.class).createMarshaller();
		// The property name must match the Glassfish JAXB runtime, or the prefix mapper would not
		// be applied.
		requestMarshaller.setProperty("org.glassfish.jaxb.namespacePrefixMapper", getNamespaceMapper());
		JDOMResult dr = new JDOMResult();
		requestMarshaller.marshal(announcementPlainRequest, dr);
		org.jdom.Document xmlRequest = dr.getDocument();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		new XMLOutputter().output(xmlRequest, baos);

		Request announcementMedicalEncodedRequest = null;
		Response zpiResponse = null;
		try {
			if(isMockMode == false) {
				announcementMedicalEncodedRequest = sender.prepareRequest(null, announcementPlainRequest, zpiPublicKeyFile, log);
				zpiResponse = sender.sendRequest(announcementMedicalEncodedRequest, log);
			}
			else {
				// The same mock switch as in submitAnnouncement. The failed file forces the
				// exception path.
				if(responseFailedFile.exists()) throw new Exception("Mock Error");
				
				Unmarshaller unmarshaller = JAXBContext.newInstance(Response.class).createUnmarshaller();
				FileInputStream fis = new FileInputStream(responseFile);
				try {
					zpiResponse = (Response)unmarshaller.unmarshal(fis);
				}
				finally {
					fis.close();
				}
			}
		}
		catch(ServiceFault e) {
			e.printStackTrace();
			log.error(e);
			throw new SoapRequestException(e.getMessage(), e);
		}
		catch(Exception e) {
			e.printStackTrace();
			log.error(e);
			throw new SoapRequestException(e.getMessage(), e);
		}

		// Called only after a successful send or mock read. Any exception above leaves the method
		// before the listener is told anything.
		sendListener.onUpdate(baos.toByteArray(), sender.unmarshallRequest(new ByteArrayInputStream(xmlUpdateData)), zpiResponse);

		return new String(this.marshalResponse(zpiResponse, log));

	}

	/**
	 * Looks up the newest registry entry for the item's unique ID and attaches the XML reply and
	 * PDF to it, with the same relationships as submitAnnouncement. If the query returns nothing,
	 * the method silently does nothing.
	 */
	public void addUpdateResponse(DocumentItem documentItem, Request announcementPlainRequest, Response zpiResponse, Element[] assertion, STLSoap log) throws Exception {

		XdsQualifiedQuery query = new XdsQualifiedQuery(new XdsB12Endpoint(this.announcementRegistry, assertion), log);
		List<DocumentItem> versions = query.getDocuments(null, null, new String[] { documentItem.getUniqueID() }, null, "1", null);
		// The first returned entry is treated as the latest version.
		DocumentItem latestVersion = (versions == null || versions.isEmpty()) ? null : versions.get(0);

		if(latestVersion != null) {
			byte[] xmlResponse = this.marshalResponse(zpiResponse, log);

			// document response
			this.submitResponse(latestVersion, new ByteArrayInputStream(xmlResponse), "text/xml", "APND", assertion, log);
	
			byte[] pdf = this.createPDF(announcementPlainRequest, zpiResponse, log);
	
			// pdf response
			this.submitResponse(latestVersion, new ByteArrayInputStream(pdf), "application/pdf", "XFRM", assertion, log);
		}

	}

	/**
	 * Marshals the reply to a JDOM document and prepends an xml-stylesheet instruction that points
	 * at AnzeigeTodResponse.xsl. The document is written out twice: once as the returned bytes and
	 * once as content for the INFO log.
	 */
	private byte[] marshalResponse(Response zpiResponse, STL log) throws Exception {

		log.debug("DeathAnnouncementSendTransaction process response");

		Marshaller marshaller = JAXBContext.newInstance(Response.class).createMarshaller();
		marshaller.setProperty("org.glassfish.jaxb.namespacePrefixMapper", getNamespaceMapper());
		JDOMResult dr = new JDOMResult();
		marshaller.marshal(zpiResponse, dr);
		org.jdom.Document xmlResponse = dr.getDocument();

		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("type","text/xsl");
		pairs.put("href","AnzeigeTodResponse.xsl");
		// Inserted at index 0 so that the instruction comes before the root element, where
		// browsers look for a stylesheet.
		xmlResponse.addContent(0, new ProcessingInstruction("xml-stylesheet", pairs));

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		new XMLOutputter().output(xmlResponse, baos);

		ByteArrayOutputStream logStream = new ByteArrayOutputStream();
		new XMLOutputter().output(xmlResponse, logStream);
		log.addContent(STLLevel.INFO, new STLContentByteArray(logStream.toByteArray(), STLContentDescriptions.XmlAsByte));

		return baos.toByteArray();

	}

	/**
	 * Files a new metadata version of the announcement with the given status. It changes the
	 * passed DocumentItem in place by setting event codes, stop time and description. The method
	 * then returns the single latest version found by logical ID, or null when the query gives
	 * none or several.
	 */
	private DocumentItem update(DocumentItem documentItem, IHEClassification eventCode, IHEClassification updateEventCode, String errorCode, Element[] assertion, STLSoap log) throws Exception {

		log.debug("DeathAnnouncementSendTransaction update document to status " + eventCode);

		XdsB12Endpoint endpoint = new XdsB12Endpoint(this.announcementRegistry, assertion);

		SubmissionSetMetadata submissionSet = new SubmissionSetMetadata();
		submissionSet.setAuthor(documentItem.getAuthor());
		submissionSet.setName(documentItem.getName());
		submissionSet.setDescription(documentItem.getDescription());
		submissionSet.setContentTypeCode(documentItem.getTypeCode());
		submissionSet.setPatientID(documentItem.getPatientID());
		submissionSet.setSubmissionTime(GregorianCalendar.getInstance());
		submissionSet.setSourceID(this.xdsSourceID);

		List<IHEClassification> eventCodes = new ArrayList<IHEClassification>();
		eventCodes.add(eventCode);
		// Only the finished status sets the service stop time and may add a second event code. For
		// example, finished plus an update code gives two event codes.
		if(eventCode.equals(finishedEvent)) {
			documentItem.setServiceStopTime(GregorianCalendar.getInstance());
			if(updateEventCode != null) {
				eventCodes.add(updateEventCode);
			}
		}
		// For the failed status, a non-empty error code overwrites the document description. A
		// message such as "Mock Error" becomes the visible description.
		if(eventCode.equals(failedEvent)) {
			if(errorCode != null && errorCode.isEmpty() == false) {
				documentItem.setDescription(errorCode);
			}
		}
		documentItem.setEventCode(eventCodes);

		Document metadata = new MetadataUpdateCreator().createUpdatePreviousVersion(documentItem, submissionSet);

		XdsUpdateRequest xdsUpdate = new XdsUpdateRequest();
		// The audit patient ID follows the same rule as createAudit: the source record target ID
		// first, then the patient ID.
		xdsUpdate.updateDocumentSet(metadata, endpoint, new XdsAuditParameter("Sterbemeldung", "sterbemeldung@agency.example", "sterbemeldung@agency.example", (documentItem.getSourceRecordTargetID() == null) ? documentItem.getPatientID() : documentItem.getSourceRecordTargetID()), log);

		XdsQualifiedQuery query = new XdsQualifiedQuery(endpoint, log);
		List<DocumentItem> latestVersion = query.getDocuments(null, null, null, new String[] { documentItem.getLogicalID() }, "1", null);

		// Together these checks demand exactly one result.
		if(latestVersion != null && !latestVersion.isEmpty() && latestVersion.size() <= 1) {
			return latestVersion.get(0);
		}

		return null;

	}

	/**
	 * Stores content as a new document linked to a parent item. The parent metadata is cloned and
	 * adjusted, and the parent's UUID plus the relationship code tie the child to it. APND is used
	 * for the XML reply and XFRM for the PDF.
	 */
	private void submitResponse(DocumentItem documentItem, InputStream inputStream, String mimeType, String documentRelationship, Element[] assertion, STLSoap log) throws Exception {

		log.debug("DeathAnnouncementSendTransaction submitResponse parent " + documentRelationship);
		log.debug("ParentDocument: " + documentItem);

		XdsB12Endpoint endpoint = new XdsB12Endpoint(this.announcementRepository, assertion);

		// A clone is edited so that the parent's own fields keep their values. Author, reference
		// IDs and custom slots are then set from the parent.
		DocumentItem documentItemClone = (DocumentItem)documentItem.clone();
		documentItemClone.setMimeType(new MimeType(mimeType, mimeType));
		// The MIME type chooses the format code and its display value. Any other type keeps the
		// format code inherited from the parent.
		if(mimeType.equals("text/xml")) {
			IHEClassification formatCode = documentItemClone.getFormatCode();
			formatCode.setNodeRepresentation("urn:ts-noebis:sm-response:2023-v1:xml");
			formatCode.setValue("Sterbemeldung BMI Antwort");
			documentItemClone.setFormatCode(formatCode);
		}
		else if(mimeType.equals("application/pdf")) {
			IHEClassification formatCode = documentItemClone.getFormatCode();
			formatCode.setNodeRepresentation("urn:ts-noebis:sm:2023-v1:xml");
			formatCode.setValue("Sterbemeldung BMI");
			documentItemClone.setFormatCode(formatCode);
		}
		documentItemClone.setAuthor(documentItem.getAuthor());
		documentItemClone.setCreationTime(GregorianCalendar.getInstance());
		documentItemClone.setParentDocumentID(documentItem.getUUID());
		documentItemClone.setParentDocumentRelationship(documentRelationship);
		// A fresh unique ID keeps the child from colliding with the parent in the repository.
		documentItemClone.setUniqueID(documentItemClone.createUniqueID());
		documentItemClone.setReferenceIdList(documentItem.getReferenceIdList());
		documentItemClone.setCustomSlotMap(documentItem.getCustomSlotMap());
		// The parent's hash slot describes the parent's bytes, not this content, so it is removed.
		documentItemClone.removeCustomSlot("urn:hash:sha256");
		// These values belonged to the parent and are cleared so that the new document gets its
		// own when it is submitted.
		documentItemClone.setUUID(null);
		documentItemClone.setEventCode(null);
		documentItemClone.setHash(null);
		documentItemClone.setRepositoryUniqueID(null);
		documentItemClone.setSize(null);
		documentItemClone.setDocumentStatus(null);

		SubmissionSetMetadata submissionSet = new SubmissionSetMetadata();
		submissionSet.setAuthor(documentItem.getAuthor());
		submissionSet.setName(documentItem.getName());
		submissionSet.setDescription(documentItem.getDescription());
		submissionSet.setContentTypeCode(documentItem.getTypeCode());
		submissionSet.setPatientID(documentItem.getPatientID());
		submissionSet.setSubmissionTime(GregorianCalendar.getInstance());
		submissionSet.setSourceID(this.xdsSourceID);

		// The input stream is read during this submission, so each stream can back only one
		// submitResponse call.
		SourceDocumentItem sourceDocumentItem = new SourceDocument(inputStream, documentItemClone);
		Document metadata = new MetadataCreator(sourceDocumentItem, submissionSet, null).create();

		XdsSourceRequest xdsSource = new XdsSourceRequest();
		xdsSource.request(metadata, sourceDocumentItem, endpoint, log);

	}

	/**
	 * Renders the request and the reply into a PDF held fully in memory.
	 */
	private byte[] createPDF(Request announcementRequest, Response zpiResponse, STL log) throws Exception {

		log.debug("DeathAnnouncementSendTransaction create PDF");

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		new DeathAnnoncementPdfCreator2().createPdf(announcementRequest, zpiResponse, outputStream);

		return outputStream.toByteArray();

	}

	/**
	 * The announcement schema becomes the default namespace, four further namespaces get fixed
	 * prefixes, and every other namespace keeps the prefix JAXB suggests.
	 */
	private NamespacePrefixMapper getNamespaceMapper() {

		NamespacePrefixMapper mapper = new NamespacePrefixMapper() {
			public String getPreferredPrefix(String namespaceUri, String suggestion, boolean requirePrefix) {
				if (namespaceUri.equals("http://bmi.gv.at/namespace/zps/20120930")) {
					return "";
				}
				if (namespaceUri.equals("http://reference.e-government.gv.at/namespace/persondata/de/20040201#")) {
					return "egov";
				}
				if (namespaceUri.equals("http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#")) {
					return "egov-zps";
				}
				if (namespaceUri.equals("http://egov.gv.at/pvp1.xsd")) {
					return "pvp";
				}
				if (namespaceUri.equals("http://schemas.xmlsoap.org/ws/2002/04/secext")) {
					return "secext";
				}
				return suggestion;
			}
		};

		return mapper;

	}
	
	/**
	 * Updates a patient record with provided deceased date
	 * 
	 * @param patientID
	 * @param deathDate
	 * @param assertion
	 * @param log
	 * @throws Exception
	 */
	public void updatePatient(String patientID, Date deathDate, Element[] assertion, STLSoap log) throws Exception {
		
		// All four checks run before any remote call, so a missing argument never leaves a partial
		// update.
		if (pdqClient == null) throw new IllegalArgumentException("pdqClient can not be null");	

		if (pixClient == null) throw new IllegalArgumentException("pixClient can not be null");	
		
		if (patientID == null) throw new IllegalArgumentException("patientID can not be null");
		
		if (deathDate == null) throw new IllegalArgumentException("deathDate can not be null");
		
		// Find source patient ID in the supplied domain
		PatIdImpl patId = new PatIdImpl(patientID);
		
		// PDQ lookup by the given ID. Exactly one patient must come back, and zero or several
		// results throw.
		PdqResponse response = pdqClient.queryPdq(patId, null, log, assertion, PdqV3ClientResource.PDQAlgorithm.QARA);

		if(response.getThrowable() != null) {
			throw new Exception("An Error Happened when querying the Patient", response.getThrowable());
		}
		if(response.getPatients() == null || response.getPatients().size() == 0) {
			throw new Exception("No Records Returned for the provided Patient ID");
		} else if (response.getPatients().size() > 1) {
			throw new Exception("More than one Patient Returned for the provided Patient ID");
		} 

		// Among this patient's identifiers, the one whose root equals the root of the queried ID
		// is picked. If none matches, an exception is thrown.
		Patient patient = response.getPatients().get(0);
		
		// search for the source patient id
		II sourcePatientId = patient.getId().stream().filter(x -> x != null && x.getRoot().equals(patId.getRoot())).findAny().orElseThrow(() -> new Exception("NO PatientID found for the patient!"));
		
		// The revise message carries only the matched identifier, the deceased flag and the
		// deceased time, and it is sent with the OVERLAY reason.
		RecordRevisedPatientCreator patientCreator =  new RecordRevisedPatientCreator();
		patientCreator.addPatientId(sourcePatientId);
		patientCreator.setPersonDeceasedInd(true);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(deathDate);
		// Converts the date to HL7 timestamp format. A date parsed in submitAnnouncement holds
		// midnight local time.
		patientCreator.setPersonDeceasedTime(CommonTS.toHl7TSFormat(gc));
		
		V3Response feedRsp = pixClient.recordRevised(patientCreator.getPatient(), UpdateReasonCode.OVERLAY, assertion, log);
		
		// Both a returned throwable and an unsuccessful flag count as failure, and each is
		// reported as its own exception.
		if(feedRsp.getThrowable() != null) {
			throw new Exception("An Error Happened when updating the Patient", feedRsp.getThrowable());
		}
		if(feedRsp.isSuccess() == false) {
			throw new Exception("An Error Happened when updating the Patient");
		}

	}
	

}
