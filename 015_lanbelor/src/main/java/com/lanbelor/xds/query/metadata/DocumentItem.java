/*
 * Reads and edits document metadata directly in one rim:ExtrinsicObject element: external
 * identifiers are matched by identificationScheme, classifications by classificationScheme, and
 * slots by name. Getters walk the element's direct rim children through XdsXml on each call, so
 * nothing is cached and edits show at once. Setters mostly remove the matching children and build
 * new ones. Parent id and relationship live only in fields, not in the XML. clone deep-copies the
 * element, and setUUID can then renumber the copy as a new entry.
 */
package com.lanbelor.xds.query.metadata;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.w3c.dom.Element;

import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.MimeType;
import com.lanbelor.xds.parser.util.OIDFactory;
import com.lanbelor.xds.parser.util.XdsXml;

/**
 * A document entry as a registry query returned it (its rim:ExtrinsicObject): the values are read from and written into
 * that element, so all other metadata stays as the registry holds it. Parent document and relationship are kept apart
 * (they become an association of a new submission).
 */
public class DocumentItem implements Cloneable {

	/**
	 * Scheme ids compared with the identificationScheme (UNIQUE_ID, PATIENT_ID) or the
	 * classificationScheme (the others) of direct children.
	 */
	private static final String UNIQUE_ID = "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab";
	private static final String PATIENT_ID = "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427";
	private static final String TYPE_CODE = "urn:uuid:f0306f51-975f-434e-a61c-c59651d33983";
	private static final String FORMAT_CODE = "urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d";
	private static final String EVENT_CODE = "urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4";
	private static final String AUTHOR = "urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d";
	private static final String REFERENCE_ID_LIST = "urn:ihe:iti:xds:2013:referenceIdList";
	/** the slots of the document entry that XDS defines; the others are custom slots */
	private static final List<String> STANDARD_SLOTS = List.of("creationTime", "hash", "languageCode", "legalAuthenticator", "repositoryUniqueId",
			"serviceStartTime", "serviceStopTime", "size", "sourcePatientId", "sourcePatientInfo", "URI", REFERENCE_ID_LIST);

	/**
	 * The element itself, not a copy, so every change lands in the document that owns it.
	 */
	private Element xml;
	private String parentDocumentID;
	private String parentDocumentRelationship;

	public DocumentItem(Element extrinsicObject) {
		this.xml = extrinsicObject;
	}

	/** the rim:ExtrinsicObject */
	public Element getXml() {
		return xml;
	}

	@Override
	public Object clone() {
		// cloneNode(true) copies the whole subtree into the same owner document but unattached, so
		// edits to the copy leave the original untouched.
		DocumentItem c = new DocumentItem((Element) xml.cloneNode(true));
		c.parentDocumentID = parentDocumentID;
		c.parentDocumentRelationship = parentDocumentRelationship;
		return c;
	}

	public String createUniqueID() {
		// Only creates an id ("2.25." plus a random UUID as an unsigned number); nothing is stored
		// until setUniqueID is called.
		return OIDFactory.getInstance().newOID();
	}

	public String getUUID() {
		return attr("id");
	}

	/** null: a new symbolic id */
	public void setUUID(String uuid) {
		// With null, the id becomes "Document_" plus a random UUID, a symbolic id rather than a
		// urn:uuid.
		String id = uuid == null ? "Document_" + UUID.randomUUID() : uuid;
		xml.setAttribute("id", id);
		// a new entry: its classifications and external identifiers are new objects too
		for (Element e : XdsXml.children(xml, XdsXml.NS_RIM, null)) {
			if (e.hasAttribute("id")) {
				e.setAttribute("id", "urn:uuid:" + UUID.randomUUID());
			}
			if (e.hasAttribute("classifiedObject")) {
				e.setAttribute("classifiedObject", id);
			}
			if (e.hasAttribute("registryObject")) {
				e.setAttribute("registryObject", id);
			}
		}
	}

	public String getLogicalID() {
		return attr("lid");
	}

	public String getUniqueID() {
		return identifier(UNIQUE_ID);
	}

	public void setUniqueID(String uniqueID) {
		// Every identifier with this scheme is updated; if there is none, nothing is added.
		for (Element id : XdsXml.children(xml, XdsXml.NS_RIM, "ExternalIdentifier")) {
			if (UNIQUE_ID.equals(id.getAttribute("identificationScheme"))) {
				id.setAttribute("value", uniqueID);
			}
		}
	}

	public String getPatientID() {
		return identifier(PATIENT_ID);
	}

	/** the source patient id (the patient's id at the source of the document) */
	public String getSourceRecordTargetID() {
		List<String> v = slot("sourcePatientId");
		// First value of the slot, or null when the slot is missing or empty.
		return v.isEmpty() ? null : v.get(0);
	}

	public String getName() {
		return XdsXml.localizedString(xml, "Name");
	}

