package com.lanbelor.cdm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lanbelor.cdm.define.model.OrderStatus;
import com.lanbelor.cdm.define.model.OrderType;
import com.lanbelor.cdm.persistence.CDMDBAccess;
import com.lanbelor.generalpurpose.utils.time.TimeTool;
import com.lanbelor.susi.TestJetty;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.daemon.SusiDaemon;
import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.susi.http.SusiHttpServer;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.translog.log.obj.STLAction;
import com.melvitro.dto.cdm.CDMOrderDto;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.susi.DtoDSService;

/**
 * The CDM order service of the web sample (CDMServer, CDMService CDM, daemon CDMIncubation) with its PIX peer in an
 * embedded Jetty, on the local PostgreSQL (table cdm_order). The home communities of the configuration are new per run.
 */
class CDMServiceTest
{
	static final String CS = "CDMTest";
	static final String PATIENT = "4711^^^&amp;1.2.40.0.34.99.1&amp;ISO";
	static TestJetty jetty;
	static String base, hc1, hc2;
	static SusiCfg cfg;
	static DtoDSService ds;

	@BeforeAll
	static void start(@TempDir Path csDir) throws Exception
	{
		String run = "" + System.nanoTime();
		hc1 = "urn:oid:1.2.40.0.34.99.10." + run;
		hc2 = "urn:oid:1.2.40.0.34.99.20." + run;
		jetty = new TestJetty(csDir, CS, "/susi", "@RUN@", run);
		base = jetty.base;
		cfg = new SUSICfgAccess(CS).cfg();
		ds = (DtoDSService)cfg.filter().findObject("DtoDatasourceCDM", true);
		try(Connection c = ds.getConnection(); Statement s = c.createStatement())
		{
			s.execute(new String(CDMServiceTest.class.getResourceAsStream("/sql/cdm_order.sql").readAllBytes(), StandardCharsets.UTF_8));
		}
		jetty.servlets(SusiSoapServer.class, "Hl7V3Peer").servlet("CDMServer", SusiHttpServer.class, 1).servlet("CDM", SusiSoapServer.class, 2).start();
	}

	@AfterAll
	static void stop() throws Exception
	{
		jetty.stop();
	}

