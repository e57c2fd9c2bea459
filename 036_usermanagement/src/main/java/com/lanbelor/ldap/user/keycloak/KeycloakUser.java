package com.lanbelor.ldap.user.keycloak;

import java.util.Arrays;

/**
 * A user of the Keycloak realm: its name and the telephone numbers stored with it.
 */
public class KeycloakUser {

	private final String username;
	private final String[] telephoneNumber;

	public KeycloakUser(String username, String[] telephoneNumber) {
		this.username = username;
		this.telephoneNumber = telephoneNumber;
	}

	public String[] getTelephoneNumber() {
		return telephoneNumber;
	}

	@Override
	public String toString() {
		return "KeycloakUser[username=" + username + ", telephoneNumber=" + Arrays.toString(telephoneNumber) + "]";
	}
}
