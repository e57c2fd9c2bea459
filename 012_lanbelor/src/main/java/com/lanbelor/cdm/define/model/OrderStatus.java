package com.lanbelor.cdm.define.model;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDM;

public enum OrderStatus
{
	/** Order is in Status INCUBATION (Default) */
	INCUBATION(0),
	/** Order is in Status PUBLIC*/
	PUBLIC(1),
	/** Order is in Status ORDERED */
	ORDERED(2),
	/** Order is in Status FAILED */
	FAILED(3),
	/** Order is in Status DELETED */
	DELETED(4);
	
	private int value = -1;
	
	private OrderStatus(int value)
	{
		this.value = value;
	}

	public int value()
	{
		return this.value;
	}
	
	/**
	 * Inverse of value(): codes outside 0 to 4 throw rather than falling back to INCUBATION.
	 */
	public static OrderStatus valueOf(int value) throws SException
	{
		switch(value)
		{
		case 0:
			return INCUBATION;
		case 1:
			return PUBLIC;
		case 2:
			return ORDERED;
		case 3:
			return FAILED;
		case 4:
			return DELETED;
		default:
			throw SExceptionInfoCDM.UNKNOWN_ORDER_STATUS.exception(OrderStatus.class.getName()+".valueOf");
		}
	}

	/**
	 * Renders the numeric code, e.g. DELETED prints "4"; name() still gives the constant name.
	 */
	@Override
	public String toString()
	{
		return ""+this.value;
	}
}
