package com.lanbelor.xacml.pep;

import java.util.ArrayList;
import java.util.List;

/**
 * The decision of the policy enforcement point for one request, with the obligations of the
 * policies that gave it.
 */
public class PEPResponse
{
	public enum Decision
	{
		Permit, Deny, NotApplicable, Indeterminate
	}

	/** An obligation (XACML 2.0 Obligation element) to fulfil with the decision. */
	public static class XACMLObligation
	{
		private final String id;

		public XACMLObligation(String id)
		{
			this.id = id;
		}

		public String obligationID()
		{
			return id;
		}

		@Override
		public String toString()
		{
			return "XACMLObligation[" + id + "]";
		}
	}

	private final Decision decision;
	private final List<XACMLObligation> obligations;

	public PEPResponse(Decision decision, List<XACMLObligation> obligations)
	{
		this.decision = decision;
		this.obligations = obligations != null ? obligations : new ArrayList<>();
	}

	/** Only Permit permits: Deny, NotApplicable and Indeterminate refuse. */
	public boolean permit()
	{
		return decision == Decision.Permit;
	}

	public Decision decision()
	{
		return decision;
	}

	public List<XACMLObligation> obligations()
	{
		return obligations;
	}

	@Override
	public String toString()
	{
		return "PEPResponse[" + decision + ", obligations " + obligations + "]";
	}
}