	public String getDescription() {
		return XdsXml.localizedString(xml, "Description");
	}

	public void setDescription(String description) {
		Element d = XdsXml.child(xml, XdsXml.NS_RIM, "Description");
		// A new Description goes right after Name, or before the first Classification when there
		// is no Name; with neither, insertBefore(null) appends it at the end.
		if (d == null) {
			d = XdsXml.create(xml, XdsXml.NS_RIM, "Description");
			Element name = XdsXml.child(xml, XdsXml.NS_RIM, "Name");
			xml.insertBefore(d, name == null ? XdsXml.child(xml, XdsXml.NS_RIM, "Classification") : name.getNextSibling());
		}
		Element ls = XdsXml.child(d, XdsXml.NS_RIM, "LocalizedString");
		if (ls == null) {
			ls = (Element) d.appendChild(XdsXml.create(xml, XdsXml.NS_RIM, "LocalizedString"));
		}
		ls.setAttribute("value", description);
	}

	public List<String> getReferenceIdList() {
		return slot(REFERENCE_ID_LIST);
	}

	public void setReferenceIdList(List<String> ids) {
		setSlot(REFERENCE_ID_LIST, ids);
	}

	/** the custom slots (those XDS does not define) by name */
	public Map<String, List<String>> getCustomSlotMap() {
		// LinkedHashMap keeps document order; a repeated slot name keeps its first position but
		// the last slot's values.
		Map<String, List<String>> m = new LinkedHashMap<>();
		for (Element s : XdsXml.children(xml, XdsXml.NS_RIM, "Slot")) {
			if (!STANDARD_SLOTS.contains(s.getAttribute("name"))) {
				m.put(s.getAttribute("name"), XdsXml.slotValues(s));
			}
		}
		return m;
	}

	public void setCustomSlotMap(Map<String, List<String>> slots) {
		// Existing custom slots are all removed first, so names missing from the new map
		// disappear; a standard slot name in the map replaces that slot.
		getCustomSlotMap().keySet().forEach(this::removeCustomSlot);
		slots.forEach(this::setSlot);
	}

	public void removeCustomSlot(String name) {
		setSlot(name, null);
	}

	public List<AuthorMetadata> getAuthor() {
		List<AuthorMetadata> l = new ArrayList<>();
		for (Element cl : classifications(AUTHOR)) {
			// slotValues of a missing slot (null) yields an empty list, because XdsXml.children
			// returns nothing for a null parent.
			List<String> person = XdsXml.slotValues(XdsXml.slot(cl, "authorPerson"));
			l.add(new AuthorMetadata(XdsXml.slotValues(XdsXml.slot(cl, "authorInstitution")), person.isEmpty() ? null : person.get(0),
					XdsXml.slotValues(XdsXml.slot(cl, "authorRole"))));
		}
		return l;
	}

	public void setAuthor(List<AuthorMetadata> authors) {
		// Author classifications are replaced, never merged; each new one has an empty
		// nodeRepresentation, always an authorInstitution slot, and person or role slots only when
		// present.
		classifications(AUTHOR).forEach(xml::removeChild);
		for (AuthorMetadata a : authors) {
			Element cl = classification(AUTHOR, "");
			cl.appendChild(XdsXml.createSlot(cl, "authorInstitution", a.getInstitutions()));
			if (a.getPerson() != null) {
				cl.appendChild(XdsXml.createSlot(cl, "authorPerson", List.of(a.getPerson())));
			}
			if (a.getRoles() != null && !a.getRoles().isEmpty()) {
				cl.appendChild(XdsXml.createSlot(cl, "authorRole", a.getRoles()));
			}
		}
	}

	public IHEClassification getTypeCode() {
		return code(TYPE_CODE);
	}

	public IHEClassification getFormatCode() {
		return code(FORMAT_CODE);
	}

	public void setFormatCode(IHEClassification code) {
		classifications(FORMAT_CODE).forEach(xml::removeChild);
		addCode(FORMAT_CODE, code);
	}

	/** null: none */
	public void setEventCode(List<IHEClassification> codes) {
		// With null or an empty list, no event code classification remains.
		classifications(EVENT_CODE).forEach(xml::removeChild);
		if (codes != null) {
			codes.forEach(c -> addCode(EVENT_CODE, c));
		}
	}

	public void setMimeType(MimeType mimeType) {
		xml.setAttribute("mimeType", mimeType.getMimeType());
	}

	public void setCreationTime(Calendar time) {
		// Written as 14 digits in UTC, whatever the Calendar's zone: 10:00 in a zone two hours
		// ahead of UTC is stored as hour 08.
		setSlot("creationTime", List.of(dtm(time)));
	}

	public void setServiceStopTime(Calendar time) {
		setSlot("serviceStopTime", List.of(dtm(time)));
	}

	/** null: none */
	public void setHash(String hash) {
		setSlot("hash", hash == null ? null : List.of(hash));
	}

