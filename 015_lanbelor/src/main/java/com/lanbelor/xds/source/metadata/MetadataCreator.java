/*
 * Builds the SubmitObjectsRequest for one document. registryObjectList creates the request with
 * the submission set package and its authors, content type and identifiers. create then puts a
 * copy of the document entry at the head of the list and appends the associations.
 * MetadataUpdateCreator reuses registryObjectList, association and SUBMISSION_SET. Every generated
 * object id is a random urn:uuid, apart from the symbolic id of the submission set.
 */
package com.lanbelor.xds.source.metadata;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.util.XdsXml;
import com.lanbelor.xds.query.metadata.DocumentItem;

/**
 * The metadata of a submit (ITI-41, lcm:SubmitObjectsRequest): the document entry, the submission set, its HasMember
 * association and, when the document names a parent, the association of the relationship (APND, XFRM, ...) to it.
 */
public class MetadataCreator {

	/**
	 * Symbolic id of the submission set: used as its package id, as the source of HasMember and as
	 * the classified object of its submission set Classification.
	 */
	static final String SUBMISSION_SET = "SubmissionSet01";

	private final SourceDocumentItem document;
	private final SubmissionSetMetadata submissionSet;
	/**
	 * Extra associations are imported as copies after the generated ones; null means there are
	 * none.
	 */
	private final List<Element> associations;

	/** associations: further associations of the submission, or null */
	public MetadataCreator(SourceDocumentItem document, SubmissionSetMetadata submissionSet, List<Element> associations) {
		this.document = document;
		this.submissionSet = submissionSet;
		this.associations = associations;
	}

	public Document create() throws Exception {
		DocumentItem doc = document.getMetadata();
		Element list = registryObjectList(submissionSet);
		// The entry belongs to another document, so it is deep-copied into this one and the
		// caller's entry stays unchanged.
		Element entry = (Element) list.getOwnerDocument().importNode(doc.getXml(), true);
		// a new document is its own logical document (an entry made from another one keeps no lid of it)
		entry.removeAttribute("lid");
		// The entry goes before the RegistryPackage at the head of the list.
		list.insertBefore(entry, list.getFirstChild());
		// HasMember from the submission set to the new entry, with SubmissionSetStatus Original.
		association(list, "urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember", SUBMISSION_SET, doc.getUUID(), "SubmissionSetStatus", "Original");
		if (doc.getParentDocumentID() != null) {
			// The relationship names the association type, e.g. APND gives
			// urn:ihe:iti:2007:AssociationType:APND, pointing from the new entry to its parent.
			association(list, "urn:ihe:iti:2007:AssociationType:" + doc.getParentDocumentRelationship(), doc.getUUID(), doc.getParentDocumentID(), null, null);
		}
		if (associations != null) {
			associations.forEach(a -> list.appendChild(list.getOwnerDocument().importNode(a, true)));
		}
		return list.getOwnerDocument();
	}

