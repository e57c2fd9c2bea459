package com.lanbelor.config.interfaces;

import java.util.List;

/**
 * The configured communities, found by community ID or by any of their indexed IDs (domains,
 * repository unique IDs, properties).
 */
public interface Communities {

	List<Community> list();

	/** The community for the ID, or null. */
	Community community(String id);

	/** The community for the ID; throws when there is none. */
	Community communityNN(String id) throws Exception;

	/** The local community, or null. */
	Community localCommunity();

	/** The local community; throws when none is configured. */
	Community localCommunityNN() throws Exception;
}
