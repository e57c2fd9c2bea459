/*
 * Passes FeedCreator the record added interaction, trigger event and message class, so the shared
 * skeleton converts to PRPAIN201301UV02.
 */
package com.lanbelor.hl7v3.messages.creators;

import com.lanbelor.hl7v3.ws.common.PRPAIN201301UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Patient;

/**
 * Builds a patient record added message (ITI-44, PRPA_IN201301UV02).
 */
public class RecordAddedCreator extends FeedCreator<PRPAIN201301UV02, PRPAMT201301UV02Patient>
{
	public RecordAddedCreator()
	{
		super("PRPA_IN201301UV02", "PRPA_TE201301UV02", PRPAIN201301UV02.class);
	}
}
