package com.lanbelor.susi.core.filter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Element "LocalBindFilter": matches when one of the addresses this host can bind to (the
 * addresses of its network interfaces) matches "regEx"; they are read once, when the
 * configuration is loaded.
 */
public class LocalBindAddressInstanceFilter extends SusiBaseInstanceFilter {

	private static final long serialVersionUID = 1L;

	private String matchedAddress = null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		String regEx = getAttrValNotNull("regEx");
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (matchedAddress == null && a.getHostAddress().matches(regEx)) {
						matchedAddress = a.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			throw new CodeSystemException("unable to read the local addresses for :" + buildCfgHierarchyInfo(), e);
		}
	}

	@Override
	public boolean filter(SusiTransactionData data, SusiFilterObject obj, STL l) throws CodeSystemException {
		if (l.shouldLog().debug()) {
			l.debug(buildCfgHierarchyInfo() + " - matching local address :" + matchedAddress);
		}
		return matchedAddress != null;
	}
}
