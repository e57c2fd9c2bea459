/*
 * Models one document entry (an ExtrinsicObject) of XDS metadata and reaches its content in the
 * same SOAP message. A static table of tags, each with its own reader for attributes, slots,
 * external identifiers or classifications, lets callers read metadata by tag id or by name. After
 * the parser maps relations, the document's child list holds the objects its associations point
 * to. Content lookup matches the entry id to an xdsb:Document element, then decodes its inline
 * base64 text or follows its xop:Include href to the MIME part with that Content-ID. addEventCode
 * writes a new classification into the XML and drops the cached tag value.
 */
package com.lanbelor.xds.parser.obj;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.xds.io.ByteArrayDataSource;
import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.parser.tags.XdsTagClassification;
import com.lanbelor.xds.parser.tags.XdsTagClassificationList;
import com.lanbelor.xds.parser.tags.XdsTagDate;
import com.lanbelor.xds.parser.tags.XdsTagString;
import com.lanbelor.xds.parser.tags.XdsTagStringList;
import com.lanbelor.xds.parser.util.XdsXml;
import com.lanbelor.xml.reader.XmlReader;

import jakarta.activation.DataHandler;
import jakarta.xml.soap.AttachmentPart;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

/**
 * A document entry (rim:ExtrinsicObject) with the metadata tags of XDS.b (and the ELGA slots), and
 * access to its content in a Provide and Register request (MTOM attachment or inline).
 */
public class XdsDoc extends XdsObjBase {

	/**
	 * Namespace of the xop:Include element that points to an MTOM attachment.
	 */
	public static final String XOP_NS = "http://www.w3.org/2004/08/xop/include";
	/**
	 * Classification scheme of eventCodeList, used both as the tag id and when addEventCode writes
	 * a classification.
	 */
	public static final String SCHEME_EVENT_CODE = "urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4";

	/**
	 * External identifier tags are keyed by their identificationScheme UUID, slot tags by slot
	 * name and attribute tags by attribute name; the second argument is the readable name that
	 * getTagNN also accepts.
	 */
	public static final XdsTagString T_UniqueID = new XdsTagString("urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab", "uniqueId", XdsTagReaderFac.getTagReaderExternalIdentifier());
	public static final XdsTagString T_PatId = new XdsTagString("urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427", "patientId", XdsTagReaderFac.getTagReaderExternalIdentifier());
	public static final XdsTagString T_SourcePatientId = new XdsTagString("sourcePatientId", "sourcePatientId", XdsTagReaderFac.getTagReaderSlot());
	public static final XdsTagStringList T_SourcePatientInfo = new XdsTagStringList("sourcePatientInfo", "sourcePatientInfo", XdsTagReaderFac.getTagReaderSlot());
	public static final XdsTagString T_MimeType = new XdsTagString("mimeType", "mimeType", XdsTagReaderFac.getTagReaderAttribute());
	public static final XdsTagString T_Hash = new XdsTagString("hash", "hash", XdsTagReaderFac.getTagReaderSlot());
	public static final XdsTagString T_Size = new XdsTagString("size", "size", XdsTagReaderFac.getTagReaderSlot());
	public static final XdsTagString T_LanguageCode = new XdsTagString("languageCode", "languageCode", XdsTagReaderFac.getTagReaderSlot());
	public static final XdsTagString T_RepositoryUniqueId = new XdsTagString("repositoryUniqueId", "repositoryUniqueId", XdsTagReaderFac.getTagReaderSlot());
	public static final XdsTagString T_ElgaHash = new XdsTagString("urn:elga-bes:elgaHash", "elgaHash", XdsTagReaderFac.getTagReaderSlot());
	public static final XdsTagString T_ElgaFlag = new XdsTagString("urn:elga-bes:elgaFlag", "elgaFlag", XdsTagReaderFac.getTagReaderSlot());
	public static final XdsTagString T_MDRElgaSOOFlag = new XdsTagString("MDRElgaSOOFlag", "MDRElgaSOOFlag", XdsTagReaderFac.getTagReaderSlot());
	public static final XdsTagStringList T_RefIdList = new XdsTagStringList("urn:ihe:iti:xds:2013:referenceIdList", "referenceIdList", XdsTagReaderFac.getTagReaderSlot());
	public static final XdsTagStringList T_AuthorInstitution = new XdsTagStringList("authorInstitution", "authorInstitution", XdsTagReaderFac.getTagReaderClassificationSlot());
	public static final XdsTagDate T_CreationTime = new XdsTagDate("creationTime", "creationTime", XdsTagReaderFac.getTagReaderSlot());
	public static final XdsTagDate T_ServiceStartTime = new XdsTagDate("serviceStartTime", "serviceStartTime", XdsTagReaderFac.getTagReaderSlot());
	public static final XdsTagDate T_ServiceStopTime = new XdsTagDate("serviceStopTime", "serviceStopTime", XdsTagReaderFac.getTagReaderSlot());
	public static final XdsTagClassification T_ClassCode = new XdsTagClassification("urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a", "classCode", XdsTagReaderFac.getTagReaderClassification());
	public static final XdsTagClassification T_TypeCode = new XdsTagClassification("urn:uuid:f0306f51-975f-434e-a61c-c59651d33983", "typeCode", XdsTagReaderFac.getTagReaderClassification());
	public static final XdsTagClassification T_FormatCode = new XdsTagClassification("urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d", "formatCode", XdsTagReaderFac.getTagReaderClassification());
	public static final XdsTagClassification T_HealthcareFacilityTypeCode = new XdsTagClassification("urn:uuid:f33fb8ac-18af-42cc-ae0e-ed0b0bdb91e1", "healthcareFacilityTypeCode", XdsTagReaderFac.getTagReaderClassification());
	public static final XdsTagClassification T_PracticeSettingCode = new XdsTagClassification("urn:uuid:cccf5598-8b07-4b77-a05e-ae952c785ead", "practiceSettingCode", XdsTagReaderFac.getTagReaderClassification());
	/**
	 * Confidentiality, event and author codes are read as lists because they may repeat, while the
	 * codes above are read as one classification each.
	 */
	public static final XdsTagClassificationList T_ConfidentialityCode = new XdsTagClassificationList("urn:uuid:f4f85eac-e6cb-4883-b524-f2705394840f", "confidentialityCode", XdsTagReaderFac.getTagReaderClassificationList());
	public static final XdsTagClassificationList T_EventCode = new XdsTagClassificationList(SCHEME_EVENT_CODE, "eventCodeList", XdsTagReaderFac.getTagReaderClassificationList());
	public static final XdsTagClassificationList T_Author = new XdsTagClassificationList("urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d", "author", XdsTagReaderFac.getTagReaderClassificationList());

