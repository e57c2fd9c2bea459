package com.lanbelor.xds.parser;

import com.lanbelor.xds.parser.obj.XdsAdhocQuery;

/** The stored query of an AdhocQueryRequest with its response option. */
public class XdsQueryRq {

	private final XdsAdhocQuery query;
	private final String storedQueryName;
	private final String returnType;
	private final String returnComposedObjects;

	XdsQueryRq(XdsAdhocQuery query, String storedQueryName, String returnType, String returnComposedObjects) {
		this.query = query;
		this.storedQueryName = storedQueryName;
		this.returnType = returnType;
		this.returnComposedObjects = returnComposedObjects;
	}

	public String getStoredQueryID() {
		return query.storedQueryID();
	}

	/** The name of the stored query (e.g. FindDocuments). */
	public String getStoredQueryName() {
		return storedQueryName;
	}

	/** LeafClass or ObjectRef. */
	public String getReturnType() {
		return returnType;
	}

	public String getReturnComposedObjects() {
		return returnComposedObjects;
	}

	/** The rim:AdhocQuery with the parameters. */
	public XdsAdhocQuery getQuery() {
		return query;
	}
}
