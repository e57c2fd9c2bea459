/*
 * Builds a one-element AddOrderRequest document for a registry document delete order and, unless
 * test mode is on, sends it through a SOAP client to the configured endpoint, logging the outcome
 * to the transaction's log.
 */
package com.lanbelor.xds.impl.misc.rtm;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.generalpurpose.utils.time.TimeTool;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.STLSoapSysOut;

import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Sends a delete order of a registry document (order type 101, RTMDelete) to the CDM order service (SOAP action
 * addOrder, namespace com:tiani-spirit:cdm); in test mode the order is only logged.
 */
public class CDMaddDeleteOrder {
	static final String NS = "com:tiani-spirit:cdm";
	static final String RTM_DELETE = "101";
	private final WSE cdm;
	private final boolean testMode;

	public CDMaddDeleteOrder(WSE cdm, boolean testMode) {
		this.cdm = cdm;
		this.testMode = testMode;
	}

	/**
	 * The patient id goes into the bpkgh attribute and the timestamp is formatted as UTC.
	 */
	public void createCDMOrder(DaemonTransactionInstance trans, String patientId, String docUuid, Date timestamp) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().newDocument();
		Element rq = doc.createElementNS(NS, "AddOrderRequest");
		Element order = doc.createElementNS(NS, "AddOrder");
		order.setAttribute("bpkgh", patientId);
		order.setAttribute("type", RTM_DELETE);
		order.setAttribute("timestamp", TimeTool.date2StrgUTC(timestamp));
		order.setAttribute("docid", docUuid);
		rq.appendChild(order);
		doc.appendChild(rq);
		// The request is built even in test mode; it is only not sent.
		if (testMode) {
			trans.stl().info("TESTMODE - delete order not sent: patient [" + patientId + "] document [" + docUuid + "]");
			return;
		}
		// The SOAP client takes an STLSoap, so a transaction log of another kind is replaced by a
		// new STLSoapSysOut.
		STLSoap stl = trans.stl() instanceof STLSoap ? (STLSoap) trans.stl() : new STLSoapSysOut();
		// No extra header elements are passed; the request root is sent with action addOrder.
		new SusiSoapClient(cdm, new Element[] {}, stl).processSoap(rq, "addOrder");
		trans.stl().info("delete order sent to " + cdm.url() + ": patient [" + patientId + "] document [" + docUuid + "]");
	}
}
