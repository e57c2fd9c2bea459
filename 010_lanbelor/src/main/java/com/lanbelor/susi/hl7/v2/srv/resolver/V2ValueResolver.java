/*
 * Reads one configured HL7 v2 field, component or subcomponent from the first occurrence of a
 * segment in the request or response message, and passes it through mapValue. afterInitCS parses
 * the 'attribute' and 'requestPhase' settings into the protected fields. resolveValue,
 * resolveValueList and subclasses read those fields, so afterInitCS must run first.
 */
package com.lanbelor.susi.hl7.v2.srv.resolver;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Group;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.SegmentFinder;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Client;
import com.lanbelor.susi.core.resolver.SusiValuesResolver;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class V2ValueResolver extends ValueResolverBase<Object> {
	private static final long serialVersionUID = 1L;
	protected String segment = null;
	protected int field = 1;
	/**
	 * -1 reads the whole field as encoded text; any other value is the Terser component index.
	 */
	protected int component = -1;
	protected int subcomponent = 1;
	/**
	 * True searches rqMsg, false searches rspMsg.
	 */
	protected boolean requestPhase = true;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// '/OBX-5-1' gives segment OBX, field 5 and component 1, with subcomponent left at 1,
		// while '/OBX-5' leaves component at -1. A leading '/' and then a leading '.' are
		// stripped. The attribute needs at least a segment part and a numeric field part.
		String[] comps = getAttrValNotNull("attribute").split("-");
		this.segment = comps[0];
		if (this.segment.startsWith("/"))
			this.segment = this.segment.substring(1);
		if (this.segment.startsWith("."))
			this.segment = this.segment.substring(1);
		this.field = Integer.parseInt(comps[1]);
		if (comps.length > 2)
			this.component = Integer.parseInt(comps[2]);
		if (comps.length > 3)
			this.subcomponent = Integer.parseInt(comps[3]);
		this.requestPhase = getAttrValBool("requestPhase", true);

	}

	public String resolveValue(SusiTransactionData data, Object instanceMap, STL stl) throws SException {
		V2TransactionData v2Data = (V2TransactionData) data;
		SegmentFinder finder;
		Segment seq;
		try {
			// Only the first occurrence (index 0) of the segment is read.
			finder = new SegmentFinder(this.requestPhase ? (Group) v2Data.rqMsg() : (Group) v2Data.rspMsg());
			finder.reset();
			seq = finder.findSegment(this.segment, 0);
		} catch (HL7Exception e) {
			throw new SException(SExceptionInfoHL7V2Client.UnableToReadSegment, e.getMessage(),
					buildCfgHierarchyInfo(), e);
		}

		String value;
		try {
			if (this.component > -1) {
				value = Terser.get(seq, field, 0, component, subcomponent);
			} else {
				value = seq.getField(field, 0).encode();
			}

		} catch (HL7Exception e) {
			throw new SException(SExceptionInfoHL7V2Client.UnableToReadValueUsingTerser, e.getMessage(),
					buildCfgHierarchyInfo(), e);
		}
		return mapValue(value, stl);
	}

	/**
	 * Without a component, the result is a one-element list holding the encoded first repetition.
	 * With a component, each repetition's component is mapped, and null Terser results are left
	 * out.
	 */
	public List<String> resolveValueList(SusiTransactionData data, Object instanceMap, STL stl) throws SException {
		V2TransactionData v2Data = (V2TransactionData) data;
		
		Segment seq;
		String value = null;
		try {
			SegmentFinder finder = new SegmentFinder(requestPhase ? (Group) v2Data.rqMsg() : (Group) v2Data.rspMsg());
			seq = finder.findSegment(this.segment, 0);			
		} catch (HL7Exception e) {
			throw new SException(SExceptionInfoHL7V2Client.UnableToReadSegment, e.getMessage(),
					buildCfgHierarchyInfo(), e);
		}
		int rep;
		try {
			if (this.component == -1) {
				value = mapValue(seq.getField(field, 0).encode(), stl);
				return Arrays.asList(value);
			}
		} catch (HL7Exception e) {
			throw new SException(SExceptionInfoHL7V2Client.UnableToReadSegment, e.getMessage(),
					buildCfgHierarchyInfo(), e);
		}
		
		try {
			 rep = seq.getField(field).length;
		} catch (HL7Exception e) {
			throw new SException(SExceptionInfoHL7V2Client.UnableToReadSegment, e.getMessage(),
					buildCfgHierarchyInfo(), e);
		}
		List<String> values = new ArrayList<>(3);
		for (int i = 0; i < rep; i++) {
			try {
				value = Terser.get(seq, field, i, component, subcomponent);
				if (value != null)
				{
					values.add(mapValue(value, stl));
				}
			} catch (HL7Exception e) {
				throw new SException(SExceptionInfoHL7V2Client.UnableToReadValueUsingTerser, e.getMessage(),
						buildCfgHierarchyInfo(), e);
			}
		}
		return values;
	}

	/**
	 * Tells callers this resolver reads HL7 v2 messages.
	 */
	public SusiValuesResolver.ValuesResolverType type() {
		return SusiValuesResolver.ValuesResolverType.HL7V2;
	}

}
