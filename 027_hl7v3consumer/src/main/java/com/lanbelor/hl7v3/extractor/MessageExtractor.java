package com.lanbelor.hl7v3.extractor;

import com.lanbelor.hl7v3.ws.common.BinaryDataEncoding;
import com.lanbelor.hl7v3.ws.common.ED;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.TextMediaType;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the transmission wrapper of any message: the ids of the sending and the (first) receiving device and of the
 * organizations they act for, and the attachment texts. The sender and receiver types differ between requests
 * (MCCI_MT000100UV01) and responses (MCCI_MT000200/300UV01), so they are read by their common accessors.
 */
public class MessageExtractor
{
	public static II extractSenderID(Message msg)
	{
		return deviceId(call(msg, "getSender"));
	}

	public static II extractSenderOrganizationID(Message msg)
	{
		return organizationId(call(msg, "getSender"));
	}

	public static II extractReceiverID(Message msg)
	{
		return deviceId(firstReceiver(msg));
	}

	public static II extractReceiverOrganizationID(Message msg)
	{
		return organizationId(firstReceiver(msg));
	}

	/** the texts of the attachments with this representation and media type (B64 ones decoded by the caller) */
	public static List<String> extractAttachmentText(Message msg, BinaryDataEncoding encoding, TextMediaType mediaType)
	{
		List<String> ret = new ArrayList<>();
		if(msg != null)
			for(ED ed : msg.getAttachmentText())
				if((encoding == null || encoding.equals(ed.getRepresentation())) && (mediaType == null || mediaType.value().equals(ed.getMediaType())))
					ret.add(text(ed));
		return ret;
	}

	/** the text of a mixed value */
	public static String text(ED ed)
	{
		StringBuilder sb = new StringBuilder();
		ed.getContent().stream().filter(String.class::isInstance).forEach(sb::append);
		return sb.toString().trim();
	}

	private static Object firstReceiver(Message msg)
	{
		Object receivers = call(msg, "getReceiver");
		return receivers instanceof List<?> l && !l.isEmpty() ? l.get(0) : null;
	}

	private static II deviceId(Object senderOrReceiver)
	{
		Object ids = call(call(senderOrReceiver, "getDevice"), "getId");
		return ids instanceof List<?> l && !l.isEmpty() ? (II)l.get(0) : null;
	}

	private static II organizationId(Object senderOrReceiver)
	{
		Object ids = call(call(value(call(value(call(call(senderOrReceiver, "getDevice"), "getAsAgent")), "getRepresentedOrganization")), "getId"), "toArray");
		return ids instanceof Object[] a && a.length > 0 ? (II)a[0] : null;
	}

	static Object value(Object o)
	{
		return o instanceof jakarta.xml.bind.JAXBElement<?> e ? e.getValue() : o;
	}

	/** o's no-argument method of this name, or null for a null o */
	static Object call(Object o, String method)
	{
		if(o == null)
			return null;
		try
		{
			return o.getClass().getMethod(method).invoke(o);
		}
		catch(ReflectiveOperationException e)
		{
			throw new IllegalArgumentException(o.getClass().getSimpleName() + " has no " + method, e);
		}
	}
}
