package com.lanbelor.hl7v3.datatype.creators;

import com.lanbelor.hl7v3.util.MarshallingUtils;
import com.lanbelor.hl7v3.ws.common.II;
import org.w3c.dom.Element;

/**
 * The sender or receiver of a transmission (MCCI_MT000100UV01/000300UV01 Sender or Receiver): a device with its id, and
 * the organization the device acts for.
 */
public class SenderCreator
{
	public static <T> T createSender(II deviceId, II organizationId, Class<T> clazz)
	{
		boolean sender = clazz.getSimpleName().endsWith("Sender");
		Element e = MarshallingUtils.element(sender ? "sender" : "receiver", "typeCode", sender ? "SND" : "RCV");
		Element device = MarshallingUtils.child(e, "device", "classCode", "DEV", "determinerCode", "INSTANCE");
		MarshallingUtils.id(device, "id", deviceId);
		if(organizationId != null)
		{
			Element org = MarshallingUtils.child(MarshallingUtils.child(device, "asAgent", "classCode", "AGNT"), "representedOrganization",
					"classCode", "ORG", "determinerCode", "INSTANCE");
			MarshallingUtils.id(org, "id", organizationId);
		}
		return MarshallingUtils.fromElement(e, clazz);
	}
}
