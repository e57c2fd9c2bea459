package com.lanbelor.hyperledger.client;

/**
 * Where a document of a provenance record lies: its unique id and the id, name and locality of the location.
 */
public class DoccumentLocationInfo {

	private final String documentUniqueId;
	private final String id;
	private final String name;
	private final String locality;

	public DoccumentLocationInfo(String documentUniqueId, String id, String name, String locality) {
		this.documentUniqueId = documentUniqueId;
		this.id = id;
		this.name = name;
		this.locality = locality;
	}

	public String getDocumentUniqueId() {
		return documentUniqueId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLocality() {
		return locality;
	}
}
