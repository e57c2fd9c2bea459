/*
 * Derives new documents from existing ones in a submit request and links them into the same
 * request. For each document whose mimeType equals getOriginalDocumentMimeType, the subclass turns
 * its attachment into zero or more byte arrays. Each array becomes a deep clone of the document's
 * XML element with fresh ids and the new mime type. Each clone also gets a new SOAP attachment, a
 * Document/Include reference to it, an XFRM association to the original and a HasMember
 * association from the first submission set. Subclasses may adjust each clone through
 * processElement and the original through processDocument. The SOAP message is saved after each
 * matching document.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.soap.contents.STLXmlElemContent;
import com.lanbelor.xds.io.ByteArrayDataSource;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.obj.XdsSubSets;
import com.lanbelor.xds.parser.util.OIDFactory;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import jakarta.activation.DataHandler;
import jakarta.xml.soap.AttachmentPart;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class XdsAppendAssociationHandler extends XdsSubmitRqHandler {

	@Override
	protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance transaction) throws SException {
		transaction.stl().debug("Looping over all Documents");
		XdsDocs documents = transaction.submitRequestParser().getDocs();
		for (XdsDoc document : documents) {
			// Only documents with the original mime type are transformed; all others are left
			// untouched.
			if (XdsDoc.T_MimeType.read(document, true).value().equals(getOriginalDocumentMimeType())) {
				SOAPMessage soapMessage = transaction.data().soapRqMessage();
				AttachmentPart attachment = (AttachmentPart) document.attachmentForUUID(soapMessage, transaction.stl(), true);
				// A null result skips derivation for this document. An empty list creates no
				// documents, but processDocument is still called with an empty UUID list.
				List<byte[]> content = createDocument(transaction, document, attachment);
				if (content != null) {
					List<String> documentUUIDs = new ArrayList<>();
					for (int i = 0; i < content.size(); i++) {
						String documentUUID = createDocument(transaction, document, content.get(i), getNewDocumentMimeType(), i);
						XdsSubSets submissionSets = transaction.submitRequestParser().getSubSets();
						// Every derived document is attached to the first submission set of the
						// request, looked up again for each content entry.
						XdsSubSet submissionSet = submissionSets.get(0);
						String submissionSetUUID = submissionSet.getXmlRef().getAttribute("id");
						createDocumentSubmissionSetAssociation(transaction, documentUUID, submissionSetUUID);
						documentUUIDs.add(documentUUID);
					}
					// Called once per original, after all its derived elements are appended, with
					// their UUIDs in content order.
					processDocument(document.getXmlRef(), documentUUIDs);
				}

				// Runs for every matching document, including those for which createDocument
				// returned null.
				transaction.stl().debug("Save changes on SoapMessage");
				try {
					transaction.data().soapRqMessage().saveChanges();
				} catch (SOAPException e) {
					e.printStackTrace();
					throw new SException(SExceptionInfoXDS.UnexpectedError, handler().buildCfgHierarchyInfo(), e);
				}
			}
		}
		return HandlerTerminationCondition.CONTINUE;
	}

	protected abstract List<byte[]> createDocument(XdsTransactionInstance transaction, XdsDoc document, AttachmentPart attachment) throws SException;

	protected abstract String getOriginalDocumentMimeType();

	protected abstract String getNewDocumentMimeType();

	/**
	 * Default no-op hook; subclasses may override it to change the original element once its
	 * derived document UUIDs are known.
	 */
	protected void processDocument(Element originalDoc, List<String> documentUUIDs) {};

	/**
	 * Default no-op hook; subclasses may override it to change each cloned element before it is
	 * appended, with index being its position in the content list.
	 */
	protected void processElement(Element newDoc, int index) {};

	/**
	 * Returns the new "urn:uuid:" entry id. That id is the link between the clone's id, the
	 * attachment Content-ID "<uuid>", the include href "cid:uuid" and the XFRM sourceObject, so
	 * all four must stay in step.
	 */
	private String createDocument(XdsTransactionInstance transaction, XdsDoc document, byte[] content, String mimeType, int index) throws SException {
		SOAPMessage soapMessage = transaction.data().soapRqMessage();

		transaction.stl().debug("Create document clone");
		// A deep clone carries over all child classifications, identifiers and slots; the original
		// element stays in the request unchanged.
		Element documentElementClone = (Element) document.getXmlRef().cloneNode(true);

		transaction.stl().debug("Set document mimeType");
		documentElementClone.setAttribute("mimeType", mimeType);

		String originalUniqueID = XdsDoc.T_UniqueID.read(document, true).value();
		// A fresh OID replaces the unique ID only in ExternalIdentifier values equal to the
		// original one.
		String uniqueID = com.lanbelor.xds.parser.util.OIDFactory.getInstance().newOID();
		transaction.stl().debug("Document new uniqueID " + uniqueID + " replaces " + originalUniqueID);

		String originalUUID = document.getXmlRef().getAttribute("id");
		String uuid = "urn:uuid:" + UUID.randomUUID().toString();
		transaction.stl().debug("Document new UUID " + uuid + " replaces " + originalUUID);

		transaction.stl().debug("Set document uuid");
		documentElementClone.setAttribute("id", uuid);

		transaction.stl().debug("Add new attachment to soap");
		AttachmentPart newAttachment = soapMessage.createAttachmentPart(new DataHandler(new ByteArrayDataSource(content)));
		newAttachment.setContentType(mimeType);
		newAttachment.setContentId("<" + uuid + ">");
		newAttachment.setMimeHeader("Content-Transfer-Encoding", "binary");
		soapMessage.addAttachmentPart(newAttachment);

		transaction.stl().debug("Replace document Classification@classifiedObject");
		// Each classification gets a new OID id so the clone does not duplicate the original's
		// ids. classifiedObject is rewritten only when it points at the original document, so
		// other references are kept.
		NodeList classificationList = documentElementClone.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Classification");
		int classificationListLength = classificationList.getLength();
		for (int i = 0; i < classificationListLength; i++) {
			Element classification = (Element) classificationList.item(i);
			classification.setAttribute("id", com.lanbelor.xds.parser.util.OIDFactory.getInstance().newOID());

			if (classification.getAttribute("classifiedObject").equals(originalUUID))
				classification.setAttribute("classifiedObject", uuid);

		}

		transaction.stl().debug("Replace document ExternalIdentifier@registryObject");
		NodeList externalIdentifierList = documentElementClone.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "ExternalIdentifier");
		int externalIdentifierListLength = externalIdentifierList.getLength();
		// Same id renewal for identifiers. For example, an identifier with registryObject equal to
		// the original UUID and value equal to the original unique ID ends up pointing at the new
		// UUID and carrying the new OID.
		for (int i = 0; i < externalIdentifierListLength; i++) {
			Element externalIdentifier = (Element) externalIdentifierList.item(i);
			externalIdentifier.setAttribute("id", com.lanbelor.xds.parser.util.OIDFactory.getInstance().newOID());

			if (externalIdentifier.getAttribute("registryObject").equals(originalUUID))
				externalIdentifier.setAttribute("registryObject", uuid);
			if (externalIdentifier.getAttribute("value").equals(originalUniqueID))
				externalIdentifier.setAttribute("value", uniqueID);
		}

		// Walks up the ancestors until the ProvideAndRegisterDocumentSetRequest element, because
		// Document references belong there and not inside the metadata list.
		Element parentProvideAndRegisterDocumentSetRequest = (Element) document.getXmlRef().getParentNode();
		while (!parentProvideAndRegisterDocumentSetRequest.getLocalName().equals("ProvideAndRegisterDocumentSetRequest"))
			parentProvideAndRegisterDocumentSetRequest = (Element) parentProvideAndRegisterDocumentSetRequest.getParentNode();

		transaction.stl().debug("Create attachment reference");
		Element attachmentReference = parentProvideAndRegisterDocumentSetRequest.getOwnerDocument().createElementNS("urn:ihe:iti:xds-b:2007", "Document");
		Element include = parentProvideAndRegisterDocumentSetRequest.getOwnerDocument().createElementNS("http://www.w3.org/2004/08/xop/include", "Include");
		attachmentReference.setAttribute("id", uuid);
		include.setAttribute("href", "cid:" + uuid);
		attachmentReference.appendChild(include);

		transaction.stl().debug("Add attachment reference to xml");
		transaction.stl().trace(new STLXmlElemContent(attachmentReference, "Attachment reference"));
		parentProvideAndRegisterDocumentSetRequest.appendChild(attachmentReference);

		// The document's direct parent receives both the associations and the clone, so they sit
		// alongside the original.
		Element parentRegistryObjectList = (Element) document.getXmlRef().getParentNode();

		transaction.stl().debug("Create XFRM association");
		Element xfrmAssociation = parentRegistryObjectList.getOwnerDocument().createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Association");
		xfrmAssociation.setAttribute("id", com.lanbelor.xds.parser.util.OIDFactory.getInstance().newOID());
		// XFRM points from the new document (source) to the original (target), marking the new one
		// as a transform of the original.
		xfrmAssociation.setAttribute("associationType", "urn:ihe:iti:2007:AssociationType:XFRM");
		xfrmAssociation.setAttribute("sourceObject", uuid);
		xfrmAssociation.setAttribute("targetObject", originalUUID);

		transaction.stl().debug("Add XFRM association sourceObject: " + uuid + " transform targetObject: " + originalUUID);
		transaction.stl().trace(new STLXmlElemContent(xfrmAssociation, "XFRM association"));
		parentRegistryObjectList.appendChild(xfrmAssociation);

		transaction.stl().debug("Applying custom Handler behaviour");
		// Runs before the clone is appended, so a subclass can still change its attributes and
		// children.
		processElement(documentElementClone, index);

		transaction.stl().debug("Add document clone to xml");
		parentRegistryObjectList.appendChild(documentElementClone);

		return uuid;
	}

	private void createDocumentSubmissionSetAssociation(XdsTransactionInstance transaction, String documentUUID, String submissionSetUUID) throws SException {

		// Uses the parent of the request's first document as the place for the association, which
		// assumes every document shares that parent.
		XdsDoc document = transaction.submitRequestParser().getDocs().get(0);
		Element parentRegistryObjectList = (Element) document.getXmlRef().getParentNode();

		transaction.stl().debug("Create document-submissionSet association");
		Element documentSubmissionAssociation = parentRegistryObjectList.getOwnerDocument()
				.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Association");
		// HasMember from the submission set to the new document, with a SubmissionSetStatus slot
		// of "Original", makes the derived document part of this submission.
		documentSubmissionAssociation.setAttribute("associationType", "urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember");
		documentSubmissionAssociation.setAttribute("id", com.lanbelor.xds.parser.util.OIDFactory.getInstance().newOID());
		documentSubmissionAssociation.setAttribute("sourceObject", submissionSetUUID);
		documentSubmissionAssociation.setAttribute("targetObject", documentUUID);

		Element Slot = parentRegistryObjectList.getOwnerDocument().createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Slot");
		Slot.setAttribute("name", "SubmissionSetStatus");
		Element ValueList = parentRegistryObjectList.getOwnerDocument().createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "ValueList");
		Element Value = parentRegistryObjectList.getOwnerDocument().createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Value");
		Value.setTextContent("Original");
		ValueList.appendChild(Value);
		Slot.appendChild(ValueList);
		documentSubmissionAssociation.appendChild(Slot);

		transaction.stl().debug("Add document-submissionSet created association to xml");
		parentRegistryObjectList.appendChild(documentSubmissionAssociation);
	}
}
