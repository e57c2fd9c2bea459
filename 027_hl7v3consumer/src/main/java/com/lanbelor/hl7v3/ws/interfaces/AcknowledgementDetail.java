package com.lanbelor.hl7v3.ws.interfaces;

import com.lanbelor.hl7v3.ws.common.AcknowledgementDetailType;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.ED;

/**
 * One detail (code and text) of an acknowledgement.
 */
public interface AcknowledgementDetail
{
	CE getCode();

	ED getText();

	AcknowledgementDetailType getTypeCode();
}
