/*
 * Answers each getter with the first telecom, in list order, whose value starts with the scheme
 * and whose use includes the code. It returns the value after the scheme, or null when none
 * matches; a null list counts as empty.
 */
package com.lanbelor.hl7v3.ws.holders;

import com.lanbelor.hl7v3.ws.common.TEL;
import com.lanbelor.hl7v3.ws.interfaces.Telecom;
import java.util.List;

/**
 * The e-mail addresses (mailto:) and phone numbers (tel:) of a list of telecoms, by use: HP home, WP work.
 */
public class TelecomHolder implements Telecom
{
	private final List<TEL> telecoms;

	public TelecomHolder(List<TEL> telecoms)
	{
		this.telecoms = telecoms == null ? List.of() : telecoms;
	}

	private String find(String scheme, String use)
	{
		// The scheme is matched on the lowercased value but cut from the original, so "MAILTO:x"
		// with use HP gives "x".
		return telecoms.stream()
				.filter(t -> t.getValue() != null && t.getValue().toLowerCase().startsWith(scheme) && t.getUse().contains(use))
				.map(t -> t.getValue().substring(scheme.length())).findFirst().orElse(null);
	}

	@Override
	public String getHomeEmail()
	{
		return find("mailto:", "HP");
	}

	@Override
	public String getBusinessEmail()
	{
		return find("mailto:", "WP");
	}

	@Override
	public String getHomePhone()
	{
		return find("tel:", "HP");
	}

	@Override
	public String getBusinessPhone()
	{
		return find("tel:", "WP");
	}
}
