package com.lanbelor.xds.metadata;

import java.util.List;

/** An author of a submission: institutions (XON), person (XCN) and roles. */
public class AuthorMetadata {

	private final List<String> institutions;
	private final String person;
	private final List<String> roles;

	public AuthorMetadata(List<String> institutions, String person, List<String> roles) {
		this.institutions = institutions;
		this.person = person;
		this.roles = roles;
	}

	public List<String> getInstitutions() {
		return institutions;
	}

	/** the institutions (XON), as a document entry's author names them */
	public List<String> getAuthorInstitution() {
		return institutions;
	}

	public String getPerson() {
		return person;
	}

	public List<String> getRoles() {
		return roles;
	}
}
