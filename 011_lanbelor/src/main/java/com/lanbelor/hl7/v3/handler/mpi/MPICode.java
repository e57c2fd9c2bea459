package com.lanbelor.hl7.v3.handler.mpi;

import com.lanbelor.fq.review.client.CodeHolder;
import com.lanbelor.hl7v3.extractor.MessageExtractor;
import com.lanbelor.hl7v3.ws.interfaces.AcknowledgementDetail;

/**
 * An acknowledgement detail of the MPI answer as a review code: the detail's code, code system and text.
 */
public class MPICode implements CodeHolder
{
	private final String code;
	private final String codeSystem;
	private final String text;

	public MPICode(AcknowledgementDetail detail)
	{
		this.code = detail.getCode() != null ? detail.getCode().getCode() : null;
		this.codeSystem = detail.getCode() != null ? detail.getCode().getCodeSystem() : null;
		this.text = detail.getText() != null ? MessageExtractor.text(detail.getText()) : null;
	}

	@Override
	public String getCode()
	{
		return code;
	}

	@Override
	public String getCodeSystem()
	{
		return codeSystem;
	}

	@Override
	public String getText()
	{
		return text;
	}
}
