/*
 * Checks a CDM order before it is used. validate() requires a non-blank bpkgh, a type code that
 * maps to an OrderType, and a timestamp, then applies a docid rule chosen by type. Each failure
 * throws an SException tagged with this class's simple name.
 */
package com.lanbelor.cdm;

import com.lanbelor.cdm.define.model.OrderType;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDM;
import com.melvitro.dto.cdm.CDMOrderDto;

import java.util.Date;

public class OrderValidator
{
	private CDMOrderDto order = null;
	
	public OrderValidator(CDMOrderDto order)
	{
		this.order = order;
	}
	
	public void validate() throws SException
	{
		String bpkgh = order.getBpkgh();
		if(bpkgh == null || bpkgh.trim().length() == 0)
		{
			throw SExceptionInfoCDM.NO_BPKGH_IN_ORDER.exception(this.getClass().getSimpleName());
		}
		
		OrderType type = OrderType.ofOrder(this.order);
		if(type == null)
		{
			throw SExceptionInfoCDM.NO_TYPE_IN_ORDER.exception(this.getClass().getSimpleName());
		}
		
		Date timestamp = order.getTimestamp();
		if(timestamp == null)
		{
			throw SExceptionInfoCDM.NO_TS_IN_ORDER.exception(this.getClass().getSimpleName());
		}
		
		String docid = order.getDocid();
		// Document, repair and delete types need a non-blank docid, and the three opt-out types
		// must have none; this switch lists all nine OrderType constants.
		switch(type)
		{
		case Document:
		case Repair:
		case GDADelete:
		case RTMDelete:
		case NOEBISOrderedDelete:
		case NOEBISDocumentUUIDDelete:
			if(docid == null || docid.trim().length() == 0)
			{
				throw SExceptionInfoCDM.MISSING_DOCID.exception(this.getClass().getSimpleName());
			}
			break;
		case OptOut:
		case OptOutEBef:
		case OptOutEMed:
			// Only null passes, so an empty or blank docid still counts as present.
			if(docid != null)
			{
				throw SExceptionInfoCDM.NO_DOCID_MAY_BE_PRESENT.exception(this.getClass().getSimpleName());
			}
			break;
		}
	}
}
