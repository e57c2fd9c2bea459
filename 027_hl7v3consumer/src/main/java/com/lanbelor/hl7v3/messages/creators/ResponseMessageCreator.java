package com.lanbelor.hl7v3.messages.creators;

import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.extractor.FindCandidatesExtractor;
import com.lanbelor.hl7v3.extractor.MessageExtractor;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.interfaces.Message;

/**
 * The error response (acknowledgement AE with the error text) to a request: a find candidates query
 * (PRPA_IN201305UV02, also XCPD) is answered by a PRPA_IN201306UV02 with query response code AE and the query echoed.
 */
public class ResponseMessageCreator
{
	public static Message createResponseMessage(Message request, String errorText)
	{
		if(!(request instanceof PRPAIN201305UV02 rq))
			throw new IllegalArgumentException("no response message for " + (request == null ? null : request.getClass().getSimpleName()));
		FindCandidatesResponseCreator creator = new FindCandidatesResponseCreator();
		creator.setSender(MessageExtractor.extractReceiverID(rq), MessageExtractor.extractReceiverOrganizationID(rq));
		creator.addReceiver(MessageExtractor.extractSenderID(rq), MessageExtractor.extractSenderOrganizationID(rq));
		creator.addERRORAcknowledgement(rq.getId(), errorText);
		creator.setqueryByParameter(FindCandidatesExtractor.extractQueryByParameter(rq));
		creator.setQueryAck(CodeCreator.createCode("AE", CS.class), FindCandidatesExtractor.extractQueryByParameter(rq).getQueryId(), 0, 0, 0);
		return creator.getMessage();
	}

	public static Message createResponseMessage(Message request, Throwable error)
	{
		return createResponseMessage(request, error == null ? null : error.toString());
	}
}
