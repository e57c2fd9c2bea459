package com.lanbelor.audit;

import com.lanbelor.audit.client.configuration.cs.AuditRepositoryClientConfiguration;
import com.lanbelor.codesystem.exception.CodeSystemException;

/**
 * Start of the audit library: loads the audit client configuration (its audit repository),
 * failing when it is missing.
 */
public class AuditLib {

	public static void init() throws CodeSystemException {
		AuditRepositoryClientConfiguration.getInstance();
	}
}
