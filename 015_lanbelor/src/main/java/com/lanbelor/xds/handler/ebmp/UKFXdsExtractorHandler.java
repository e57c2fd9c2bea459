/*
 * XDS handler that turns a PDF attachment into one or more new documents of type
 * application/ukf+xml, using a UKFExtractor built from handler attributes. classLoaded must run
 * before createDocument, because it creates the extractor and reads all settings. createDocument
 * may copy the PDF's creation date into the entry's creationTime, then returns the extracted
 * payloads. processElement rewrites the formatCode classification of each new entry and numbers
 * its name. processDocument links the original entry to the new documents through a
 * referenceIdList slot.
 */
package com.lanbelor.xds.handler.ebmp;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.handler.XdsAppendAssociationHandler;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.values.XdsValueDate;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.util.DateFormater;

import jakarta.xml.soap.AttachmentPart;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.text.StrBuilder;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UKFXdsExtractorHandler extends XdsAppendAssociationHandler {

	/**
	 * Compared case-insensitively against existing slot names, so a differently cased slot is
	 * reused rather than duplicated.
	 */
	private static final String referenceIdListSlotName = "urn:ihe:iti:xds:2013:referenceIdList";

	/**
	 * Created once in classLoaded and reused for every scan.
	 */
	private UKFExtractor extractor;

	private String ukfFormatCode;
	private String ukfFormatCodeSchema;
	private String ukfFormatCodeValue;
	private String referenceIdListDomain;
	/**
	 * When true, a failed extraction aborts with an SException. When false, it is recorded as a
	 * partial warning and createDocument returns null.
	 */
	private boolean errorIfUKFExtractionFails = false;
	/**
	 * Controls whether the PDF creation date replaces a creationTime that is already set.
	 */
	private boolean overWriteOriginalDocumentMetaData = false;


	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();

		try {
			UKFExtractorConfiguration configuration = new UKFExtractorConfiguration();
			configuration.setAddQuietZone(handler().getAttrValBool("addQuietZone", true));
			configuration.setQuietZoneLength(handler().getAttrValInt("quietZoneLength", 5));
			configuration.setConversionPPI(handler().getAttrValInt("conversionPPI", 600));
			configuration.setConvertToImageIfNoResultFound(handler().getAttrValBool("convertToImageIfNoResultFound", true));
			// Charset.forName throws for an unknown or illegal name, which the catch turns into a
			// CodeSystemException.
			configuration.setContentCharset(Charset.forName(
					handler().getAttrVal("UKFContentCharset", "ISO-8859-1")
					));

			// The executable path is set only when the attribute exists; otherwise the
			// configuration is left untouched here.
			if (handler().getAttrVal("GSExecFile") != null) {
				configuration.setGsExecFile(new File(handler().getAttrVal("GSExecFile")));
			}

			this.extractor = new UKFExtractor(configuration);

			this.ukfFormatCode = handler().getAttrVal("ukfFormatCode", "urn:sgb5.de:ig:Medikationsplan:2017:ukf");
			this.ukfFormatCodeSchema = handler().getAttrVal("ukfFormatCodeSchema", "1.2.276.0.76.3.1.254.12.5.0.1");
			this.ukfFormatCodeValue = handler().getAttrVal("ukfFormatCodeValue", "Bundesmedikationsplan");
			this.referenceIdListDomain = handler().getAttrVal("referenceIdListDomain", "^^^&&ISO^urn:aok:gen:2018:bmp:ukf:XFRM^&&ISO");
			this.errorIfUKFExtractionFails = handler().getAttrValBool("errorIfUKFExtractionFails", false);
			this.overWriteOriginalDocumentMetaData = handler().getAttrValBool("overWriteOriginalDocumentMetaData", false);
		} catch (Exception e) {
			// Any failure while reading attributes or building the extractor makes class loading
			// fail with this wrapped cause.
			throw new CodeSystemException("An error happened when loading the extractor configuration", e);
		}
	}

	@Override
	protected String getOriginalDocumentMimeType() {
		return "application/pdf";
	}

	@Override
	protected String getNewDocumentMimeType() {
		return "application/ukf+xml";
	}

	@Override
	protected void processElement(Element newDoc, int index) {

		// UKF specific Modification
		// 1. Modify formatCode name to the configured format code
		// 2. Modify formatCode codeSystem to the configured code system
		// 3. Modify formatCode value

		List<Element> l = getImmediateElementChildren(newDoc, "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Classification");
		// A null list arises only from a null argument; an entry with no Classification children
		// gives an empty list.
		if (l!=null) {
			for (Element elt : l) {
				// Only the first Classification with this scheme is changed, because of the break
				// after it.
				if ("urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d".equals(elt.getAttribute("classificationScheme"))) {
					// 1. Modify formatCode name to the configured format code
					elt.getAttributeNode("nodeRepresentation").setNodeValue(ukfFormatCode);

					// 2. Modify formatCode codeSystem to the configured code system
					NodeList nl = elt.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Slot");
					// getElementsByTagNameNS searches all descendants, not just direct child
					// slots.
					for (int i=0; i<nl.getLength(); i++) {
						Element elt2 = (Element) nl.item(i);
						if ("codingScheme".equals(elt2.getAttribute("name"))) {
							NodeList nl2 = elt2.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "ValueList");
							if (nl2.getLength()>0) {
								NodeList nl3 = ((Element)nl2.item(0)).getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Value");
								if (nl3.getLength()>0) {
									nl3.item(0).setTextContent(ukfFormatCodeSchema);
									// Only the first Value of the first codingScheme slot is
									// replaced, and the loop stops there.
									break;
								}
							}
						}
					}

					// 3. Modify formatCode value
					nl = elt.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Name");
					if (nl.getLength()>0) {
						nl = ((Element)nl.item(0)).getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "LocalizedString");
						if (nl.getLength()>0) {
							((Element)nl.item(0)).getAttributeNode("value").setNodeValue(ukfFormatCodeValue);
						}
					}

					break;
				}
			}
		}

		l = getImmediateElementChildren(newDoc, "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Name");
		// Numbering is applied only when there is exactly one Name with exactly one
		// LocalizedString; otherwise the name stays unchanged.
		if (l!=null && l.size()==1) {
			NodeList list = l.get(0).getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "LocalizedString");
			if (list!=null && list.getLength()==1) {
				Element elt = (Element) list.item(0);
				if (elt.getAttribute("value")!=null) {
					// index is zero-based, so the first new document, named "Plan", becomes "Plan
					// - 1".
					elt.setAttribute("value", elt.getAttribute("value")+" - "+ (index+1));
				}
			}
		}
	}

	@Override
	protected void processDocument(Element originalDoc, List<String> documentUUIDs) {

		// A null list leaves the entry untouched. An empty list still creates the slot and
		// ValueList, but with no values.
		if (documentUUIDs==null) {
			// no association expected !
			return;
		}

		// Add a referenceIdList slot with a value for every linked document
		Element referenceIdListSlotElement = null;

		// Searches the original entry's own slots and reuses the first slot whose name matches
		// case-insensitively.
		List<Element> slots = getImmediateElementChildren(originalDoc, "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Slot");
		for (Element slot : slots) {
			if (referenceIdListSlotName.equalsIgnoreCase(slot.getAttribute("name"))) {
				referenceIdListSlotElement = slot;
				break;
			}
		}

		// A newly created slot is placed as the first child of the entry.
		if (referenceIdListSlotElement==null) {
			referenceIdListSlotElement = originalDoc.getOwnerDocument().createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Slot");
			referenceIdListSlotElement.setAttribute("name", referenceIdListSlotName);
			originalDoc.getOwnerDocument().adoptNode(referenceIdListSlotElement);
			originalDoc.insertBefore(referenceIdListSlotElement, originalDoc.getFirstChild());
		}

		Element valueListElement = null;

		// An existing ValueList is reused, so new values follow any already present. The same UUID
		// passed twice is added twice.
		NodeList valueListNodes = referenceIdListSlotElement.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "ValueList");
		if (valueListNodes!=null && valueListNodes.getLength()>0) {
			valueListElement = (Element) valueListNodes.item(0);
		} else {
			valueListElement = originalDoc.getOwnerDocument().createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "ValueList");
			originalDoc.getOwnerDocument().adoptNode(valueListElement);
			referenceIdListSlotElement.appendChild(valueListElement);
		}

		for (String uuid : documentUUIDs) {
			Element valueElement = originalDoc.getOwnerDocument().createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Value");
			originalDoc.getOwnerDocument().adoptNode(valueElement);
			valueListElement.appendChild(valueElement);
			// Each value is the UUID followed directly by the configured domain. With the default,
			// "abc" becomes "abc^^^&&ISO^urn:aok:gen:2018:bmp:ukf:XFRM^&&ISO".
			valueElement.setTextContent(uuid+referenceIdListDomain);
		}
	}

	@Override
	protected List<byte[]> createDocument(XdsTransactionInstance transaction, XdsDoc document, AttachmentPart attachment) throws SException {

		// Stays null if loading, metadata handling or the scan throws before an assignment.
		List<byte[]> ret = null;

		// The PDF is parsed here only for its properties and creation date; the scan below reads
		// the raw bytes again. A PDF that cannot be loaded lands in the same catch as a failed
		// extraction.
		try (final PDDocument pdDocument = PDDocument.load(attachment.getRawContentBytes())) {

			transaction.stl().addContent(STLLevel.INFO, new STLContentString(toString(pdDocument), "PDF Properties"));

			transaction.stl().info("Setting the creationDate provided in the PDF Document Properties, "+
					(overWriteOriginalDocumentMetaData ? "" : "DO NOT")+ " overwrite existing value.");

			XdsValueDate creationDateMD = XdsDoc.T_CreationTime.read(document, false);

			// The date is applied when the entry has no creationTime or when overwriting is
			// configured.
			if (creationDateMD==null || overWriteOriginalDocumentMetaData) {
				Calendar creationDate = null;
				if (pdDocument.getDocumentInformation()!=null ) {
					creationDate = pdDocument.getDocumentInformation().getCreationDate();
				}
				// Without a creation date in the document information, the existing metadata is
				// kept.
				if (creationDate!=null) {
					transaction.stl().info("Set creation date/time "+creationDate);
					// Removing before adding leaves a single creationTime slot instead of two.
					document.removeSlot(XdsDoc.T_CreationTime, transaction.stl());
					document.addSlot("creationTime", DateFormater.formatDate(creationDate));
				}
			}

			ret = extractor.scan(attachment.getRawContentBytes(), transaction.stl());

		} catch (Exception e) {
			// Both branches carry the same message and cause; they differ only in whether
			// processing stops.
			if (errorIfUKFExtractionFails) {
				throw new SException(SExceptionInfoXDS.UKFConversionError,
						"UKF DataMatrix could not be parsed!",
						transaction.actHandlerExecuted().buildCfgHierarchyInfo(),
						e
						);
			} else {
				transaction.addPartialException(new InternalExternalException(
						new SException(
								SExceptionInfoXDS.UKFConversionWarning,
								"UKF DataMatrix could not be parsed!",
								transaction.actHandlerExecuted().buildCfgHierarchyInfo(),
								e),
						SExceptionInfoXDS.UKFConversionWarning
						));
			}
		}

		// May be null on the warning path, so callers receive no payloads in that case.
		return ret;
	}

	/**
	 * Builds one line per property. Missing strings print as "null" through concatenation, and
	 * missing dates print as an empty value. A null document gives an empty string.
	 */
	private static String toString(PDDocument document) {
		StrBuilder sb = new StrBuilder();

		if (document!=null) {
		    sb.appendln("Page Count="+document.getNumberOfPages());
	        PDDocumentInformation info = document.getDocumentInformation();
	        if (info!=null) {
	            sb.appendln("Title=" + info.getTitle());
	            sb.appendln("Author=" + info.getAuthor());
	            sb.appendln("Subject=" + info.getSubject());
	            sb.appendln("Keywords=" + info.getKeywords());
	            sb.appendln("Creator=" + info.getCreator());
	            sb.appendln("Producer=" + info.getProducer());
	            sb.appendln("Creation Date=" + (info.getCreationDate()!=null ? info.getCreationDate().getTime() : ""));
	            sb.appendln("Modification Date=" + (info.getModificationDate()!=null ? info.getModificationDate().getTime() : ""));
	            sb.appendln("Trapped=" + info.getTrapped());
	        }
		}

		return sb.toString();
	}


	/**
	 * Collects direct element children only, matched by local name alone; the namespace must be
	 * non-null but is not compared. The result is null when any argument is null and an empty list
	 * when nothing matches.
	 */
	private static List<Element> getImmediateElementChildren(Element root, String namespace, String name) {
		List<Element> ret = null;
		if (root!=null && root.getChildNodes()!=null && namespace!=null && name!=null) {
			ret = new ArrayList<>();
			for (int i = 0; i < root.getChildNodes().getLength(); i++) {
				if (root.getChildNodes().item(i).getNodeType() == Node.ELEMENT_NODE) {
					Element elt = (Element) root.getChildNodes().item(i);
					if (name.equals(elt.getLocalName())) {
						ret.add(elt);
					}
				}
			}
		}
		return ret;
	}

}
