package com.lanbelor.susi.core.resource.domain;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.translog.log.msg.STL;

/**
 * Checks whether a domain ID is one of the configured domains; context and name tell in log lines
 * and errors where the domain list is used and what it is called.
 */
public class CheckDomain {

	private final Domains domains;
	private final String context;
	private final String name;

	public CheckDomain(Domains domains, String context, String name) {
		this.domains = domains;
		this.context = context;
		this.name = name;
	}

	/**
	 * @throws SException when no domain list is configured or it cannot be read
	 */
	public boolean checkDomain(String domainId, STL stl) throws SException {
		if (domains == null) {
			throw new SException(SExceptionInfo.UnableToAccessConfigEntry, "NO domains '" + name + "' configured", context);
		}
		try {
			boolean found = domainId != null && domains.domainExists(domainId);
			if (stl.shouldLog().debug()) {
				stl.debug(context + " - domain '" + domainId + "' " + (found ? "is" : "is NOT") + " in '" + name + "'");
			}
			return found;
		} catch (CodeSystemException e) {
			throw new SException(SExceptionInfo.UnableToAccessConfigEntry, name + "/" + domainId, context, e);
		}
	}
}
