package com.lanbelor.xds.util;

import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.xds.parser.obj.XdsRetrieveItem;

/**
 * One audit resource ("Document") per document of a retrieve request: document and repository
 * unique ID, home community.
 */
public class XdsRetrieveRqAuditResourceBuilder extends XdsBaseAuditResourceBuilder {
	private static final long serialVersionUID = 1L;

	@Override
	public void resolve(SusiTransactionInstance trans, Audit audit) throws SException {
		for (XdsRetrieveItem item : xdsTransaction(trans).retrieveRequestParser().items()) {
			addResource(audit, "Document", "documentUniqueId", item.docUid(), "repositoryUniqueId", item.repoUid(), "homeCommunityId", item.hcID());
		}
	}
}
