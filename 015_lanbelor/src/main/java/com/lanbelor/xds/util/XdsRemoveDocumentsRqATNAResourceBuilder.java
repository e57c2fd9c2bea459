/*
 * Turns a parsed remove-documents request into audit entries. For each item the parser returns, it
 * appends to the audit one resource of the configured type (default "Document"). It also appends
 * one participant object identification holding the document uid, a fixed "Report Number" ID type
 * code from the RFC-3881 code system, and the Base64-encoded repository uid. Debug logging reports
 * the item count before the loop and the added count after it.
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
import com.lanbelor.audit.client.AuditResource;
import com.lanbelor.audit.client.AuditResourceImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.xds.parser.XdsRemoveDocumentsRqParser;
import com.lanbelor.xds.parser.obj.XdsRemoveDocItem;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.io.Serial;
import java.util.Base64;
import java.util.List;

public class XdsRemoveDocumentsRqATNAResourceBuilder extends XdsBaseAuditResourceBuilder {
	@Serial
	private static final long serialVersionUID = 1L;

	@Override
	public void resolve(SusiTransactionInstance trans, Audit audit) throws SException {
		XdsTransactionInstance xdsTrans = xdsTransaction(trans);
		XdsRemoveDocumentsRqParser parser = xdsTrans.removeDocRequestParser();

		// A configured type overrides the "Document" fallback, and the same type string is shared
		// by every resource created below.
		String type = type() != null ? type() : "Document";
		List<XdsRemoveDocItem> items = parser.objToRemove();

		if (trans.stl().shouldLog().debug()) {
			trans.stl()
					.debug(buildCfgHierarchyInfo() + " having '" + items.size() + "' XdsRemoveDocumentItems to handle");
		}
		// Counts only the resources appended in this call; with an empty item list the loop is
		// skipped and the closing debug line reports 0.
		int resourcesAdded = 0;
		for (XdsRemoveDocItem item : items) {
			// The resource and the identification are added in step for each item, so two items
			// yield two resources and two identifications.
			AuditResource resource = new AuditResourceImpl(type);
			audit.resources().add(resource);
			resourcesAdded++;

			AuditParticipantObjectIdentification doc = new AuditParticipantObjectIdentificationImpl();
			doc.setParticipantObjectTypeCode(AuditParticipantObjectTypeCode.SYSTEMOBJECT);
			doc.setParticipantObjectTypeCodeRole(AuditParticipantObjectTypeCodeRole.REPORT);
			doc.setParticipantObjectID(item.docUid());
			doc.setParticipantObjectIDTypeCode(new AuditCodeValueImpl(
					"9",
					"Report Number",
					null,
					new AuditCodeSystemImpl(null, "RFC-3881")));

			// The repository uid is stored as Base64 of its bytes in the platform default charset,
			// so "1.2.3" becomes "MS4yLjM=".
			doc.addParticipantObjectDetail(
					new AuditParticipantObjectDetailImpl("urn:ihe:iti:xds:2007:repositoryUniqueId",
							Base64.getEncoder().encodeToString(item.repoUid().getBytes())));
			audit.addParticipantObjectIdentification(doc);

		}
		if (trans.stl().shouldLog().debug()) {
			trans.stl()
					.debug(buildCfgHierarchyInfo() + " added '" + resourcesAdded
							+ "' AuditParticipantObjectIdentifications (Documents)");
		}
	}
}
