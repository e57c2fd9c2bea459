/*
 * For each submitted document that is not already the source of an RPLC association, asks the
 * local registry for approved documents with the same patient ID and class code. When one is
 * found, an RPLC association is added to the request so the new document replaces it. The SOAP
 * request is saved and its parser renewed once, after all documents are handled, and only when
 * something was added.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.contents.STLXmlElemContent;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.CodeSchema;
import com.lanbelor.xds.query.stored.parameter.DocumentEntryPatientId;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.util.List;
import java.util.UUID;

import org.w3c.dom.Element;

public class XdsRPLCExistingDoc extends XdsSubmitRqHandler {

	@Override
	protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException {
		STL stl = trans.stl();
		stl.debug("XdsRPLCExistingDoc start to check if document exists");
		XdsDocs docs = trans.submitRequestParser().getDocs();
		boolean modified = false;
		K: for (XdsDoc doc : docs) {

			// A document that is already the source of an RPLC association in the request is
			// skipped, and no registry query is made for it.
			List<XdsAssoc> replcs = trans.submitRequestParser()
					.getAssocWithType("RPLC", doc.getId().value(), null);
			if (replcs.size() > 0) {
				stl.debug(
						"found RPLC assoc with source '" + (doc.getId().value())
								+ "' - ignore this doucment because of existing RPLC assoc");
				continue K;
			}

			// find the doc and replace the existing doc
			if (handler().getAttrValBool("uniqueClassCode", true)) {
				XdsValueClassification classC = XdsDoc.T_ClassCode.read(doc, true);
				String patID = XdsDoc.T_PatId.read(doc, true).value();

				// The query goes to the local-community registry endpoint, using the transaction's
				// assertion elements for that endpoint.
				WSE regWse = xdsRegistryWSELocalCommunityNN();
				XdsB12Endpoint endpoint = new XdsB12Endpoint(regWse, trans.assertionElements4WSE(regWse));
				XdsQualifiedQuery query = new XdsQualifiedQuery(endpoint, trans.stl());
				XdsAuditParameter ap = new XdsAuditParameter("XdsRPLCExistingDoc-Device", "XdsRPLCExistingDoc-UserId",
						"XdsRPLCExistingDoc-UserName", patID);
				stl.debug("query for existing approved document with patID '" + patID + "' and classCode :"
						+ classC.toString());
				// Only the patient ID, the class code (its node representation with the first
				// coding scheme, combined with "or") and the Approved status are set; every other
				// query parameter is null.
				SOAPMessage soap = query.getDocumentsForPatientUnparsed(ap, new DocumentEntryPatientId(patID),
						new CodeQueryParameter(new CodeSchema[] {
								new CodeSchema(classC.getNodeRepresentation(), classC.getSchemas().get(0)) }, "or"),
						null, null, null, null, null, null, null, null, null, null,
						new String[] { "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved" }, null, null, null);
				XdsQueryRspParser p = trans.newQueryRspParser(trans.data().soapBody(soap));
				// The registry response is checked before its documents are read.
				p.checkQueryRsp(stl, handler().buildCfgHierarchyInfo());
				XdsDocs existingDocs = p.getDocs();
				if (existingDocs.size() > 1) {
					stl.warn("found multiple docs for class code - only replace one");
				}
				// Only the first returned document is replaced; when several match, a warning is
				// logged first.
				if (existingDocs.size() > 0) {
					XdsDoc docToRplc = existingDocs.get(0);
					stl.info("replace existing document :" + docToRplc.getId().value());
					Element submSet = doc.getXmlRef();
					Element subSetParent = (Element) submSet.getParentNode();
					// The association is created in the same DOM as the submitted document's
					// element and appended to that element's parent, with a random UUID as its id.
					Element assoc = subSetParent.getOwnerDocument()
							.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Association");
					assoc.setAttribute("id", "urn:uuid:" + UUID.randomUUID().toString());
					assoc.setAttribute("associationType", "urn:ihe:iti:2007:AssociationType:RPLC");
					// The new document is the source and the registry document the target, so the
					// source replaces the target.
					assoc.setAttribute("sourceObject", doc.getId().value());
					assoc.setAttribute("targetObject", docToRplc.getId().value());
					stl.debug("add RPLC assoc - sourceObject :" + doc.getId().value()
							+ " replaces targetObject :" + docToRplc.getId().value());
					stl.trace(new STLXmlElemContent(assoc, "RPLC_assoc"));
					subSetParent.appendChild(assoc);
					modified = true;
				} else {
					stl.debug("no document to replace found");
				}
			} else {
				throw new SException(SExceptionInfo.UnexpectedError, "uniqueClassCode is not TRUE");
			}
		}
		// saveChanges runs once, after all documents have been handled, and only when an
		// association was added. This lets the SOAP request carry the DOM edits, and the renewed
		// parser shows them to the handlers after this one.
		if (modified) {
			stl.debug("request modified - call saveChanges on soapRqMessage");
			try {
				trans.data().soapRqMessage().saveChanges();
				trans.renewSubmitRqParser();
				stl.trace("saveChanges on soapRqMessage done");
			} catch (SOAPException e) {
				// A failing saveChanges is rethrown as an SException that carries the handler's
				// configuration path.
				throw new SException(SExceptionInfoSoap.UnexpectedError, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
			}
		}
		return HandlerTerminationCondition.CONTINUE;
	}

}
