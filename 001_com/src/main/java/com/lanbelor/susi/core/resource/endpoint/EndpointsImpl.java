/*
 * Plain container resource for endpoint entries; it adds only a public constructor to
 * SusiResourceImpl.
 */
package com.lanbelor.susi.core.resource.endpoint;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

public class EndpointsImpl extends SusiResourceImpl {
	private static final long serialVersionUID = 1293834927005766195L;

	public EndpointsImpl() throws CodeSystemException {
		super();
		
	}
}
