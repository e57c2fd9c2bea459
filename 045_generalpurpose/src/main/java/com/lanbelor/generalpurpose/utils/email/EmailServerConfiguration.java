package com.lanbelor.generalpurpose.utils.email;

/**
 * SMTP server of EmailSender: host, port and the optional login (no login when user is empty).
 */
public class EmailServerConfiguration {

	final String host;
	final int port;
	final String user;
	final String password;

	public EmailServerConfiguration(String host, int port, String user, String password) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
	}
}