	/** a new SubmitObjectsRequest with the RegistryObjectList holding the submission set; returns the list */
	static Element registryObjectList(SubmissionSetMetadata subSet) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document xml = f.newDocumentBuilder().newDocument();
		Element rq = xml.createElementNS(XdsXml.NS_LCM, "lcm:SubmitObjectsRequest");
		rq.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:rim", XdsXml.NS_RIM);
		xml.appendChild(rq);
		Element list = child(rq, "RegistryObjectList");
		Element set = child(list, "RegistryPackage");
		set.setAttribute("id", SUBMISSION_SET);
		set.setAttribute("objectType", "urn:oasis:names:tc:ebxml-regrep:ObjectType:RegistryObject:RegistryPackage");
		// The submission time is written in UTC as 14 digits, yyyyMMddHHmmss. A new formatter is
		// made per call because SimpleDateFormat keeps state.
		SimpleDateFormat dtm = new SimpleDateFormat("yyyyMMddHHmmss");
		dtm.setTimeZone(TimeZone.getTimeZone("UTC"));
		set.appendChild(XdsXml.createSlot(set, "submissionTime", List.of(dtm.format(subSet.getSubmissionTime().getTime()))));
		localized(set, "Name", subSet.getName());
		localized(set, "Description", subSet.getDescription());
		for (AuthorMetadata author : subSet.getAuthor()) {
			// One author classification per author, with an empty nodeRepresentation; authorPerson
			// is added only when the author has one.
			Element cl = classification(set, "urn:uuid:a7058bb9-b4e4-4307-ba5b-e3f0ab85e12d", "");
			cl.appendChild(XdsXml.createSlot(set, "authorInstitution", author.getInstitutions()));
			if (author.getPerson() != null) {
				cl.appendChild(XdsXml.createSlot(set, "authorPerson", List.of(author.getPerson())));
			}
		}
		IHEClassification type = subSet.getContentTypeCode();
		if (type != null) {
			// The content type code becomes a classification carrying its coding scheme slot and
			// its display name.
			Element cl = classification(set, "urn:uuid:aa543740-bdda-424e-8c96-df4873be8500", type.getNodeRepresentation());
			cl.appendChild(XdsXml.createSlot(set, "codingScheme", type.getSchema()));
			localized(cl, "Name", type.getValue());
		}
		// A missing unique id is filled from createUniqueID.
		identifier(set, "urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8",
				subSet.getUniqueID() == null ? subSet.createUniqueID() : subSet.getUniqueID(), "XDSSubmissionSet.uniqueId");
		identifier(set, "urn:uuid:554ac39e-e3fe-47fe-b233-965d2a147832", subSet.getSourceID(), "XDSSubmissionSet.sourceId");
		identifier(set, "urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446", subSet.getPatientID(), "XDSSubmissionSet.patientId");
		// This Classification sits beside the package in the list, not inside it, and marks the
		// package as a submission set.
		Element node = child(list, "Classification");
		node.setAttribute("id", "urn:uuid:" + UUID.randomUUID());
		node.setAttribute("classifiedObject", SUBMISSION_SET);
		node.setAttribute("classificationNode", XdsSubSet.CLASSIFICATION_NODE);
		return list;
	}

	/** an association appended to the list, with one slot when slotName is set */
	static void association(Element list, String type, String source, String target, String slotName, String slotValue) {
		Element assoc = child(list, "Association");
		assoc.setAttribute("id", "urn:uuid:" + UUID.randomUUID());
		assoc.setAttribute("associationType", type);
		assoc.setAttribute("sourceObject", source);
		assoc.setAttribute("targetObject", target);
		if (slotName != null) {
			assoc.appendChild(XdsXml.createSlot(assoc, slotName, List.of(slotValue)));
		}
	}

	private static Element child(Element parent, String name) {
		return (Element) parent.appendChild(XdsXml.create(parent, XdsXml.NS_RIM, name));
	}

	/**
	 * classifiedObject is copied from obj's id, so that id must be set first; registryObjectList
	 * sets it before adding any classification.
	 */
	private static Element classification(Element obj, String scheme, String node) {
		Element cl = child(obj, "Classification");
		cl.setAttribute("id", "urn:uuid:" + UUID.randomUUID());
		cl.setAttribute("classificationScheme", scheme);
		cl.setAttribute("classifiedObject", obj.getAttribute("id"));
		cl.setAttribute("nodeRepresentation", node);
		return cl;
	}

	/**
	 * registryObject is copied from obj's id, so the owner's id must already be set.
	 */
	private static void identifier(Element obj, String scheme, String value, String name) {
		Element id = child(obj, "ExternalIdentifier");
		id.setAttribute("id", "urn:uuid:" + UUID.randomUUID());
		id.setAttribute("identificationScheme", scheme);
		id.setAttribute("registryObject", obj.getAttribute("id"));
		id.setAttribute("value", value);
		localized(id, "Name", name);
	}

	/**
	 * A null value leaves out the whole named element, not just its LocalizedString.
	 */
	private static void localized(Element obj, String name, String value) {
		if (value != null) {
			child(child(obj, name), "LocalizedString").setAttribute("value", value);
		}
	}
}
