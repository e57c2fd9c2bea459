/*
 * Runs HL7 v3 PIX and PDQ queries against SOAP services served by an embedded Jetty that is
 * started once for the class. The Jetty writes the code system into a temporary directory and
 * registers the three named servlets under /susi. Its base address is kept so the PDQ consumer can
 * be pointed at the UpiPdq servlet, while the PIX clients come from the configuration by key. The
 * Jetty is stopped after all tests.
 */
package com.lanbelor.susi.hl7.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.hl7v3.clients.PdqV3Consumer;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.extractor.FindCandidatesResponseExtractor;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient;
import com.lanbelor.susi.TestJetty;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.translog.soap.STLSoapSysOut;
import java.net.URL;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PIX query of a configured PixV3ClientResource (as 006's AddOrderHandler and 015 run it) against the web sample's
 * HL7 v3 peer, and the PDQ supplier UpiPdq (011's UPIPDQHandler with upi.mapper) asking the sample's UPI stand-in, in an
 * embedded Jetty.
 */
class Hl7ClientResourceTest
{
	/**
	 * Code system name; it is also the prefix of the resource keys looked up below.
	 */
	static final String CS = "Hl7ClientResourceTest";
	static TestJetty jetty;
	/**
	 * Base URL of the running Jetty; servlet names are appended to it.
	 */
	static String base;

	@BeforeAll
	static void start(@TempDir Path csDir) throws Exception
	{
		// A @TempDir parameter of a static @BeforeAll method lasts for the whole class, so the
		// written code system stays readable until the Jetty is stopped.
		jetty = new TestJetty(csDir, CS, "/susi").servlets(SusiSoapServer.class, "Hl7V3Peer", "UpiSpid", "UpiPdq").start();
		base = jetty.base;
	}

	@AfterAll
	static void stop() throws Exception
	{
		jetty.stop();
	}

	@Test
	void pixQuery() throws Exception
	{
		PixV3ClientResource pix = (PixV3ClientResource)SUSICfgAccess.accessResource(CS + ":pixClient");
		// The patient id is given as a v2 CX string with an ISO assigning authority; the found
		// list has at least two ids, and the second is checked in the same CX form.
		PixQueryRsp found = pix.queryForIdentfiers(new PatIdImpl("4711^^^&1.2.40.0.34.99.1&ISO"), null, new STLSoapSysOut(), null);
		assertTrue(found.patientExists());
		assertEquals("K-0815^^^&1.2.40.0.34.99.2&ISO", found.getIDs().get(1).getXdsCX());

		// A second configured client: its query for an unknown id returns a response with
		// patientExists false, not an error.
		PixV3ClientResource nf = (PixV3ClientResource)SUSICfgAccess.accessResource(CS + ":pixClientNF");
		assertFalse(nf.queryForIdentfiers(new PatIdImpl("9999^^^&1.2.40.0.34.99.1&ISO"), null, new STLSoapSysOut(), null).patientExists());
	}

	@Test
	void upiPdqQuery() throws Exception
	{
		PdqV3Consumer pdq = new PdqV3Consumer();
		pdq.setEndpoint(new URL(base + "UpiPdq"));
		// The sender id set here comes back as the receiver device of the response, which the last
		// assertion checks.
		pdq.setSender(IdentifierCreator.createIdentifier("1.2.3.999.10", null), null);
		pdq.addId(IdentifierCreator.createIdentifier("2.16.756.5.32", "7560455909127"));
		PRPAIN201306UV02 rsp = pdq.findCandidatesQuerySend(pdq.findCandidatesQueryParse());
		// OK as query response code means candidates were found; index 0 below takes the first
		// patient.
		assertEquals("OK", rsp.getControlActProcess().getQueryAck().getQueryResponseCode().getCode());
		PRPAMT201310UV02Patient patient = FindCandidatesResponseExtractor.extractPatient(rsp, 0);
		assertEquals("761337610411265304", patient.getId().get(1).getExtension());
		assertEquals("19800314", PatientExtractor.extractHL7BirthTime(patient));
		assertEquals("1.2.3.999.10", rsp.getReceiver().get(0).getDevice().getId().get(0).getRoot());

		// This consumer sets no sender and asks for an unknown id; the supplier answers with an AE
		// acknowledgement instead of a candidate list.
		PdqV3Consumer unknown = new PdqV3Consumer();
		unknown.setEndpoint(new URL(base + "UpiPdq"));
		unknown.addId(IdentifierCreator.createIdentifier("2.16.756.5.32", "7560000000001"));
		PRPAIN201306UV02 error = unknown.findCandidatesQuerySend(unknown.findCandidatesQueryParse());
		assertEquals("AE", error.getAcknowledgement().get(0).getTypeCode().getCode());
	}
}
