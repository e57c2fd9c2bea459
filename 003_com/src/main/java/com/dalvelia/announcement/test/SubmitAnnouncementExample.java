package com.dalvelia.announcement.test;

import java.io.File;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import com.dalvelia.announcement.sender.DeathAnnouncementSendTransaction;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.hl7.client.COBClassModelHl7Client;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.susi.hl7.client.V3ClientResource;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.parser.util.XdsXml;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.query.stored.parameter.DocumentEntryPatientId;

/**
 * The caller's part of a death announcement, as the program that stores the announcement would do it: find the stored
 * announcement (FindDocuments of the patient's approved documents at the registry, the entry of the document unique id) and hand it with the
 * user's SAML assertion to DeathAnnouncementSendTransaction.submitAnnouncement; prints the ZPS answer.
 * <p>
 * Arguments: patient id, document unique id, base URL of the web sample, ZPS URL, ZPS certificate file, assertion file
 * (defaults: the sample's patient 4720, document 1.2.40.0.34.99.4.28.1, http://localhost:8080, http://localhost:9128/zps,
 * spiritCfg/config/announcement/zps.cer, spiritCfg/testData/announcement/assertion.xml).
 */
public class SubmitAnnouncementExample {

	public static void main(String[] args) throws Exception {
		String patient = arg(args, 0, "4720^^^&1.2.40.0.34.99.1&ISO");
		String uniqueId = arg(args, 1, "1.2.40.0.34.99.4.28.1");
		String base = arg(args, 2, "http://localhost:8080");
		COBClassModelHl7Client.init();
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element[] assertion = { f.newDocumentBuilder().parse(new File(arg(args, 5, "spiritCfg/testData/announcement/assertion.xml"))).getDocumentElement() };
		STLSoapSysOut stl = new STLSoapSysOut();

		WSEImpl xds = wse(base + "/AnnouncementXdsPeer");
		Element rsp = (Element) new XdsQualifiedQuery(new XdsB12Endpoint(xds, assertion), stl)
				.getDocumentsForPatientUnparsed(null, new DocumentEntryPatientId(patient), null, null, null, null, null, null, null, null, null, null,
						null, new String[] { "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved" }, null, null, null)
				.getSOAPBody().getElementsByTagNameNS(XdsXml.NS_RIM, "RegistryObjectList").item(0);
		DocumentItem announcement = null;
		for (Element e : XdsXml.children(rsp, XdsXml.NS_RIM, "ExtrinsicObject")) {
			DocumentItem item = new DocumentItem(e);
			if (uniqueId.equals(item.getUniqueID())) {
				announcement = item;
			}
		}
		if (announcement == null) {
			throw new IllegalArgumentException("no document " + uniqueId + " of patient " + patient);
		}
		DeathAnnouncementSendTransaction trs = new DeathAnnouncementSendTransaction("1.2.40.0.34.99.10", xds, xds,
				client(new PixV3ClientResource(), base + "/Hl7V3FeedPeer"), client(new PdqV3ClientResource(), base + "/Hl7V3Peer/pdq"),
				wse(arg(args, 3, "http://localhost:9128/zps")), arg(args, 4, "spiritCfg/config/announcement/zps.cer"));
		System.out.println(trs.submitAnnouncement(announcement, assertion, stl));
	}

	private static String arg(String[] args, int i, String dflt) {
		return args.length > i ? args[i] : dflt;
	}

	private static WSEImpl wse(String url) throws Exception {
		WSEImpl wse = new WSEImpl();
		HashMap<String, String> attributes = new HashMap<String, String>();
		attributes.put("key", "WSE");
		attributes.put("url", url);
		wse.setAttributes(attributes);
		wse.afterInitCS();
		return wse;
	}

	private static <T extends V3ClientResource<?>> T client(T client, String url) throws Exception {
		client.addChild(wse(url));
		client.afterInitCS();
		return client;
	}
}
