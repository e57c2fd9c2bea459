package com.lanbelor.xds.util;

import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.xds.parser.obj.XdsSubSet;

/**
 * One audit resource ("SubmissionSet") per submission set of a submit request or query response:
 * its unique ID, patient ID and source ID.
 */
public class XdsSubmissionAuditResourceBuilder extends XdsBaseAuditResourceBuilder {
	private static final long serialVersionUID = 1L;

	@Override
	public void resolve(SusiTransactionInstance trans, Audit audit) throws SException {
		for (XdsSubSet subSet : xdsTransaction(trans).queryRspOrSubmitRqParser().getSubSets()) {
			addResource(audit, "SubmissionSet", "uniqueId", value(XdsSubSet.T_UniqueID, subSet), "patientId", value(XdsSubSet.T_PatId, subSet),
					"sourceId", value(XdsSubSet.T_SourceID, subSet));
		}
	}
}
