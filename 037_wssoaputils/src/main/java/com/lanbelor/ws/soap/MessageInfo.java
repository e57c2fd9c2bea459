package com.lanbelor.ws.soap;

/**
 * Who sent a received SOAP message and what it was (caller, WS-Addressing values, user), for the
 * audit of a transaction.
 */
public class MessageInfo {

	public final String remoteAddr;
	public final String remoteHost;
	public final String replyTo;
	public final String action;
	public final String to;
	public final String messageID;
	public final String user;

	public MessageInfo(String remoteAddr, String remoteHost, String replyTo, String action, String to, String messageID, String user) {
		this.remoteAddr = remoteAddr;
		this.remoteHost = remoteHost;
		this.replyTo = replyTo;
		this.action = action;
		this.to = to;
		this.messageID = messageID;
		this.user = user;
	}
}
