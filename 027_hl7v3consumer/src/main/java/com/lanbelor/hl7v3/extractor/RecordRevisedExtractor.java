/*
 * Gives the sender and receiver device and organization ids of any message by delegating each call
 * to MessageExtractor.
 */
package com.lanbelor.hl7v3.extractor;

import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.interfaces.Message;

/**
 * The routing ids of a record revised message (PRPA_IN201302UV02).
 */
public class RecordRevisedExtractor
{
	public static II extractSenderID(Message msg)
	{
		return MessageExtractor.extractSenderID(msg);
	}

	public static II extractSenderOrganizationID(Message msg)
	{
		return MessageExtractor.extractSenderOrganizationID(msg);
	}

	/**
	 * Only the first receiver is read, and a message with no receivers gives null.
	 */
	public static II extractReceiverID(Message msg)
	{
		return MessageExtractor.extractReceiverID(msg);
	}

	public static II extractReceiverOrganizationID(Message msg)
	{
		return MessageExtractor.extractReceiverOrganizationID(msg);
	}
}
