package com.lanbelor.xds.source.metadata;

import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.parser.util.XdsXml;
import com.lanbelor.xds.query.metadata.DocumentItem;

/**
 * The metadata of a metadata update (ITI-57): a new version of the document entry (new entry UUID, same logical id) and
 * the submission set's HasMember association naming the version it replaces.
 */
public class MetadataUpdateCreator {

	public Document createUpdatePreviousVersion(DocumentItem document, SubmissionSetMetadata submissionSet) throws Exception {
		Element list = MetadataCreator.registryObjectList(submissionSet);
		Element entry = (Element) list.getOwnerDocument().importNode(document.getXml(), true);
		Element version = XdsXml.child(entry, XdsXml.NS_RIM, "VersionInfo");
		String previous = version == null ? "1" : version.getAttribute("versionName");
		if (version != null) {
			entry.removeChild(version);
		}
		entry.removeAttribute("status");
		DocumentItem update = new DocumentItem(entry);
		update.setUUID("urn:uuid:" + UUID.randomUUID());
		list.insertBefore(entry, list.getFirstChild());
		MetadataCreator.association(list, "urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember", MetadataCreator.SUBMISSION_SET, update.getUUID(),
				"PreviousVersion", previous);
		return list.getOwnerDocument();
	}
}