	/**
	 * A tag must appear here to be found by getReaderMap or getTagNN.
	 */
	private static final Map<String, XdsTagBase<?>> READERS = readerMap(T_ID, T_LID, T_Home, T_Status, T_VersionInfo, T_UniqueID, T_PatId,
			T_SourcePatientId, T_SourcePatientInfo, T_MimeType, T_Hash, T_Size, T_LanguageCode, T_RepositoryUniqueId, T_ElgaHash, T_ElgaFlag,
			T_MDRElgaSOOFlag, T_RefIdList, T_AuthorInstitution, T_CreationTime, T_ServiceStartTime, T_ServiceStopTime, T_ClassCode, T_TypeCode,
			T_FormatCode, T_HealthcareFacilityTypeCode, T_PracticeSettingCode, T_ConfidentialityCode, T_EventCode, T_Author);
	/**
	 * The same tags, keyed by readable name.
	 */
	private static final Map<String, XdsTagBase<?>> NAMES = nameMap(READERS);

	/**
	 * mapRelations clears and refills this list, so it stays empty until that runs.
	 */
	private final List<XdsChild<XdsObjBase>> childs = new ArrayList<>();

	public XdsDoc(XdsObjFacCfg cfg, Element xmlRef) {
		super(cfg, xmlRef);
	}

	/** A document without XML, filled from the metadata cache. */
	public XdsDoc(XdsObjFacCfg cfg, String entryUuid) {
		// Without XML only the entry UUID is known, so it is put straight into the tag cache under
		// the id tag.
		super(cfg, null);
		getTagMap().put(T_ID.getId(), new XdsValueString(entryUuid));
	}

	/** The document tags by id. */
	public static Map<String, XdsTagBase<?>> getReaderMapS() {
		return READERS;
	}

	/** The document tag with this id or name; IllegalArgumentException when there is none. */
	public static XdsTagBase<?> getTagNN(String idOrName) {
		// Tries the id first and then the readable name, so both "classCode" and its
		// classification UUID resolve to the same tag.
		XdsTagBase<?> t = READERS.containsKey(idOrName) ? READERS.get(idOrName) : NAMES.get(idOrName);
		if (t == null) {
			throw new IllegalArgumentException("no XdsDoc tag :" + idOrName);
		}
		return t;
	}

	@Override
	public Map<String, XdsTagBase<?>> getReaderMap() {
		return READERS;
	}

	@Override
	public Map<String, XdsTagBase<?>> getReaderNameMap() {
		return NAMES;
	}

	@Override
	public int getObjType() {
		return 1;
	}

	/** The objects this document points to by the (non HasMember) associations of the message; filled by mapRelations. */
	public List<XdsChild<XdsObjBase>> getChilds() {
		return childs;
	}

