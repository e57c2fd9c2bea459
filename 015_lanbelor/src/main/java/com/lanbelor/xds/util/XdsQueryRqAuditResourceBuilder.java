/*
 * Adds one audit resource for a stored query request, holding its query ID and name.
 */
package com.lanbelor.xds.util;

import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.xds.parser.XdsQueryRqParser;

/**
 * The audit resource ("Query") of a stored query: its ID and name.
 */
public class XdsQueryRqAuditResourceBuilder extends XdsBaseAuditResourceBuilder {
	private static final long serialVersionUID = 1L;

	@Override
	public void resolve(SusiTransactionInstance trans, Audit audit) throws SException {
		XdsQueryRqParser parser = xdsTransaction(trans).queryRequestParser();
		// addResource leaves out a null ID or name, and names the resource by the configured type,
		// else "Query".
		addResource(audit, "Query", "storedQueryId", parser.getQueryRq().getStoredQueryID(), "storedQueryName",
				parser.getQueryRq().getStoredQueryName());
	}
}
