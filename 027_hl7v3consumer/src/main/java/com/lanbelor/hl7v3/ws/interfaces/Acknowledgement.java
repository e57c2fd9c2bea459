package com.lanbelor.hl7v3.ws.interfaces;

import com.lanbelor.hl7v3.ws.common.CS;
import java.util.List;

/**
 * The acknowledgement of a response (MCCI_MT000200UV01 and MCCI_MT000300UV01 alike).
 */
public interface Acknowledgement
{
	CS getTypeCode();

	List<? extends AcknowledgementDetail> getAcknowledgementDetail();
}