	/** The entry UUID, with or without its "urn:uuid:" prefix. */
	public String getUUID(boolean withPrefix) {
		String id = getId() == null ? null : getId().value();
		// The prefix is stripped only when asked for and present, and a null id stays null.
		// Example: "urn:uuid:1234" with withPrefix false gives "1234".
		return id == null || withPrefix || !id.startsWith("urn:uuid:") ? id : id.substring("urn:uuid:".length());
	}

	public List<String> getRefIdList(boolean mandatory) throws SException {
		XdsValueStringList l = T_RefIdList.read(this, mandatory);
		// An absent list gives a new empty list, so callers can iterate without a null check.
		return l == null ? new ArrayList<>() : l.value();
	}

	/** The referenceIdList value whose identifier type (CX.5) is idType; values with fewer than 5 components do not count. */
	public String getRefIdListValue(String idType, boolean mandatory, STL stl) throws SException {
		return getRefIdListValue(idType, mandatory, stl, 5);
	}

	/** As above, but values need at least minTokenSize '^'-components. */
	public String getRefIdListValue(String idType, boolean mandatory, STL stl, int minTokenSize) throws SException {
		// The list is read as optional; the mandatory flag applies only after no value matched.
		for (String v : getRefIdList(false)) {
			// Example: "A^^^&1.2.3&ISO^urn:x" splits into five parts, and comps[4] is "urn:x";
			// split drops trailing empty parts, so "a^b^c^d^" counts as four.
			String[] comps = v.split("\\^");
			// Math.max keeps the minimum at 5 so that comps[4] always exists; a larger
			// minTokenSize asks for more components.
			if (comps.length >= Math.max(minTokenSize, 5) && comps[4].equals(idType)) {
				return v;
			}
			// A line is logged for each non-matching value, and only at trace level, so the
			// message string is not built otherwise.
			if (stl != null && stl.shouldLog().trace()) {
				stl.trace("referenceIdList value '" + v + "' is not of type '" + idType + "' with at least " + minTokenSize + " components");
			}
		}
		if (mandatory) {
			// Raised only when no value matched and the caller required one.
			throw new SException(SExceptionInfoXDS.SpecificRefIdListValueNotFound, "type '" + idType + "' in document " + getUUID(true));
		}
		return null;
	}

	/** Adds an eventCodeList classification for the code. */
	public void addEventCode(Code code, STL stl) {
		Element cl = XdsXml.create(getXmlRef(), XdsXml.NS_RIM, "Classification");
		cl.setAttribute("classificationScheme", SCHEME_EVENT_CODE);
		// Needs an entry with an id and XML; the UUID-only constructor leaves no XML to add to.
		cl.setAttribute("classifiedObject", getId().value());
		// The new classification element gets a fresh random id.
		cl.setAttribute("id", "urn:uuid:" + UUID.randomUUID());
		cl.setAttribute("nodeRepresentation", code.getCode());
		List<String> schemes = new ArrayList<>();
		schemes.add(code.getCodingScheme());
		cl.appendChild(XdsXml.createSlot(getXmlRef(), "codingScheme", schemes));
		Element name = XdsXml.create(getXmlRef(), XdsXml.NS_RIM, "Name");
		Element ls = XdsXml.create(getXmlRef(), XdsXml.NS_RIM, "LocalizedString");
		// Falls back to the code itself when the code has no display name.
		ls.setAttribute("value", code.getDisplay() != null ? code.getDisplay() : code.getCode());
		name.appendChild(ls);
		cl.appendChild(name);
		List<Element> ids = XdsXml.children(getXmlRef(), XdsXml.NS_RIM, "ExternalIdentifier");
		// The classification goes before the first ExternalIdentifier, or at the end when there is
		// none, since DOM insertBefore with null appends.
		getXmlRef().insertBefore(cl, ids.isEmpty() ? null : ids.get(0));
		// Drops the cached event code list so that the next read sees the added classification.
		getTagMap().remove(T_EventCode.getId());
		stl.debug("added eventCode '" + code.getCode() + "' (" + code.getCodingScheme() + ") to document " + getUUID(true));
	}

	/** The content as bytes. */
	public byte[] attachmentForUUID(SOAPMessage soap, STL stl) throws SException {
		// The cast holds because, with asPart false, both return paths yield bytes.
		return (byte[]) attachmentForUUID(soap, stl, false);
	}

