package com.lanbelor.hl7v3.clients.response;

import com.lanbelor.hl7v3.extractor.AcknowledgementExtractor;
import com.lanbelor.hl7v3.ws.interfaces.ResponseMessage;
import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a client call: the response and whether it acknowledged success, or the throwable that stopped the call.
 */
public class V3Response
{
	private final ResponseMessage response;
	private final Throwable throwable;

	public V3Response(ResponseMessage response, Throwable throwable)
	{
		this.response = response;
		this.throwable = throwable;
	}

	public ResponseMessage getResponse()
	{
		return response;
	}

	public Throwable getThrowable()
	{
		return throwable;
	}

	public boolean isSuccess()
	{
		return throwable == null && AcknowledgementExtractor.isSuccess(response);
	}

	/** the details of the acknowledgements, as {@link AcknowledgementDetail}s */
	public List<?> getAcknowledgementDetails()
	{
		List<AcknowledgementDetail> ret = new ArrayList<>();
		AcknowledgementExtractor.extractAcknowledgementDetails(response, null, null).forEach(d -> ret.add(new AcknowledgementDetail(d)));
		return ret;
	}
}
