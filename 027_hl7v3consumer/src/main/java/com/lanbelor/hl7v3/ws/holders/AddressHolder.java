/*
 * Reads an address's mixed content once, at construction, keeping the first street line, city and
 * postal code found. A getter returns null for a part that is absent or when the address was null.
 */
package com.lanbelor.hl7v3.ws.holders;

import com.lanbelor.hl7v3.ws.common.AD;
import com.lanbelor.hl7v3.ws.common.AdxpCity;
import com.lanbelor.hl7v3.ws.common.AdxpPostalCode;
import com.lanbelor.hl7v3.ws.common.AdxpStreetAddressLine;
import jakarta.xml.bind.JAXBElement;

/**
 * The street, city and postal code of an address (the first of each).
 */
public class AddressHolder
{
	private String streetAddressLine;
	private String city;
	private String postalCode;

	public AddressHolder(AD address)
	{
		if(address != null)
			for(Object o : address.getContent())
				if(o instanceof JAXBElement<?> e)
				{
					// The null checks keep the first of each: with two street lines, the second is
					// skipped. Content that is not an element, such as plain text, is skipped too.
					if(e.getValue() instanceof AdxpStreetAddressLine s && streetAddressLine == null)
						streetAddressLine = s.getValue();
					else if(e.getValue() instanceof AdxpCity c && city == null)
						city = c.getValue();
					else if(e.getValue() instanceof AdxpPostalCode p && postalCode == null)
						postalCode = p.getValue();
				}
	}

	public String getStreetAddressLine()
	{
		return streetAddressLine;
	}

	public String getCity()
	{
		return city;
	}

	public String getPostalCode()
	{
		return postalCode;
	}
}
