package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

/**
 * A message that answers another one: it carries the acknowledgements of the request.
 */
public interface ResponseMessage extends Message
{
	List<? extends Acknowledgement> getAcknowledgement();
}
