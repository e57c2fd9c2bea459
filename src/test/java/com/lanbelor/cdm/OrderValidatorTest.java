/*
 * Checks OrderValidator.validate against orders built by the order helper, and checks that
 * OrderType, OrderStatus and CDDStatus print as their numeric codes and parse back from them.
 * Refusals are asserted through refused, which expects an SException whose info carries the given
 * error code.
 */
package com.lanbelor.cdm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import com.lanbelor.cdm.define.model.CDDStatus;
import com.lanbelor.cdm.define.model.OrderStatus;
import com.lanbelor.cdm.define.model.OrderType;
import com.lanbelor.exception.SException;
import com.melvitro.dto.cdm.CDMOrderDto;

/** The order rules of 012: OrderValidator and the codes of the order types and states. */
class OrderValidatorTest
{
	/**
	 * type.value() stores only the numeric code on the DTO, which is why the unknown-type case
	 * below can overwrite it with a raw number.
	 */
	static CDMOrderDto order(String bpkgh, OrderType type, Date timestamp, String docid)
	{
		CDMOrderDto o = new CDMOrderDto();
		o.setBpkgh(bpkgh);
		o.setType(type.value());
		o.setTimestamp(timestamp);
		o.setDocid(docid);
		return o;
	}

	/**
	 * Fails unless the call throws an SException whose info code equals code exactly; another
	 * exception type or no exception fails inside assertThrows.
	 */
	static void refused(String code, Executable call)
	{
		assertEquals(code, assertThrows(SException.class, call).getInfo().getCode());
	}

	/** bpkgh and timestamp are needed; documents, repairs and deletes need a docid, opt-outs may have none. */
	@Test
	void validate() throws Exception
	{
		Date now = new Date();
		new OrderValidator(order("4711", OrderType.NOEBISOrderedDelete, now, "doc")).validate();
		new OrderValidator(order("4711", OrderType.OptOutEMed, now, null)).validate();
		// Each refusal changes one field of an otherwise valid order, so the expected code shows
		// which check fired: blank bpkgh, missing timestamp, blank docid on a repair, then empty
		// docid on an opt-out.
		refused("CDM-0015", () -> new OrderValidator(order(" ", OrderType.OptOut, now, null)).validate());
		refused("CDM-0021", () -> new OrderValidator(order("4711", OrderType.OptOut, null, null)).validate());
		refused("CDM-0013", () -> new OrderValidator(order("4711", OrderType.Repair, now, " ")).validate());
		// An opt-out may have a null docid, as shown above, but an empty string is refused with
		// its own code, so null and "" are not treated alike.
		refused("CDM-0017", () -> new OrderValidator(order("4711", OrderType.OptOut, now, "")).validate());
		CDMOrderDto unknown = order("4711", OrderType.OptOut, now, null);
		// 5 is not among the OrderType codes fixed in codes(), so the type on the DTO cannot be
		// mapped back to an enum constant.
		unknown.setType(5);
		refused("CDM-0025", () -> new OrderValidator(unknown).validate());
	}

	/** Each type, order status and CDD status is written as its code and read back from it; other codes are refused. */
	@Test
	void codes() throws Exception
	{
		// String.valueOf gives each constant's code, so this also fixes the declaration order of
		// values().
		assertEquals("-1 0 1 2 3 4 101 102 103", String.join(" ", java.util.Arrays.stream(OrderType.values()).map(String::valueOf).toList()));
		for(OrderType t : OrderType.values())
			assertEquals(t, OrderType.valueOf(Integer.parseInt("" + t)));
		assertEquals("EBef", OrderType.OptOutEBef.application());
		for(OrderStatus s : OrderStatus.values())
			assertEquals(s, OrderStatus.valueOf(Integer.parseInt("" + s)));
		assertEquals("0 1 2 3 4", String.join(" ", java.util.Arrays.stream(OrderStatus.values()).map(String::valueOf).toList()));
		for(CDDStatus s : CDDStatus.values())
			assertEquals(s, CDDStatus.valueOf(Integer.parseInt("" + s)));
		// Codes outside each enum's range are refused with an SException; 5 lies past the highest
		// order status code 4, and 2 is not a CDD status code.
		refused("CDM-0025", () -> OrderType.valueOf(5));
		refused("CDM-0024", () -> OrderStatus.valueOf(5));
		refused("CDM-0025", () -> CDDStatus.valueOf(2));
	}
}