	static String soap(String action, String body) throws Exception
	{
		String env = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\"><s:Header><a:Action>"
				+ action + "</a:Action><a:MessageID>urn:uuid:" + UUID.randomUUID() + "</a:MessageID></s:Header><s:Body>" + body + "</s:Body></s:Envelope>";
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "CDM")).header("Content-Type", "application/soap+xml")
				.POST(HttpRequest.BodyPublishers.ofString(env)).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	static String addOrder(String... orders) throws Exception
	{
		return soap("addOrder", "<AddOrderRequest xmlns=\"com:tiani-spirit:cdm\">" + String.join("", orders) + "</AddOrderRequest>");
	}

	static String order(String bpkgh, OrderType type, long agoMillis, String docid)
	{
		return "<AddOrder bpkgh=\"" + bpkgh + "\" type=\"" + type + "\" timestamp=\""
				+ TimeTool.date2StrgUTC(new Date(System.currentTimeMillis() - agoMillis)) + "\"" + (docid != null ? " docid=\"" + docid + "\"" : "") + "/>";
	}

	static List<String> attrs(String xml, String element, String attr)
	{
		List<String> values = new ArrayList<>();
		Matcher m = Pattern.compile("<(\\w+:)?" + element + "\\b[^>]*?\\b" + attr + "=\"([^\"]*)\"").matcher(xml);
		while(m.find())
			values.add(m.group(m.groupCount()));
		return values;
	}

	/** homecomid:type:status of the orders, by their orderid, or of the orders of a document. */
	static List<String> rows(String column, List<String> values) throws Exception
	{
		List<String> rows = new ArrayList<>();
		try(Connection c = ds.getConnection(); PreparedStatement ps = c.prepareStatement("select homecomid, type, status, cddstatus from cdm_order where "
				+ column + " = any(?) order by homecomid, type"))
		{
			ps.setArray(1, c.createArrayOf("varchar", values.toArray()));
			try(ResultSet rs = ps.executeQuery())
			{
				while(rs.next())
					rows.add(rs.getString(1) + ":" + rs.getInt(2) + ":" + rs.getInt(3) + (column.equals("id") ? ":" + rs.getInt(4) : ""));
			}
		}
		return rows;
	}

	static CDMOrderDto stored(String homecomid, OrderStatus status) throws Exception
	{
		CDMOrderDto o = new CDMOrderDto();
		o.setBpkgh("4711^^^&1.2.40.0.34.99.1&ISO");
		o.setHomecomid(homecomid);
		o.setStatus(status.value());
		o.setCddrqcnt(0);
		o.setCddstatus(-1);
		o.setType(OrderType.OptOut.value());
		o.setOrderid(UUID.randomUUID().toString());
		o.setTimestamp(new Date());
		new CDMDBAccess(new DtoConnect(ds, new STLSysOut())).insertOrder(o, true);
		return o;
	}

	/**
	 * A delete for a document and an opt-out are validated, split per affinity domain through the PIX query (the delete
	 * for its own domain only, the opt-out for both communities of the patient) and stored in INCUBATION; a repeated
	 * delete for the document is not stored again; an order without bpkgh is refused
	 * (NO_BPKGH_IN_ORDER in CN_ADD_ORDER, which is not returnable: the fault carries the default CDM error).
	 */
	@Test
	void addOrder() throws Exception
	{
		String doc = "doc-" + UUID.randomUUID();
		String rsp = addOrder(order(PATIENT, OrderType.GDADelete, 0, doc), order(PATIENT, OrderType.OptOut, 0, null));
		assertEquals(List.of("SUCCESS", "SUCCESS", "SUCCESS", "SUCCESS"), attrs(rsp, "(AddOrderResponse|Order)", "status"), rsp);
		assertEquals(List.of(hc1 + ":0:0", hc1 + ":4:0", hc2 + ":0:0"), rows("orderid", attrs(rsp, "Order", "id")));

		rsp = addOrder(order(PATIENT, OrderType.GDADelete, 0, doc));
		assertEquals(List.of("SUCCESS"), attrs(rsp, "(AddOrderResponse|Order)", "status"), rsp);
		assertEquals(List.of(hc1 + ":4:0"), rows("docid", List.of(doc)));

		rsp = addOrder(order("", OrderType.OptOut, 0, null));
		assertTrue(rsp.contains("Fault") && rsp.contains("<susi:code xmlns:susi=\"urn:susi:soap:fault\">CDM-0001</susi:code>"), rsp);
	}

	/** The incubation daemon sets the orders older than their Incubation time (opt-outs: 30 seconds) to PUBLIC. */
	@Test
	void incubationPublishesOldOrders() throws Exception
	{
		List<String> old = attrs(addOrder(order(PATIENT, OrderType.OptOut, 60_000, null)), "Order", "id");
		List<String> young = attrs(addOrder(order(PATIENT, OrderType.OptOut, 0, null)), "Order", "id");
		assertEquals(List.of(hc1 + ":0:0", hc2 + ":0:0"), rows("orderid", old));

		SusiDaemon daemon = (SusiDaemon)cfg.filter().findObject("CDMIncubation", true);
		DaemonTransactionInstance trans = new DaemonTransactionInstance(new SusiTransactionDataImpl() {
		}, daemon.filter().transactionList().next(), daemon.stlInstance(new STLAction("test")), daemon);
		trans.execute();
		assertEquals(List.of(hc1 + ":0:1", hc2 + ":0:1"), rows("orderid", old));
		assertEquals(List.of(hc1 + ":0:0", hc2 + ":0:0"), rows("orderid", young));
	}

	/**
	 * QueryOrders returns a home community's PUBLIC orders as DeleteItems and counts each request; past maxRetryCnt (3)
	 * the order is no longer returned; without homeCommunityID the answer is a DeleteItemQueryResponse with the error.
	 */
	@Test
	void queryOrders() throws Exception
	{
		String hc = "urn:oid:1.2.40.0.34.99.30." + System.nanoTime();
		CDMOrderDto pub = stored(hc, OrderStatus.PUBLIC);
		stored(hc, OrderStatus.INCUBATION);
		String query = "<DeleteItemQueryRequest xmlns=\"com:tiani-spirit:cdm\" homeCommunityID=\"" + hc + "\"/>";
		for(int i = 1; i <= 3; i++)
		{
			String rsp = soap("queryOrders", query);
			assertEquals(List.of(pub.getId()), attrs(rsp, "DeleteItem", "id"), rsp);
			assertEquals(List.of("" + i), attrs(rsp, "DeleteItem", "cddrqcnt"));
		}
		String rsp = soap("queryOrders", query);
		assertTrue(rsp.contains("DeleteItemQueryResponse") && attrs(rsp, "DeleteItem", "id").isEmpty(), rsp);

		rsp = soap("queryOrders", "<DeleteItemQueryRequest xmlns=\"com:tiani-spirit:cdm\"/>");
		assertEquals(List.of("CDM-0018"), attrs(rsp, "Error", "errorCode"), rsp);
		assertTrue(rsp.contains("DeleteItemQueryResponse") && !rsp.contains("Fault"), rsp);
	}

	/** ConfirmOrder sets DELETED on CDD success and FAILED otherwise, with the CDD status; an unknown id is refused. */
	@Test
	void confirmOrder() throws Exception
	{
		CDMOrderDto ok = stored("urn:oid:1.2.40.0.34.99.31", OrderStatus.PUBLIC), failed = stored("urn:oid:1.2.40.0.34.99.31", OrderStatus.PUBLIC);
		String confirm = "<DelteItemConfirmationRequest xmlns=\"com:tiani-spirit:cdm\" id=\"%s\" status=\"%s\"/>";
		assertEquals(List.of("SUCCESS"), attrs(soap("confirmOrder", confirm.formatted(ok.getId(), 0)), "DeleteItemConfirmResponse", "status"));
		assertEquals(List.of("SUCCESS"), attrs(soap("confirmOrder", confirm.formatted(failed.getId(), 1)), "DeleteItemConfirmResponse", "status"));
		assertEquals(List.of("urn:oid:1.2.40.0.34.99.31:0:4:0"), rows("id", List.of(ok.getId())));
		assertEquals(List.of("urn:oid:1.2.40.0.34.99.31:0:3:1"), rows("id", List.of(failed.getId())));

		String rsp = soap("confirmOrder", confirm.formatted("no-such-order", 0));
		assertTrue(rsp.contains("Fault") && rsp.contains("CDM-0001"), rsp);
	}
}
