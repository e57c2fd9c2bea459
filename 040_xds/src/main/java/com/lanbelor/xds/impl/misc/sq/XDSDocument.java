package com.lanbelor.xds.impl.misc.sq;

import java.util.HashMap;

/**
 * The result of a stored query: the response (AdhocQueryResponse bytes, or a DOM Document), the counts of the objects
 * found and, for an ObjectRef result, the ids found with their status (or patient id).
 */
public class XDSDocument {
	private final Object result;
	public final int numDocs;
	public final int numAssocs;
	public final int numRegistryPackages;
	public HashMap<String, String> allIdsH;

	public XDSDocument(Object result, int numDocs, int numAssocs, int numRegistryPackages, HashMap<String, String> allIdsH) {
		this.result = result;
		this.numDocs = numDocs;
		this.numAssocs = numAssocs;
		this.numRegistryPackages = numRegistryPackages;
		this.allIdsH = allIdsH;
	}

	public XDSDocument(Object result, int numDocs, int numAssocs, int numRegistryPackages) {
		this(result, numDocs, numAssocs, numRegistryPackages, null);
	}

	/** byte[] or org.w3c.dom.Document */
	public Object get() {
		return result;
	}
}
