/*
 * Collects an audit's outcome, data map, values resolvers, resources and sender-built participant
 * objects. On send, it writes them as an RFC 3881 AuditMessage: the event from the configuration,
 * a participant object for the audit itself, one per resolved resource, then the added ones. It
 * frames the XML as RFC 5424 syslog and sends it as one UDP datagram. ${NAME} placeholders in
 * configured values are filled from the data map first, then from the resolvers.
 */
package com.lanbelor.audit.client;

import com.lanbelor.KeyValuesResolver;
import com.lanbelor.audit.client.configuration.cs.AuditRepositoryClientConfiguration;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoATNA;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xml.creation.XmlCreator;
import com.lanbelor.xml.writer.XmlDumpUtil;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * One audit message (RFC 3881 AuditMessage) built from its {@link AuditInstanceBase}
 * configuration and sent as an RFC 5424 syslog message over UDP.
 */
public class AuditBase {

	/** Keys of the data map entries the senders fill. */
	public enum AuditDataMap {
		ADM_EVENT_OUTCOME, ADM_ERROR_CODE, ADM_ERROR_MSG, ADM_ERROR_MSG_FULL, ADM_ERROR_CODE_MSG, ADM_ERROR_CODE_MSG_B64
	}

	/** The message formats (a transport's "serializer"): the RFC 3881 AuditMessage written here. */
	public enum AuditSerializers {
		RFC3881
	}

	/** The event part of the message; the outcome is its RFC 3881 code ("0", "4", "8", ...). */
	public static class EventIdentification {
		/**
		 * The outcome stays the success code unless a sender sets another before send.
		 */
		private String outcome = AuditEventOutcomeIndicator.SUCCESS.code();

		public void setEventOutcomeIndicator(AuditEventOutcomeIndicator outcome) {
			this.outcome = outcome.code();
		}

		/**
		 * The code is taken as is, without checking that it is a known one.
		 */
		public void setEventOutcomeIndicator(String outcome) {
			this.outcome = outcome;
		}
	}

	/**
	 * Matches ${NAME}, where NAME is one or more characters other than a closing brace; "${}" is
	 * left as text.
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

	private final AuditInstanceBase cfg;
	private final EventIdentification eventIdentification = new EventIdentification();
	private final List<KeyValuesResolver> resolvers = new ArrayList<KeyValuesResolver>();
	/**
	 * Insertion-ordered, so details keep the order of addToDataMap; putting an existing key
	 * replaces its value in place.
	 */
	private final Map<String, String> dataMap = new LinkedHashMap<String, String>();
	private final List<AuditResource> resources = new ArrayList<AuditResource>();
	private final List<AuditParticipantObjectIdentification> participantObjects = new ArrayList<AuditParticipantObjectIdentification>();
	/**
	 * While this is null, AuditSourceID is empty and the audit's own participant object takes the
	 * configuration key as its ID.
	 */
	private String auditSender = null;

	protected AuditBase(AuditInstanceBase cfg) {
		this.cfg = cfg;
	}

	public void setAuditSender(String auditSender) {
		this.auditSender = auditSender;
	}

	public void addValuesResolver(KeyValuesResolver resolver) {
		resolvers.add(resolver);
	}

	public EventIdentification getEventIdentification() {
		return eventIdentification;
	}

	public void addToDataMap(String key, String value) {
		dataMap.put(key, value);
	}

	public Map<String, String> dataMap() {
		return dataMap;
	}

	/** the resources of the audit: configured ones (replaced at run time) and those senders add */
	public List<AuditResource> resources() {
		return resources;
	}

	public void addParticipantObjectIdentification(AuditParticipantObjectIdentification participantObject) {
		participantObjects.add(participantObject);
	}

	/**
	 * Builds the message and sends it to the configured receiver: the audit's "host" and "port",
	 * else those of the audit repository configured above it, else localhost:514.
	 */
	public void send(STL l) throws SException {
		AuditRepositoryClientConfiguration repo = cfg.repository();
		// An attribute on the audit wins. Without one, the repository's host and port are used,
		// and with no repository above the audit, localhost and 514.
		String host = cfg.getAttrVal("host", repo == null ? "localhost" : repo.host());
		int port = cfg.getAttrValInt("port", repo == null ? 514 : repo.port());
		try {
			// The message is built before the socket opens. An UnknownHostException from the local
			// host name lookup in syslog also lands in the first catch, where it is reported
			// against the target host.
			byte[] msg = syslog(auditMessage());
			// A new socket is opened for each send and closed right after; UDP gives no delivery
			// confirmation.
			try (DatagramSocket socket = new DatagramSocket()) {
				socket.send(new DatagramPacket(msg, msg.length, InetAddress.getByName(host), port));
			}
			l.debug("audit '" + cfg.getKey() + "' sent to " + host + ":" + port + ", outcome :" + eventIdentification.outcome);
		} catch (UnknownHostException e) {
			throw new SException(SExceptionInfoATNA.UnableToResolveHostAndAddress, "host :" + host, cfg.buildCfgHierarchyInfo(), e);
		} catch (Exception e) {
			throw new SException(SExceptionInfoATNA.UnableToSendAuditMessage, cfg.getKey() + " to " + host + ":" + port, cfg.buildCfgHierarchyInfo(), e);
		}
	}

