package com.lanbelor.susi.core.resource.cluster;

import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * Element "SusiClusterResource": groups the configuration shared by the nodes of a SUSI cluster
 * (e.g. their endpoints); it adds no behaviour of its own.
 */
public class SusiClusterResource extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;
}
