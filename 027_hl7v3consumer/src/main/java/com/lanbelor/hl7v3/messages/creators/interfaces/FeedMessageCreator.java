package com.lanbelor.hl7v3.messages.creators.interfaces;

import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.TEL;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.hl7v3.ws.interfaces.Patient;

/**
 * A patient identity feed message (ITI-44: M, with one registration event of a patient P) that is built in place: each
 * call changes the message that getMessage returns.
 */
public interface FeedMessageCreator<M extends Message, P extends Patient>
{
	void setSender(II deviceId, II organizationId);

	void addReceiver(II deviceId, II organizationId);

	M getMessage();

	void addControlActProcessReasonCode(CE code);

	/** the provider organization of the message's patient */
	void addProviderOrganization(II id, String name, TEL telecom);

	/** the custodian (assigned entity and its organization) of the registration event */
	void addCustodian(II id, String name);
}
