package com.lanbelor.config.interfaces.xds;

import com.lanbelor.config.interfaces.WSE;

/**
 * An XDS document repository of a community and its endpoints.
 */
public interface XdsRepositoryResource {

	String uniqueID();

	WSE getRetrieveDocumentEndpoint();

	WSE getSubmitDocumentEndpoint();
}
