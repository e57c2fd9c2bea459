package com.lanbelor.hyperledger.client;

/**
 * The agent of a provenance record: its type (role), id, name and the name id of its identity provider.
 */
public class AgentInfo {

	private final String atype;
	private final String id;
	private final String name;
	private final String idpNameId;

	public AgentInfo(String atype, String id, String name, String idpNameId) {
		this.atype = atype;
		this.id = id;
		this.name = name;
		this.idpNameId = idpNameId;
	}

	public String getAtype() {
		return atype;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIdpNameId() {
		return idpNameId;
	}
}
