/*
 * For each document of a retrieve request, adds an empty audit resource and an RFC 3881
 * participant object. The object is identified by the document unique ID, and carries the
 * repository unique ID and, if present, the home community ID as Base64 details.
 */
package com.lanbelor.xds.util;

import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.atna.client.objects.AuditCodeSystemImpl;
import com.lanbelor.atna.client.objects.AuditCodeValueImpl;
import com.lanbelor.atna.client.objects.AuditParticipantObjectDetailImpl;
import com.lanbelor.atna.client.objects.AuditParticipantObjectIdentificationImpl;
import com.lanbelor.audit.client.AuditParticipantObjectIdentification;
import com.lanbelor.audit.client.AuditParticipantObjectTypeCode;
import com.lanbelor.audit.client.AuditParticipantObjectTypeCodeRole;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.xds.parser.obj.XdsRetrieveItem;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * One audit resource and one RFC 3881 participant object (document unique ID, "Report Number",
 * with the repository and home community as Base64 details) per document of a retrieve request.
 */
public class XdsRetrieveRqATNAResourceBuilder extends XdsBaseAuditResourceBuilder {
	private static final long serialVersionUID = 1L;

	@Override
	public void resolve(SusiTransactionInstance trans, Audit audit) throws SException {
		for (XdsRetrieveItem item : xdsTransaction(trans).retrieveRequestParser().items()) {
			// No name and value pairs are passed, so the resource has no items and only records
			// the document under the configured type, else "Document".
			addResource(audit, "Document");
			AuditParticipantObjectIdentification doc = new AuditParticipantObjectIdentificationImpl();
			// The object is marked as a system object in the report role, with the document unique
			// ID as its ID.
			doc.setParticipantObjectTypeCode(AuditParticipantObjectTypeCode.SYSTEMOBJECT);
			doc.setParticipantObjectTypeCodeRole(AuditParticipantObjectTypeCodeRole.REPORT);
			doc.setParticipantObjectID(item.docUid());
			doc.setParticipantObjectIDTypeCode(new AuditCodeValueImpl("9", "Report Number", null, new AuditCodeSystemImpl(null, "RFC-3881")));
			// The repository detail is always added; the home community detail below only when the
			// item has one.
			doc.addParticipantObjectDetail(new AuditParticipantObjectDetailImpl("Repository Unique Id", b64(item.repoUid())));
			if (item.hcID() != null) {
				doc.addParticipantObjectDetail(new AuditParticipantObjectDetailImpl("ihe:homeCommunityID", b64(item.hcID())));
			}
			audit.addParticipantObjectIdentification(doc);
		}
	}

	/**
	 * The text is encoded as UTF-8 bytes before Base64, so "abc" becomes "YWJj".
	 */
	private static String b64(String s) {
		return Base64.getEncoder().encodeToString(String.valueOf(s).getBytes(StandardCharsets.UTF_8));
	}
}
