package com.lanbelor.security.configuration;

/**
 * Holds the security configuration of the program: the {@link GenericSecurityConfiguration}
 * element of the configuration read last, else an empty one (no trust store, no identity
 * management, no time drift).
 */
public final class SecurityConfiguration {

	private static final SecurityConfiguration instance = new SecurityConfiguration();

	private volatile GenericSecurityConfiguration configuration = new GenericSecurityConfiguration();

	private SecurityConfiguration() {
	}

	public static SecurityConfiguration getInstance() {
		return instance;
	}

	public GenericSecurityConfiguration getConfiguration() {
		return configuration;
	}

	void setConfiguration(GenericSecurityConfiguration configuration) {
		this.configuration = configuration;
	}
}