	/** null: none */
	public void setSize(String size) {
		setSlot("size", size == null ? null : List.of(size));
	}

	public String getRepositoryUniqueID() {
		List<String> v = slot("repositoryUniqueId");
		return v.isEmpty() ? null : v.get(0);
	}

	/** null: none */
	public void setRepositoryUniqueID(String id) {
		setSlot("repositoryUniqueId", id == null ? null : List.of(id));
	}

	/** the availability status; null: none (the registry sets it) */
	public void setDocumentStatus(String status) {
		// Removing the attribute leaves the status to the registry.
		if (status == null) {
			xml.removeAttribute("status");
		} else {
			xml.setAttribute("status", status);
		}
	}

	public String getParentDocumentID() {
		return parentDocumentID;
	}

	public void setParentDocumentID(String parentDocumentID) {
		this.parentDocumentID = parentDocumentID;
	}

	public String getParentDocumentRelationship() {
		return parentDocumentRelationship;
	}

	/** APND, RPLC, XFRM, ... */
	public void setParentDocumentRelationship(String relationship) {
		this.parentDocumentRelationship = relationship;
	}

	@Override
	public String toString() {
		// Read from the XML on every call; absent values print as null.
		return "DocumentItem[uuid:" + getUUID() + ", uniqueId:" + getUniqueID() + ", patientId:" + getPatientID() + ", name:" + getName() + "]";
	}

	private String attr(String name) {
		// The hasAttribute check is needed because getAttribute returns "" for a missing
		// attribute.
		return xml.hasAttribute(name) ? xml.getAttribute(name) : null;
	}

	private String identifier(String scheme) {
		// Returns the first identifier with the scheme.
		for (Element id : XdsXml.children(xml, XdsXml.NS_RIM, "ExternalIdentifier")) {
			if (scheme.equals(id.getAttribute("identificationScheme"))) {
				return id.getAttribute("value");
			}
		}
		return null;
	}

	private List<String> slot(String name) {
		Element s = XdsXml.slot(xml, name);
		// A missing slot gives a fresh empty list, so callers may test isEmpty instead of null.
		return s == null ? new ArrayList<>() : XdsXml.slotValues(s);
	}

	/** replaces the slot; null: removes it */
	private void setSlot(String name, List<String> values) {
		// Only the first slot of that name is removed; the new one goes behind the last remaining
		// slot, or before the first child element, so its position may change.
		Element s = XdsXml.slot(xml, name);
		if (s != null) {
			xml.removeChild(s);
		}
		if (values != null) {
			XdsXml.insertSlot(xml, XdsXml.createSlot(xml, name, values));
		}
	}

	private List<Element> classifications(String scheme) {
		List<Element> l = new ArrayList<>();
		for (Element cl : XdsXml.children(xml, XdsXml.NS_RIM, "Classification")) {
			if (scheme.equals(cl.getAttribute("classificationScheme"))) {
				l.add(cl);
			}
		}
		return l;
	}

	private IHEClassification code(String scheme) {
		// Only the first classification of the scheme is read; a missing codingScheme slot gives
		// an empty scheme list.
		List<Element> l = classifications(scheme);
		if (l.isEmpty()) {
			return null;
		}
		Element cl = l.get(0);
		return new IHEClassification(cl.getAttribute("nodeRepresentation"), XdsXml.localizedString(cl, "Name"),
				XdsXml.slotValues(XdsXml.slot(cl, "codingScheme")));
	}

	private void addCode(String scheme, IHEClassification code) {
		Element cl = classification(scheme, code.getNodeRepresentation());
		// Child order is the codingScheme slot, then Name with its LocalizedString holding the
		// code's value.
		cl.appendChild(XdsXml.createSlot(cl, "codingScheme", code.getSchema()));
		Element ls = XdsXml.create(cl, XdsXml.NS_RIM, "LocalizedString");
		ls.setAttribute("value", code.getValue());
		cl.appendChild(XdsXml.create(cl, XdsXml.NS_RIM, "Name")).appendChild(ls);
	}

	/** a new classification of the entry, before its external identifiers */
	private Element classification(String scheme, String node) {
		Element cl = XdsXml.create(xml, XdsXml.NS_RIM, "Classification");
		cl.setAttribute("id", "urn:uuid:" + UUID.randomUUID());
		cl.setAttribute("classificationScheme", scheme);
		// classifiedObject takes the entry's id at this moment; setUUID later points it at a new
		// id.
		cl.setAttribute("classifiedObject", xml.getAttribute("id"));
		cl.setAttribute("nodeRepresentation", node);
		// Inserted before the first ExternalIdentifier; when there is none, insertBefore(null)
		// appends at the end.
		xml.insertBefore(cl, XdsXml.child(xml, XdsXml.NS_RIM, "ExternalIdentifier"));
		return cl;
	}

	private static String dtm(Calendar time) {
		// A new formatter on each call, so no SimpleDateFormat state is shared between calls.
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(time.getTime());
	}
}
