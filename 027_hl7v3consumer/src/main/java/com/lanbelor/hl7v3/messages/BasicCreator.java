package com.lanbelor.hl7v3.messages;

import com.lanbelor.hl7v3.ws.common.II;

/**
 * Small values shared by the message creators.
 */
public class BasicCreator
{
	/** an identifier that only says why it is missing (NA, UNK, ...) */
	public static II createNullID(String nullFlavor)
	{
		II ii = new II();
		ii.getNullFlavor().add(nullFlavor);
		return ii;
	}
}
