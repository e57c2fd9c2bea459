/*
 * Passes FeedCreator the record revised interaction, trigger event and message class, so the
 * shared skeleton is converted to PRPAIN201302UV02.
 */
package com.lanbelor.hl7v3.messages.creators;

import com.lanbelor.hl7v3.ws.common.PRPAIN201302UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02Patient;

/**
 * Builds a patient record revised message (ITI-44, PRPA_IN201302UV02).
 */
public class RecordRevisedCreator extends FeedCreator<PRPAIN201302UV02, PRPAMT201302UV02Patient>
{
	public RecordRevisedCreator()
	{
		super("PRPA_IN201302UV02", "PRPA_TE201302UV02", PRPAIN201302UV02.class);
	}
}
