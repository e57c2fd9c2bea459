/*
 * Collects a sender, receivers and one acknowledgement outcome through setters; getMessage then
 * builds an MCCI_IN000002UV01 DOM element and unmarshals it into a message. Each add call replaces
 * the previous outcome, so only the last one is sent. Without any add call, typeCode stays AA,
 * acknowledged stays null and no detail is written.
 */
package com.lanbelor.hl7v3.messages.creators;

import com.lanbelor.hl7v3.util.MarshallingUtils;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.interfaces.Message;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Builds the application acknowledgement of a feed (MCCI_IN000002UV01): AE with an error detail, or AA with a warning
 * detail (no detail when there is no text).
 */
public class AcknowledgementCreator
{
	private II senderDevice, senderOrganization;
	/**
	 * Each entry pairs a device id and an organization id, kept in the order of the addReceiver
	 * calls, which is also their order in the message.
	 */
	private final List<II[]> receivers = new ArrayList<>();
	private II acknowledged;
	private String typeCode = "AA", detailType, text, location;
	private CE code;

	public void setSender(II device, II organization)
	{
		senderDevice = device;
		senderOrganization = organization;
	}

	public void addReceiver(II device, II organization)
	{
		receivers.add(new II[] { device, organization });
	}

	public void addERRORAcknowledgement(II requestId, String text, CE code, String location)
	{
		acknowledge(requestId, "AE", "E", text, code, location);
	}

	public void addWARNINGAcknowledgement(II requestId, String text, CE code, String location)
	{
		// A warning still counts as accepted: typeCode AA with a W detail, whereas an error gives
		// AE with an E detail.
		acknowledge(requestId, "AA", "W", text, code, location);
	}

	private void acknowledge(II requestId, String typeCode, String detailType, String text, CE code, String location)
	{
		this.acknowledged = requestId;
		this.typeCode = typeCode;
		this.detailType = detailType;
		this.text = text;
		this.code = code;
		this.location = location;
	}

	public Message getMessage()
	{
		Element rsp = MarshallingUtils.element("MCCI_IN000002UV01", "ITSVersion", "XML_1.0");
		MarshallingUtils.header(rsp, "MCCI_IN000002UV01", "NE");
		// Receivers are written before the sender, so child elements appear in
		// receiver-then-sender order.
		for(II[] r : receivers)
			FindCandidatesResponseCreator.device(rsp, "receiver", "RCV", r[0], r[1]);
		FindCandidatesResponseCreator.device(rsp, "sender", "SND", senderDevice, senderOrganization);
		Element ack = MarshallingUtils.child(rsp, "acknowledgement");
		MarshallingUtils.child(ack, "typeCode", "code", typeCode);
		MarshallingUtils.id(MarshallingUtils.child(ack, "targetMessage"), "id", acknowledged);
		// A detail appears only with a text or a code, so a location given alone is dropped; for
		// example, a location with null text and null code gives an acknowledgement with no
		// detail.
		if(text != null || code != null)
		{
			Element detail = MarshallingUtils.child(ack, "acknowledgementDetail", "typeCode", detailType);
			if(code != null)
				MarshallingUtils.child(detail, "code", "code", code.getCode(), "codeSystem", code.getCodeSystem());
			if(text != null)
				MarshallingUtils.child(detail, "text").setTextContent(text);
			if(location != null)
				MarshallingUtils.child(detail, "location").setTextContent(location);
		}
		return MarshallingUtils.fromElement(rsp, MCCIIN000002UV01.class);
	}
}
