package com.lanbelor.config.interfaces;

import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.config.interfaces.xds.XdsISourceResource;
import com.lanbelor.config.interfaces.xds.XdsRepositoryResource;

import java.util.List;
import java.util.Map;

/**
 * One community: its ID, domains, repositories, imaging sources, properties, applications and the
 * endpoints of its registry and gateways (null where not configured).
 */
public interface Community {

	String communityID();

	String display();

	Domains domains();

	List<XdsRepositoryResource> repositories();

	XdsRepositoryResource repository(String repUniqueID);

	List<XdsISourceResource> xdsisources();

	XdsISourceResource xdsisource(String uniqueID);

	Map<String, Object> properties();

	Object property(String key);

	/** Value of the property: the value of a configured item, or the string itself. */
	String propertyValue(String key);

	boolean hasApplication(String application) throws Exception;

	WSE xdsRegistryWSE();

	WSE xcaRspWSE();

	WSE xcaRspQueryWSE();

	WSE xcaRspRetrieveWSE();

	WSE xcaRspBridgeWSE();

	WSE xcpdRspWSE();
}