	/** the RFC 5424 frame: PRI 85 (authpriv.notice), version 1, MSGID IHE+RFC-3881, BOM, message */
	private byte[] syslog(byte[] xml) throws Exception {
		// The header fields are PRI and version, an ISO-8601 UTC timestamp, the local host name,
		// appName (default SUSI), the process id, the MSGID, then "-" for no structured data. PRI
		// 85 is facility 10 times 8 plus severity 5.
		String header = "<85>1 " + Instant.now() + " " + InetAddress.getLocalHost().getHostName() + " " + cfg.getAttrVal("appName", "SUSI") + " "
				+ ProcessHandle.current().pid() + " IHE+RFC-3881 - ";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(header.getBytes(StandardCharsets.US_ASCII));
		// The UTF-8 byte order mark marks the message part as UTF-8, which matches how the XML is
		// encoded.
		out.write(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF });
		out.write(xml);
		return out.toByteArray();
	}

	private byte[] auditMessage() throws Exception {
		Element root = XmlCreator.createDocument("AuditMessage").getDocumentElement();
		Element ev = child(root, "EventIdentification");
		// When these attributes are unset, the action falls back to E and the event ID to the
		// default shown, with its display text.
		ev.setAttribute("EventActionCode", cfg.getAttrVal("eventActionCode", "E"));
		ev.setAttribute("EventDateTime", Instant.now().toString());
		ev.setAttribute("EventOutcomeIndicator", eventIdentification.outcome);
		code(child(ev, "EventID"), cfg.getAttrVal("eventID", "110100"), cfg.getAttrVal("eventIDDisplay", "Application Activity"));
		if (cfg.getAttrVal("eventTypeCode") != null) {
			code(child(ev, "EventTypeCode"), cfg.getAttrVal("eventTypeCode"), cfg.getAttrVal("eventTypeCodeDisplay", ""));
		}
		child(root, "AuditSourceIdentification").setAttribute("AuditSourceID", auditSender == null ? "" : auditSender);
		// This participant object is always written and stands for the audit itself, with type
		// code 2.
		Element po = child(root, "ParticipantObjectIdentification");
		po.setAttribute("ParticipantObjectID", auditSender == null ? cfg.getKey() : auditSender);
		po.setAttribute("ParticipantObjectTypeCode", "2");
		// A copy, so configuration values never enter the data map. A configuration child with a
		// data map key overrides that value but keeps its position, and resource children are left
		// out here.
		Map<String, String> details = new LinkedHashMap<String, String>(dataMap);
		for (CodeObject c : cfg.getChilds()) {
			if (!(c instanceof AuditResource)) {
				details.put(c.getKey(), resolve(c.getValue()));
			}
		}
		details(po, details);
		// Only AuditResourceImpl entries are written; other resources in the list add nothing.
		for (AuditResource r : resources) {
			if (r instanceof AuditResourceImpl) {
				Element rpo = child(root, "ParticipantObjectIdentification");
				rpo.setAttribute("ParticipantObjectID", ((AuditResourceImpl) r).name);
				rpo.setAttribute("ParticipantObjectTypeCode", "2");
				Map<String, String> items = new LinkedHashMap<String, String>();
				for (AuditResourceItemImpl i : ((AuditResourceImpl) r).items()) {
					items.put(i.key, resolve(i.value));
				}
				details(rpo, items);
			}
		}
		// Sender-built participant objects go last, in the order they were added.
		for (AuditParticipantObjectIdentification p : participantObjects) {
			p.appendTo(root);
		}
		return XmlDumpUtil.elemToString(root).getBytes(StandardCharsets.UTF_8);
	}

	private static void details(Element po, Map<String, String> details) {
		for (Map.Entry<String, String> d : details.entrySet()) {
			Element pd = child(po, "ParticipantObjectDetail");
			pd.setAttribute("type", d.getKey());
			// A null value becomes empty; the UTF-8 bytes are Base64-encoded, so "abc" becomes
			// "YWJj".
			pd.setAttribute("value", Base64.getEncoder().encodeToString((d.getValue() == null ? "" : d.getValue()).getBytes(StandardCharsets.UTF_8)));
		}
	}

	/** replaces each ${NAME} by the data map entry NAME, else the first value a resolver gives */
	private String resolve(String value) throws Exception {
		// Null stays null, and text without placeholders comes back unchanged. For example,
		// "${A}-${B}" with A=1 in the data map and B unknown to every resolver gives "1-".
		if (value == null) {
			return null;
		}
		Matcher m = PLACEHOLDER.matcher(value);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String v = dataMap.get(m.group(1));
			// Resolvers are asked in the order added until one gives a non-null value; a data map
			// entry wins over all of them.
			for (int i = 0; v == null && i < resolvers.size(); i++) {
				v = resolvers.get(i).resolveKey(m.group(1));
			}
			// quoteReplacement keeps $ and \ in a value literal, so they are not read as group
			// references.
			m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? "" : v));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static Element child(Element parent, String name) {
		return (Element) parent.appendChild(parent.getOwnerDocument().createElement(name));
	}

	/**
	 * The display text is written as originalText, and the code system name is fixed to DCM.
	 */
	private static void code(Element e, String code, String display) {
		e.setAttribute("csd-code", code);
		e.setAttribute("codeSystemName", "DCM");
		e.setAttribute("originalText", display);
	}
}
