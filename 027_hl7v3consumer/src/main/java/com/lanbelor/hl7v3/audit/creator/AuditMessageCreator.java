/*
 * Subclass constructors build one audit document step by step. The field initializers create an
 * empty AuditMessage root. Then event, participants, source, patient and query each append
 * children to that root in the order they are called. createMessage returns that same document,
 * and send serializes it behind a syslog header into a single UDP datagram. All elements and
 * attributes are made through child and attributes, and all coded values through code, which picks
 * the attribute names by useV2format.
 */
package com.lanbelor.hl7v3.audit.creator;

import com.lanbelor.audit.client.configuration.cs.AuditRepositoryClientConfiguration;
import com.lanbelor.hl7v3.datatype.transformer.IITransformer;
import com.lanbelor.hl7v3.messages.IHEActor;
import com.lanbelor.hl7v3.util.MarshallingUtils;
import com.lanbelor.hl7v3.util.MessageMarshaller;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.ws.soap.MessageInfo;
import com.lanbelor.xml.writer.XmlDumpUtil;
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base of the IHE ATNA audit messages (RFC 3881 AuditMessage; with useV2format the DICOM PS3.15 attribute names of the
 * codes) of the HL7 v3 transactions, sent as RFC 5424 syslog over UDP to the audit repository.
 */
public abstract class AuditMessageCreator
{
	protected final String auditSourceId;
	protected final boolean useV2format;
	protected final IHEActor actor;
	protected final MessageInfo info;
	/**
	 * Created with the instance, before the constructor body runs. root is appended at once, so
	 * subclass constructors can add to it straight away.
	 */
	private final Document doc = MarshallingUtils.newDocument();
	protected final Element root = (Element)doc.appendChild(doc.createElement("AuditMessage"));

	protected AuditMessageCreator(String auditSourceId, boolean useV2format, IHEActor actor, MessageInfo info)
	{
		this.auditSourceId = auditSourceId;
		this.useV2format = useV2format;
		this.actor = actor;
		this.info = info;
	}

	/** the event: its id, action code and transaction (event type), outcome 0 */
	protected Element event(String id, String idDisplay, String actionCode, String typeCode, String typeDisplay)
	{
		// EventDateTime is the moment event is called, as an ISO-8601 UTC instant from
		// Instant.toString. The outcome is always written as 0.
		Element ev = child(root, "EventIdentification", "EventActionCode", actionCode, "EventDateTime", Instant.now().toString(), "EventOutcomeIndicator", "0");
		code(child(ev, "EventID"), id, "DCM", idDisplay);
		// A null typeCode leaves out EventTypeCode entirely.
		if(typeCode != null)
			code(child(ev, "EventTypeCode"), typeCode, "IHE Transactions", typeDisplay);
		return ev;
	}

	/** the requesting (source) and answering (destination) participants from the message info */
	protected void participants(boolean weAreSource)
	{
		// The remote peer is remoteAddr, or replyTo when remoteAddr is null; both remote and to
		// are null when there is no MessageInfo.
		String remote = info == null ? null : (info.remoteAddr != null ? info.remoteAddr : info.replyTo);
		String to = info == null ? null : info.to;
		// With weAreSource true (initiating side), our audit source id is the requestor and the
		// peer endpoint "to" is the destination. With false (responding side), the remote peer is
		// the source, and the destination falls back to auditSourceId when "to" is null.
		participant(weAreSource ? auditSourceId : remote, true, "110153", "Source Role ID");
		participant(weAreSource ? to : (to != null ? to : auditSourceId), false, "110152", "Destination Role ID");
		// A user in the message info adds a further requestor participant without a role code.
		if(info != null && info.user != null)
			child(root, "ActiveParticipant", "UserID", info.user, "UserIsRequestor", "true");
	}

	private void participant(String id, boolean requestor, String role, String roleDisplay)
	{
		// A null id is written as an empty UserID, so the attribute is always present.
		Element ap = child(root, "ActiveParticipant", "UserID", id == null ? "" : id, "UserIsRequestor", String.valueOf(requestor));
		code(child(ap, "RoleIDCode"), role, "DCM", roleDisplay);
	}

	protected void source()
	{
		Element s = child(root, "AuditSourceIdentification", "AuditSourceID", auditSourceId == null ? "" : auditSourceId);
		// Source type code "4", whose display is the actor's display or "Application Server
		// Process" when there is no actor.
		code(child(s, "AuditSourceTypeCode"), "4", "DCM", actor == null ? "Application Server Process" : actor.display);
	}

