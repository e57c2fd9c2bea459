/*
 * Builds the two XML messages of an imaging retrieve: an empty RetrieveDocumentSetResponse as a
 * DOM document, and a RetrieveImagingDocumentSetRequest as a string. The single-instance overload
 * wraps its UID in a one-element list and delegates to the list overload. Both request overloads
 * therefore produce the same layout: one study, one series, one DocumentRequest per UID, then the
 * transfer syntax list.
 */
package com.lanbelor.xds.handler.xdsi.impl;

import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The RAD-69 messages of an image-by-image retrieve: the request for one instance and the empty
 * successful response.
 */
public class XdsIDiffer {

    private static final String XDSI = "urn:ihe:rad:xdsi-b:2009";
    private static final String XDSB = "urn:ihe:iti:xds-b:2007";

    /** RetrieveDocumentSetResponse with status Success and no document. */
    public static Document createResponseForEmptyResponse(DocumentBuilderFactory documentFactory)
            throws ParserConfigurationException {
        // The root element is created in the XDSB namespace with the xdsb prefix, and the
        // RegistryResponse is its only child.
        Document doc = documentFactory.newDocumentBuilder().getDOMImplementation()
            .createDocument(XDSB, "xdsb:RetrieveDocumentSetResponse", null);
        Element rsp = doc.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0", "rs:RegistryResponse");
        rsp.setAttribute("status", "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success");
        doc.getDocumentElement().appendChild(rsp);
        return doc;
    }

    /** RetrieveImagingDocumentSetRequest for one instance with the transfer syntaxes given. */
    public static String createRetrieveRequest(String styUID, String serUID, String repoUid, String hcID,
            String docUid, List<String> transferSyntaxUIDs) {
        // List.of rejects a null element, so docUid must not be null.
        return createRetrieveRequest(styUID, serUID, repoUid, hcID, List.of(docUid), transferSyntaxUIDs);
    }

    /** RetrieveImagingDocumentSetRequest for the instances of one series (e.g. those a cache misses). */
    public static String createRetrieveRequest(String styUID, String serUID, String repoUid, String hcID,
            List<String> docUids, List<String> transferSyntaxUIDs) {
        StringBuilder sb = new StringBuilder();
        // UIDs and ids are inserted verbatim into attribute values and text content.
        sb.append("<xdsi:RetrieveImagingDocumentSetRequest xmlns:xdsi=\"").append(XDSI)
            .append("\" xmlns:xdsb=\"").append(XDSB).append("\">")
            .append("<xdsi:StudyRequest studyInstanceUID=\"").append(styUID).append("\">")
            .append("<xdsi:SeriesRequest seriesInstanceUID=\"").append(serUID).append("\">");
        for (String docUid : docUids) {
            sb.append("<xdsb:DocumentRequest>");
            // A null home community id leaves HomeCommunityId out of every DocumentRequest; the
            // same repository id goes into all of them.
            if (hcID != null) {
                sb.append("<xdsb:HomeCommunityId>").append(hcID).append("</xdsb:HomeCommunityId>");
            }
            sb.append("<xdsb:RepositoryUniqueId>").append(repoUid).append("</xdsb:RepositoryUniqueId>")
                .append("<xdsb:DocumentUniqueId>").append(docUid).append("</xdsb:DocumentUniqueId></xdsb:DocumentRequest>");
        }
        // An empty transfer syntax list still yields an empty TransferSyntaxUIDList element.
        // Example: two document UIDs and one syntax give two DocumentRequest elements and one
        // TransferSyntaxUID.
        sb.append("</xdsi:SeriesRequest></xdsi:StudyRequest><xdsi:TransferSyntaxUIDList>");
        for (String ts : transferSyntaxUIDs) {
            sb.append("<xdsi:TransferSyntaxUID>").append(ts).append("</xdsi:TransferSyntaxUID>");
        }
        return sb.append("</xdsi:TransferSyntaxUIDList></xdsi:RetrieveImagingDocumentSetRequest>").toString();
    }
}
