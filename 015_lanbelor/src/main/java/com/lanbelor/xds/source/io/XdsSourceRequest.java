/*
 * Sends one document to a repository as Provide and Register Document Set-b over MTOM. The given
 * submit metadata is copied into a new ProvideAndRegisterDocumentSetRequest, an xdsb:Document
 * element refers to the content by a content id, and the content travels as the only attachment. A
 * failure status in the registry response is raised as an SException.
 */
package com.lanbelor.xds.source.io;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.io.ByteArrayDataSource;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.parser.XdsStatusParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.util.XdsXml;

import jakarta.activation.DataHandler;
import jakarta.xml.soap.SOAPMessage;

/** An XDS document source: Provide and Register Document Set-b (ITI-41) of one document, MTOM, to a repository. */
public class XdsSourceRequest {

	public static final String ACTION = "urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b";

	public void request(Document metadata, SourceDocumentItem document, XdsB12Endpoint endpoint, STLSoap stl) throws Exception {
		// The request is a new document; the caller's metadata is left unchanged and only a deep
		// copy of its root is imported below.
		Document xml = metadata.getImplementation().createDocument(XdsXml.NS_XDSB, "xdsb:ProvideAndRegisterDocumentSetRequest", null);
		Element rq = xml.getDocumentElement();
		rq.appendChild(xml.importNode(metadata.getDocumentElement(), true));
		String id = document.getMetadata().getUUID();
		String mimeType = document.getMetadata().getXml().getAttribute("mimeType");
		// The content id keeps only the letters, digits, dots, underscores and hyphens of the
		// entry UUID, then adds "@susi"; e.g. "urn:uuid:1a-2b" becomes "urnuuid1a-2b@susi".
		String cid = id.replaceAll("[^A-Za-z0-9._-]", "") + "@susi";
		Element doc = (Element) rq.appendChild(xml.createElementNS(XdsXml.NS_XDSB, "xdsb:Document"));
		// The id ties this content to the document entry with the same UUID in the metadata.
		doc.setAttribute("id", id);
		((Element) doc.appendChild(xml.createElementNS(XdsDoc.XOP_NS, "xop:Include"))).setAttribute("href", "cid:" + cid);
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		// The whole content is read into memory, which gives its size for the log and the bytes
		// for the attachment.
		document.getDocumentStream().transferTo(content);
		stl.info("provide and register " + document.getMetadata() + " (" + mimeType + ", " + content.size() + " bytes) to " + endpoint.url());
		SOAPMessage rsp = new SusiSoapClient(endpoint.wse(), endpoint.securityHeaders(), stl)
				.processSoapMultipart(rq, ACTION, List.of(new SoapAttachment(new DataHandler(new ByteArrayDataSource(content.toByteArray(), mimeType)), mimeType, cid)))
				.soap();
		XdsStatusParser status = new XdsStatusParser(rsp.getSOAPBody(), stl);
		// A failed registry response becomes UnexpectedError, with the status text and the
		// endpoint URL.
		if (status.failed()) {
			throw new SException(SExceptionInfoXDS.UnexpectedError, "provide and register failed at " + endpoint.url() + " : " + status, endpoint.url());
		}
	}
}
