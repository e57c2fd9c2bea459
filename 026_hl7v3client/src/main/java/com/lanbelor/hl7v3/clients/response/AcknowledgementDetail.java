package com.lanbelor.hl7v3.clients.response;

import com.lanbelor.hl7v3.ws.common.CE;

/**
 * One acknowledgement detail of a client response: its code (e.g. 204, unknown key identifier) and text.
 */
public class AcknowledgementDetail
{
	private final com.lanbelor.hl7v3.ws.interfaces.AcknowledgementDetail detail;

	public AcknowledgementDetail(com.lanbelor.hl7v3.ws.interfaces.AcknowledgementDetail detail)
	{
		this.detail = detail;
	}

	public CE getDetailCode()
	{
		return detail.getCode();
	}

	public String getDetailText()
	{
		return detail.getText() == null ? null : com.lanbelor.hl7v3.extractor.MessageExtractor.text(detail.getText());
	}
}
