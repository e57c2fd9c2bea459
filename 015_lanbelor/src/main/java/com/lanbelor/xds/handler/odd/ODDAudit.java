package com.lanbelor.xds.handler.odd;

import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * Element "ODDAudit": the values that the audits of on-demand documents name: attributes {@code homeCommunityID},
 * {@code repositoryUniqueID}, {@code languageCode}.
 */
public class ODDAudit extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

	public String getHomeCommunityID() {
		return getAttrVal("homeCommunityID");
	}

	public String getRepositoryUniqueID() {
		return getAttrVal("repositoryUniqueID");
	}

	public String getLanguageCode() {
		return getAttrVal("languageCode");
	}
}
