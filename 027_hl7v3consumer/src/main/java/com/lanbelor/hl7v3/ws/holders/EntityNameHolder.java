/*
 * Splits a name's mixed content into its family and given parts, keeping their order. Other parts
 * and plain text are dropped, and a null name gives two empty lists.
 */
package com.lanbelor.hl7v3.ws.holders;

import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.EnFamily;
import com.lanbelor.hl7v3.ws.common.EnGiven;
import com.lanbelor.hl7v3.ws.interfaces.EntityNamePart;
import jakarta.xml.bind.JAXBElement;
import java.util.ArrayList;
import java.util.List;

/**
 * The family and given parts of an entity name, in their order.
 */
public class EntityNameHolder
{
	private final List<EntityNamePart> family = new ArrayList<>();
	private final List<EntityNamePart> given = new ArrayList<>();

	public EntityNameHolder(EN name)
	{
		if(name != null)
			for(Object o : name.getContent())
				if(o instanceof JAXBElement<?> e)
				{
					if(e.getValue() instanceof EnFamily f)
						family.add(f);
					else if(e.getValue() instanceof EnGiven g)
						given.add(g);
				}
	}

	/**
	 * Returns the held list itself, so changes made by callers show in later calls.
	 */
	public List<EntityNamePart> getFamily()
	{
		return family;
	}

	public List<EntityNamePart> getGiven()
	{
		return given;
	}
}