	/** a patient participant object (its CX id); null for a null id */
	protected Element patient(II id)
	{
		// Callers pass every id of a patient through forEach, so null ids are skipped here instead
		// of there.
		if(id == null)
			return null;
		// Patient ids are written in CX form by IITransformer.
		Element po = child(root, "ParticipantObjectIdentification", "ParticipantObjectID", IITransformer.toCXFormat(id), "ParticipantObjectTypeCode", "1",
				"ParticipantObjectTypeCodeRole", "1");
		code(child(po, "ParticipantObjectIDTypeCode"), "2", "RFC-3881", "Patient Number");
		return po;
	}

	/** a query participant object: the query message, base64, and the message id as detail */
	protected void query(Message query, String transaction) throws Exception
	{
		// The object id is the root of the query's message id, or empty when the message has no
		// id.
		Element po = child(root, "ParticipantObjectIdentification", "ParticipantObjectID", query.getId() == null ? "" : query.getId().getRoot(),
				"ParticipantObjectTypeCode", "2", "ParticipantObjectTypeCodeRole", "24");
		code(child(po, "ParticipantObjectIDTypeCode"), transaction, "IHE Transactions", "Query");
		// The query is marshalled to XML, encoded as UTF-8, then Base64.
		child(po, "ParticipantObjectQuery").setTextContent(Base64.getEncoder().encodeToString(
				XmlDumpUtil.elemToString(MessageMarshaller.toDocument(query).getDocumentElement()).getBytes(StandardCharsets.UTF_8)));
		// The message id is added as an MSH-10 detail, also Base64 of its UTF-8 bytes, only when
		// the info carries one.
		if(info != null && info.messageID != null)
			child(po, "ParticipantObjectDetail", "type", "MSH-10", "value", Base64.getEncoder().encodeToString(info.messageID.getBytes(StandardCharsets.UTF_8)));
	}

	/** the audit message */
	public Document createMessage() throws Exception
	{
		return doc;
	}

	/** sends the message to the repository (localhost:514 without one) */
	public void send(AuditRepositoryClientConfiguration repository, STL stl) throws Exception
	{
		// Without a repository configuration, the message goes to localhost:514.
		String host = repository == null ? "localhost" : repository.host();
		int port = repository == null ? 514 : repository.port();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The header fields are, in RFC 5424 order: priority, version 1, timestamp, local host
		// name, app name, process id, message id "IHE+RFC-3881", and "-" for no structured data.
		out.write(("<85>1 " + Instant.now() + " " + InetAddress.getLocalHost().getHostName() + " SUSI " + ProcessHandle.current().pid()
				+ " IHE+RFC-3881 - ").getBytes(StandardCharsets.US_ASCII));
		// These three fixed bytes come between the header and the UTF-8 XML body.
		out.write(new byte[] { (byte)0xEF, (byte)0xBB, (byte)0xBF });
		out.write(XmlDumpUtil.elemToString(createMessage().getDocumentElement()).getBytes(StandardCharsets.UTF_8));
		// Header, marker and XML travel as one datagram; UDP returns no acknowledgement, so send
		// only fails on local errors.
		byte[] msg = out.toByteArray();
		// try-with-resources closes the socket even when send throws.
		try(DatagramSocket socket = new DatagramSocket())
		{
			socket.send(new DatagramPacket(msg, msg.length, InetAddress.getByName(host), port));
		}
		// The debug line is written only after the datagram was handed to the socket.
		if(stl != null)
			stl.debug(getClass().getSimpleName() + " audit sent to " + host + ":" + port);
	}

	private void code(Element e, String code, String system, String display)
	{
		// For example, code "110112" with display "Query" becomes csd-code="110112"
		// originalText="Query" in V2 format, and otherwise code="110112" displayName="Query".
		if(useV2format)
			attributes(e, "csd-code", code, "codeSystemName", system, "originalText", display);
		else
			attributes(e, "code", code, "codeSystemName", system, "displayName", display);
	}

	protected static Element child(Element parent, String name, String... attributes)
	{
		// The element is created by the parent's own document, appended, and then given its
		// attributes.
		return attributes((Element)parent.appendChild(parent.getOwnerDocument().createElement(name)), attributes);
	}

	private static Element attributes(Element e, String... attributes)
	{
		// Reads the values as name/value pairs; a lone trailing name is ignored. A null value
		// skips its pair, so ("a","1","b",null) sets only a="1".
		for(int i = 0; i + 1 < attributes.length; i += 2)
			if(attributes[i + 1] != null)
				e.setAttribute(attributes[i], attributes[i + 1]);
		return e;
	}
}
