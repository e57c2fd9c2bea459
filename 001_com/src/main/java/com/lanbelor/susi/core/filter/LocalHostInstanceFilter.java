/*
 * Decides the match once, at configuration load, and replays it: afterInitCS reads the host name
 * and tests it against the pattern, and every later filter call returns that stored flag without
 * looking at the request data.
 */
package com.lanbelor.susi.core.filter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Element "LocalHostFilter": matches when the name of this host matches "regEx" (the host name is
 * read once, when the configuration is loaded).
 */
public class LocalHostInstanceFilter extends SusiBaseInstanceFilter {

	private static final long serialVersionUID = 1L;

	private String hostName = null;
	private boolean match = false;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		String regEx = getAttrValNotNull("regEx");
		try {
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			// A host name that cannot be read makes the configuration load fail instead of leaving
			// the filter unmatched.
			throw new CodeSystemException("unable to read the local host name for :" + buildCfgHierarchyInfo(), e);
		}
		// String.matches needs the whole name to fit, so regEx "node1" does not match host
		// "node1.lan".
		match = hostName.matches(regEx);
	}

	@Override
	public boolean filter(SusiTransactionData data, SusiFilterObject obj, STL l) throws CodeSystemException {
		if (l.shouldLog().debug()) {
			l.debug(buildCfgHierarchyInfo() + " - local host :" + hostName + ", match :" + match);
		}
		return match;
	}
}
