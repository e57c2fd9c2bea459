/*
 * Checks STLSoap transaction logs created through their factories. A SOAP request and response
 * built with an STLSoapMsgCreatorCallBack are recorded and written in one record at commit. The
 * STLRecords extension captures that record at DEBUG. The second test checks that the thread STL
 * of an STLSoapXds is also an STLSoapXds, and that its context and the parent's subTransaction
 * entry link the two records.
 */
package com.lanbelor.translog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.w3c.dom.Document;

import com.lanbelor.generalpurpose.utils.reflection.ClassForName;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLFacBase;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.STLSoapMsgCreatorCallBack;
import com.lanbelor.translog.xds.STLFacSoapXds;
import com.lanbelor.translog.xds.STLSoapXds;

import jakarta.xml.soap.SOAPMessage;

/** A service's STLSoap records the SOAP messages of a transaction and is written once. */
class STLSoapTest {

	@RegisterExtension
	final STLRecords stlRecords = new STLRecords(Level.DEBUG); // messages are contents at DEBUG
	private final List<String> records = stlRecords.records;

	/**
	 * Builds a SOAP 1.2 message whose body holds x:Query, with the callback bound to the given
	 * STL. msgID is null for the response.
	 */
	private static SOAPMessage soap(STL stl, String msgID) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document body = f.newDocumentBuilder().newDocument();
		body.appendChild(body.createElementNS("urn:x", "x:Query"));
		SoapParameter p = new SoapParameter(new SoapEndpoint("http://localhost/wse", "SOAP 1.2 Protocol"), "urn:a", null, msgID, null);
		return new SoapMessageCreator(new STLSoapMsgCreatorCallBack(stl, true, null)).createSoap(p, body);
	}

	@Test
	void soapRequestAndResponseAreRecordedAndCommittedOnce() throws Exception {
		// the core loads the factory by name and initialises it
		STLFacBase<STL> fac = new ClassForName<STLFacBase<STL>>("com.lanbelor.translog.soap.STLFacSoap", true).instance();
		// A factory created by name has no settings until init gives it type, device, actor and
		// instance.
		fac.init(STLType.Frontend, STLDevice.SUSI, STLActor.XDS, new STLActorInstance("svc"), null, STLCurrentThreadPolicy.DoNotAddToCurrentThread);
		STLSoap stl = (STLSoap) fac.instantiate(new STLAction("query"));
		// The context is set before the request is built so that the request's MIME headers carry
		// it, as checked below.
		stl.contextID("ctx-1");

		SOAPMessage rq = soap(stl, "uuid:RQ-1");
		// The recorded request keeps the message ID given when the message was built.
		assertEquals("uuid:RQ-1", stl.addSoapRequest(rq, "querySoapRq").getMsgID());
		assertEquals("ctx-1", rq.getMimeHeaders().getHeader("contextID")[0]);
		// The transportID header holds the STL's own ID.
		assertEquals(stl.getID().value(), rq.getMimeHeaders().getHeader("transportID")[0]);
		stl.addSoapResponse(soap(stl, null), "querySoapRsp");
		stl.commit();

		// Request and response go into the one record written by commit.
		assertEquals(1, records.size());
		String r = records.get(0);
		assertTrue(r.contains("Frontend/SUSI/XDS/svc query") && r.contains("context=ctx-1"), r);
		assertTrue(r.contains("content request querySoapRq (") && r.contains("uuid:RQ-1"), r);
		assertTrue(r.contains("content response querySoapRsp ("), r);
	}

	@Test
	void threadStlOfAnXdsStlIsAnXdsStlInTheSameContext() {
		STLSoapXds stl = new STLFacSoapXds(STLType.Frontend, STLDevice.SUSI, STLActor.XCA, null, new STLActorInstance("xca"),
				STLCurrentThreadPolicy.DoNotAddToCurrentThread).instantiate(new STLAction("retrieve"));
		// The thread STL's action reads "Xca4:assertion-1" in its record.
		STLSoap thread = stl.stlForThread("Xca4", "assertion-1");
		assertTrue(thread instanceof STLSoapXds);
		// The thread STL is committed first, so its record is records.get(0) and the parent's is
		// records.get(1).
		thread.commit();
		stl.commit();
		String parentId = stl.getID().value();
		// The thread's context is the parent ID written twice with a slash, as
		// "parentId/parentId".
		assertTrue(records.get(0).contains("Frontend/SUSI/XCA/xca Xca4:assertion-1") && records.get(0).contains("context=" + parentId + "/" + parentId),
				records.get(0));
		// The parent's record names the thread STL's ID as its subTransaction.
		assertTrue(records.get(1).contains("subTransaction=" + thread.getID().value()), records.get(1));
	}
}