	/**
	 * The content of the xdsb:Document with this document's id: its MTOM attachment (as part or
	 * bytes), or the inline base64 content.
	 */
	public Object attachmentForUUID(SOAPMessage soap, STL stl, boolean asPart) throws SException {
		// The id is kept with its urn:uuid prefix, because it is compared to the Document id
		// attribute as a whole.
		String id = getUUID(true);
		Element document = null;
		try {
			NodeList nl = soap.getSOAPBody().getElementsByTagNameNS(XdsXml.NS_XDSB, "Document");
			// Searches the whole body and stops at the first match, so later Documents with the
			// same id are ignored.
			for (int i = 0; i < nl.getLength() && document == null; i++) {
				if (id.equals(((Element) nl.item(i)).getAttribute("id"))) {
					document = (Element) nl.item(i);
				}
			}
		} catch (SOAPException e) {
			throw new SException(SExceptionInfoXDS.IHE_XDSMissingDocument, id + " : " + e.getMessage(), e);
		}
		if (document == null) {
			throw new SException(SExceptionInfoXDS.IHE_XDSMissingDocument, "no Document for " + id);
		}
		List<Element> includes = XdsXml.children(document, XOP_NS, "Include");
		// More than one Include under one Document is rejected, since the content would be
		// ambiguous.
		if (includes.size() > 1) {
			throw new SException(SExceptionInfoXDS.MultipleIncludeElementsFoundForOneDoc, id);
		}
		if (includes.isEmpty()) {
			// With no Include, the element text is the base64 content; trim removes surrounding
			// whitespace, and the MIME decoder also accepts line breaks inside the text.
			byte[] bytes = Base64.getMimeDecoder().decode(document.getTextContent().trim());
			stl.debug("document " + id + " is inline, " + bytes.length + " bytes");
			if (!asPart) {
				return bytes;
			}
			// To return a part, the decoded bytes are wrapped with the entry's mimeType, which may
			// be null.
			return soap.createAttachmentPart(new DataHandler(new ByteArrayDataSource(bytes, mimeType())));
		}
		String href = includes.get(0).getAttribute("href");
		if (href == null || href.length() == 0) {
			throw new SException(SExceptionInfoXDS.IncludeHrefIsNull, id);
		}
		// Example: href "cid:abc%40x" gives "abc@x", which matches a part with Content-ID
		// "<abc@x>"; an href without "cid:" is decoded as it is.
		String cid = URLDecoder.decode(href.startsWith("cid:") ? href.substring(4) : href, StandardCharsets.UTF_8);
		Iterator<?> it = soap.getAttachments();
		while (it.hasNext()) {
			AttachmentPart part = (AttachmentPart) it.next();
			String contentId = part.getContentId();
			// Any part without a Content-ID, or with one not in angle brackets, ends the search
			// with an exception, even if a later part would match.
			if (contentId == null) {
				throw new SException(SExceptionInfoXDS.AttachmentPartContentIDisNull, "while looking for " + cid + " of " + id);
			}
			if (!contentId.startsWith("<") || !contentId.endsWith(">")) {
				throw new SException(SExceptionInfoXDS.IllegalAttachementContentIDMissingStartEnd, contentId);
			}
			// The Content-ID is compared without its angle brackets.
			if (cid.equals(contentId.substring(1, contentId.length() - 1))) {
				stl.debug("found attachment " + contentId + " for document " + id);
				return asPart ? part : attachmentToByteArray(part, stl);
			}
		}
		// Reached when no attachment part matched the href.
		throw new SException(SExceptionInfoXDS.IHE_XDSMissingDocument, "no attachment " + cid + " for " + id);
	}

	private String mimeType() {
		try {
			// A failed lookup gives null, so wrapping inline content does not fail on a missing
			// mimeType.
			XdsValueString m = T_MimeType.getXValue(this);
			return m == null ? null : m.value();
		} catch (SException e) {
			return null;
		}
	}

	/** The content parsed as XML (e.g. a CDA or a consent document). */
	public Document attachmentAsXml(SOAPMessage soap, STL stl) throws SException {
		try {
			// Parses the content in its byte form, which comes from inline base64 text or an
			// attachment.
			return new XmlReader().read(attachmentForUUID(soap, stl));
		} catch (SException e) {
			// Lookup errors pass through with their own error info instead of being rewrapped.
			throw e;
		} catch (Exception e) {
			// Any other failure to read the bytes as XML becomes CouldNotParseMetadata, with the
			// cause kept.
			throw new SException(SExceptionInfoXDS.CouldNotParseMetadata, "content of " + getUUID(true) + " is no XML: " + e.getMessage(), e);
		}
	}

	public static byte[] attachmentToByteArray(AttachmentPart part, STL stl) throws SException {
		try {
			// try-with-resources closes the stream after the whole content has been read into
			// memory.
			try (InputStream in = part.getDataHandler().getInputStream()) {
				return in.readAllBytes();
			}
		} catch (SOAPException | IOException e) {
			throw new SException(SExceptionInfoXDS.UnableToCopyDocumentAttachmentBuffer, part.getContentId() + " : " + e.getMessage(), e);
		}
	}

}
