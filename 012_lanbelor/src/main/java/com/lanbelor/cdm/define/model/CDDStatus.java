package com.lanbelor.cdm.define.model;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDM;

public enum CDDStatus
{
	/** Order is in Status UNKNOWN (Default) */
	UNKNOWN(-1),
	/** Order is in Status SUCCESS */
	SUCCESS(0),
	/** Order is in Status FAILED */
	FAILED(1);
	
	private int value = Integer.MIN_VALUE;
	
	private CDDStatus(int value)
	{
		this.value = value;
	}

	public int value()
	{
		return this.value;
	}
	
	/**
	 * Inverse of value(): only -1, 0 and 1 map to a constant, and any other code throws.
	 */
	public static CDDStatus valueOf(int value) throws SException
	{
		switch(value)
		{
		case -1:
			return UNKNOWN;
		case 0:
			return SUCCESS;
		case 1:
			return FAILED;
		default:
			throw SExceptionInfoCDM.UNKNOWN_ORDER_TYPE.exception(CDDStatus.class.getName()+".valueOf");
		}
	}

	/**
	 * Yields the numeric code, so concatenation prints "0", not "SUCCESS"; name() still gives the
	 * constant name.
	 */
	@Override
	public String toString()
	{
		return ""+this.value;
	}
}
