package com.lanbelor.xds.util;

import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.xds.parser.obj.XdsDoc;

/**
 * One audit resource ("Document") per document of a submit request or query response: its
 * unique ID, patient ID, repository and home community.
 */
public class XdsDocumentsAuditResourceBuilder extends XdsBaseAuditResourceBuilder {
	private static final long serialVersionUID = 1L;

	@Override
	public void resolve(SusiTransactionInstance trans, Audit audit) throws SException {
		for (XdsDoc doc : xdsTransaction(trans).queryRspOrSubmitRqParser().getDocs()) {
			addResource(audit, "Document", "uniqueId", value(XdsDoc.T_UniqueID, doc), "patientId", value(XdsDoc.T_PatId, doc),
					"repositoryUniqueId", value(XdsDoc.T_RepositoryUniqueId, doc), "homeCommunityId", value(XdsDoc.T_Home, doc));
		}
	}
}
