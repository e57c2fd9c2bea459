package com.lanbelor.cdm.define.model;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDM;
import com.melvitro.dto.cdm.CDMOrderDto;

/**
 * Codes are not contiguous: 5 to 100 are unused, so valueOf(5) throws. Document and OptOut carry
 * no application (null).
 */
public enum OrderType
{
	/** Order's type is Document*/
	Document(-1,null),
	/** Order's type is OptOut*/
	OptOut(0,null),
	/** Order's type is OptOutEBef*/
	OptOutEBef(1,"EBef"),
	/** Order's type is OptOutEMed*/
	OptOutEMed(2,"EMed"),
	/** Order's type is Repair */
	Repair(3,"Repair"),
	/** Order's type is GDADELETE */
	GDADelete(4,"GDADelete"),
	/** Order's type is RTMDELETE */
	RTMDelete(101,"RTMDelete"),
	/** Order's type is NoebisOrderedDelete */
	NOEBISOrderedDelete(102,"NOEBISOrderedDelete"),
	/** Order's type is NoebisDocumentUUIDDelete */
	NOEBISDocumentUUIDDelete(103,"NoebisDocumentUUIDDelete");
	
	private int value = Integer.MIN_VALUE;
	private String application = null;
	
	private OrderType(int value,String application)
	{
		this.value = value;
		this.application = application;
	}

	/**
	 * @return the value of this order type
	 */
	public int value() { return this.value; }
	/**
	 * @return the application this order type belongs to
	 */
	public String application() { return this.application; }
	
	/**
	 * @param order to get the order type from
	 * @return the order type of the given order
	 * @throws SException if no order type found or exception while retrieving the order type
	 */
	public static OrderType ofOrder(CDMOrderDto order) throws SException
	{
		// Never returns null: an unknown code throws, and a null type on the order fails when
		// unboxed.
		return OrderType.valueOf(order.getType().intValue());
	}
	
	/**
	 * Each constant's value needs a case here; a constant added without one cannot be read back
	 * from its code.
	 */
	public static OrderType valueOf(int value) throws SException
	{
		switch(value)
		{
		case -1:
			return Document;
		case 0:
			return OptOut;
		case 1:
			return OptOutEBef;
		case 2:
			return OptOutEMed;
		case 3:
			return Repair;
		case 4:
			return GDADelete;
		case 101:
			return RTMDelete;
		case 102:
			return NOEBISOrderedDelete;
		case 103:
			return NOEBISDocumentUUIDDelete;
		default:
			throw SExceptionInfoCDM.UNKNOWN_ORDER_TYPE.exception(OrderType.class.getName()+".valueOf");
		}
	}

	/**
	 * Renders the code, so Document prints "-1".
	 */
	@Override
	public String toString() {
		return ""+this.value;
	}
}
