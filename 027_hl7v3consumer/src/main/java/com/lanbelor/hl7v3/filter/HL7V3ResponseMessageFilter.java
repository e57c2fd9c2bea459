package com.lanbelor.hl7v3.filter;

import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MFMIMT700711UV01QueryAck;
import com.lanbelor.hl7v3.ws.interfaces.ResponseMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Filters the patients and identifiers of a response. Each list may be null (no restriction):
 * a patient is kept only if one of its ids lies in an authorized or read-only domain and, with a
 * selected patient, only if it holds that id (root and extension, case-insensitive); only the ids of
 * the keep domains remain, and a patient left without ids is dropped.
 */
public abstract class HL7V3ResponseMessageFilter<T extends ResponseMessage>
{
	protected final List<String> authorizedDomains;
	protected final List<String> readOnlyDomains;
	protected final List<String> keepDomains;
	protected final II selectedPatient;

	protected HL7V3ResponseMessageFilter(List<String> authorizedDomains, List<String> readOnlyDomains, List<String> keepDomains, II selectedPatient)
	{
		this.authorizedDomains = authorizedDomains;
		this.readOnlyDomains = readOnlyDomains;
		this.keepDomains = keepDomains;
		this.selectedPatient = selectedPatient;
	}

	public abstract T filter(T rsp) throws Exception;

	/** whether a patient with these ids (its own and its other ids) passes the authorized domains and the selected patient */
	protected boolean accepted(List<II> ids)
	{
		if(authorizedDomains != null && ids.stream().noneMatch(x -> authorizedDomains.contains(x.getRoot())
				|| readOnlyDomains != null && readOnlyDomains.contains(x.getRoot())))
			return false;
		return selectedPatient == null || ids.stream().anyMatch(x -> equalsIgnoreCase(x.getRoot(), selectedPatient.getRoot())
				&& equalsIgnoreCase(x.getExtension(), selectedPatient.getExtension()));
	}

	/**
	 * Filters one patient of the response: its own ids and its other ids (each entry's ids by otherIds).
	 * Returns false when the patient is to be removed.
	 */
	protected <O> boolean keepPatient(List<II> patientIds, List<O> others, Function<O, List<II>> otherIds)
	{
		List<II> ids = new ArrayList<>(patientIds);
		others.forEach(o -> ids.addAll(otherIds.apply(o)));
		if(!accepted(ids))
			return false;
		keep(patientIds);
		others.forEach(o -> keep(otherIds.apply(o)));
		others.removeIf(o -> otherIds.apply(o).isEmpty());
		return !(patientIds.isEmpty() && others.isEmpty());
	}

	/** removes the ids outside the keep domains */
	protected void keep(List<II> ids)
	{
		if(keepDomains != null)
			ids.removeIf(x -> x == null || !keepDomains.contains(x.getRoot()));
	}

	/** sets the result counts of the query acknowledgement, NF when nothing is left */
	protected static void count(MFMIMT700711UV01QueryAck ack, int count)
	{
		if(ack == null)
			return;
		if(ack.getResultTotalQuantity() != null)
			ack.getResultTotalQuantity().setValue("" + count);
		if(ack.getResultCurrentQuantity() != null)
			ack.getResultCurrentQuantity().setValue("" + count);
		if(ack.getResultRemainingQuantity() != null)
			ack.getResultRemainingQuantity().setValue("0");
		if(count == 0 && ack.getQueryResponseCode() != null)
			ack.getQueryResponseCode().setCode("NF");
	}

	private static boolean equalsIgnoreCase(String a, String b)
	{
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}
}
