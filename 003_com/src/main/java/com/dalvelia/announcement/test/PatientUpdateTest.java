/*
 * Builds a PIX client and a PDQ client that point at local endpoints, then uses them to run a
 * single patient update through DeathAnnouncementSendTransaction. The HL7 class model client is
 * initialised first, before any resource is created. Both clients are assembled the same way: five
 * IIResource children with a fixed root, one WSEImpl child holding the endpoint URL, then the
 * client's own key attributes. afterInitCS runs on each resource only after its attributes are
 * set. Any exception is caught and its stack trace printed.
 */
package com.dalvelia.announcement.test;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.hl7.client.COBClassModelHl7Client;
import com.lanbelor.susi.hl7.client.IIResource;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.dalvelia.announcement.sender.DeathAnnouncementSendTransaction;

import java.util.Date;
import java.util.HashMap;

public class PatientUpdateTest {

	public static void main(String[] args) {
		try {
			COBClassModelHl7Client.init();

			PixV3ClientResource pixClient = createPixClient();
			PdqV3ClientResource pdqClient = createPdqClient();
			// Only the PIX and PDQ clients are passed; the other five constructor arguments are
			// null.
			DeathAnnouncementSendTransaction trs = new DeathAnnouncementSendTransaction(
					null, null, null, pixClient, pdqClient, null, null);
			STLSoapSysOut stl = new STLSoapSysOut();

			// The patient identifier is a single string in HL7 CX form: an id followed by an
			// assigning-authority OID marked ISO. It is sent with the current time, a null
			// argument and an STLSoapSysOut instance.
			trs.updatePatient("IHERED-1004^^^&1.3.6.1.4.1.21367.13.20.1000&ISO",
					new Date(), null, stl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static PixV3ClientResource createPixClient() throws Exception {

		// All five identity resources use the same root value and differ only in their key.
		IIResource authorOrPerformer = createII("authorOrPerformer", "1.2.3.4.5");
		IIResource receiverDevice = createII("receiverDevice", "1.2.3.4.5");
		IIResource receiverOrganization = createII("receiverOrganization",
				"1.2.3.4.5");
		IIResource sendingDevice = createII("sendingDevice", "1.2.3.4.5");
		IIResource senderOrganization = createII("senderOrganization",
				"1.2.3.4.5");

		WSEImpl wse = new WSEImpl();
		HashMap<String, String> wseAttributes = new HashMap<String, String>();
		wseAttributes.put("key", "WSE");
		wseAttributes.put("url", "http://localhost:8080/SpiritPIX/PIXManager");
		wse.setAttributes(wseAttributes);
		wse.afterInitCS();

		// The local named pdqClient holds the PIX client; all six children and its attributes are
		// added before afterInitCS is called last.
		PixV3ClientResource pdqClient = new PixV3ClientResource();
		pdqClient.addChild(authorOrPerformer);
		pdqClient.addChild(receiverDevice);
		pdqClient.addChild(receiverOrganization);
		pdqClient.addChild(sendingDevice);
		pdqClient.addChild(senderOrganization);
		pdqClient.addChild(wse);
		HashMap<String, String> attributes = new HashMap<String, String>();
		attributes.put("key", "PixV3Client");
		// addElgaTransactionID is set to false here and in the PDQ client alike.
		attributes.put("addElgaTransactionID", "false");
		pdqClient.setAttributes(attributes);

		pdqClient.afterInitCS();
		return pdqClient;
	}

	private static PdqV3ClientResource createPdqClient() throws Exception {
		IIResource authorOrPerformer = createII("authorOrPerformer", "1.2.3.4.5");
		IIResource receiverDevice = createII("receiverDevice", "1.2.3.4.5");
		IIResource receiverOrganization = createII("receiverOrganization",
				"1.2.3.4.5");
		IIResource sendingDevice = createII("sendingDevice", "1.2.3.4.5");
		IIResource senderOrganization = createII("senderOrganization",
				"1.2.3.4.5");

		WSEImpl wse = new WSEImpl();
		HashMap<String, String> wseAttributes = new HashMap<String, String>();
		wseAttributes.put("key", "WSE");
		wseAttributes
				.put("url", "http://localhost:8080/SpiritPIX/PDQSupplier");
		wse.setAttributes(wseAttributes);
		wse.afterInitCS();

		PdqV3ClientResource pdqClient = new PdqV3ClientResource();
		pdqClient.addChild(authorOrPerformer);
		pdqClient.addChild(receiverDevice);
		pdqClient.addChild(receiverOrganization);
		pdqClient.addChild(sendingDevice);
		pdqClient.addChild(senderOrganization);
		pdqClient.addChild(wse);
		HashMap<String, String> attributes = new HashMap<String, String>();
		attributes.put("key", "PdqV3Client");
		attributes.put("addElgaTransactionID", "false");
		pdqClient.setAttributes(attributes);

		pdqClient.afterInitCS();
		return pdqClient;
	}

	/**
	 * Creates one IIResource from a key and a root and runs afterInitCS on it; a
	 * CodeSystemException from this setup propagates to the caller.
	 */
	private static IIResource createII(String key, String root) throws CodeSystemException {
		IIResource ret = new IIResource();
		HashMap<String, String> attributes = new HashMap<String, String>();
		attributes.put("key", key);
		attributes.put("root", root);
		ret.setAttributes(attributes);
		ret.afterInitCS();
		return ret;
	}

}
