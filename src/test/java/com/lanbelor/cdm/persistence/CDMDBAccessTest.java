/*
 * Runs CDMDBAccess against the real order table of the DtoTest datasource and drives SUSI daemons
 * taken from the DtoTest configuration. load must run first: it sets the code system directory to
 * the test resources, loads the configuration and runs cdm_order.sql, leaving cfg and ds shared by
 * all tests. Orders come from the order helper with random docid and orderid. Tests that query by
 * home community make the homecomid unique with System.nanoTime, so rows left from earlier runs do
 * not match.
 */
package com.lanbelor.cdm.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanbelor.cdm.define.model.OrderStatus;
import com.lanbelor.cdm.define.model.OrderType;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.daemon.SusiDaemon;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.translog.log.obj.STLAction;
import com.melvitro.dto.cdm.CDMOrderDto;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.susi.DtoDSService;

/**
 * The CDM order table on the local PostgreSQL (see README: database susi, user susi), through the
 * DtoDatasource of the code system DtoTest.
 */
class CDMDBAccessTest {

	/**
	 * Set once in load and read by run, which looks daemons up in this configuration.
	 */
	private static SusiCfg cfg;
	/**
	 * Shared datasource; dba() wraps it in a new DtoConnect on each call, logging through
	 * STLSysOut.
	 */
	private static DtoDSService ds;

	@BeforeAll
	static void load() throws Exception {
		// Set before the configuration is loaded; the directory is resolved from the class path
		// resource /spiritCfg/cs.
		System.setProperty("SPIRIT_CODESYSTEM_DIR", new File(CDMDBAccessTest.class.getResource("/spiritCfg/cs").toURI()).getPath());
		cfg = new SUSICfgAccess("DtoTest").cfg();
		ds = (DtoDSService) SUSICfgAccess.accessResource("DtoTest:DtoDatasourceCDM");
		try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
			// The whole script is sent as one statement string, and try-with-resources closes the
			// statement and the connection.
			s.execute(new String(CDMDBAccessTest.class.getResourceAsStream("/sql/cdm_order.sql").readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static CDMOrderDto order(String homecomid, OrderStatus status, int cddrqcnt, OrderType type, Date timestamp) {
		CDMOrderDto o = new CDMOrderDto();
		// bpkgh is built from the count and the status code, so orders with equal count and status
		// share the same bpkgh.
		o.setBpkgh("BP" + cddrqcnt + status);
		o.setHomecomid(homecomid);
		o.setStatus(status.value());
		o.setCddrqcnt(cddrqcnt);
		o.setType(type.value());
		// Random docid and orderid tie checkOrderExistsForDocId and the orderid comparisons to a
		// single inserted row, even across runs.
		o.setDocid(UUID.randomUUID().toString());
		o.setOrderid(UUID.randomUUID().toString());
		o.setTimestamp(timestamp);
		return o;
	}

	private static CDMDBAccess dba() {
		return new CDMDBAccess(new DtoConnect(ds, new STLSysOut()));
	}

	/**
	 * Finds the named daemon service, takes the first transaction of its list and builds an
	 * instance with an empty data object. It then caches order under the key "order", which
	 * InsertOrderTestHandler reads, and executes it; callers inspect hasExceptions on the returned
	 * instance.
	 */
	private static SusiTransactionInstance run(String daemon, CDMOrderDto order) throws Exception {
		SusiDaemon service = (SusiDaemon) cfg.filter().service(daemon, true);
		SusiTransaction t = service.filter().transactionList().next();
		SusiTransactionInstance trans = new DaemonTransactionInstance(new SusiTransactionDataImpl() {
		}, t, service.stlInstance(new STLAction("test")), service);
		trans.data().storeCachedObject("order", order);
		trans.execute();
		return trans;
	}

	/**
	 * Orders of a home community are fetched with (homecomid = ? and cddrqcnt < ?) and (status = ?
	 * or ? or ?), updated by their primary key, and no longer fetched once past the retry count.
	 */
	@Test
	void ordersAreInsertedFetchedAndUpdated() throws Exception {
		String hc = "urn:oid:1.2.3." + System.nanoTime();
		Date now = new Date();
		CDMDBAccess dba = dba();
		CDMOrderDto pub = order(hc, OrderStatus.PUBLIC, 0, OrderType.Document, now);
		CDMOrderDto failed = order(hc, OrderStatus.FAILED, 2, OrderType.Document, now);
		// insertOrder reports the rows written, here 1.
		assertEquals(1, dba.insertOrder(pub, true));
		dba.insertOrder(failed, true);
		// Excluded from the query below: cddrqcnt 3 is not below the limit 3, the INCUBATION order
		// is left out by its status, and the last row has another homecomid.
		dba.insertOrder(order(hc, OrderStatus.ORDERED, 3, OrderType.Document, now), true);
		dba.insertOrder(order(hc, OrderStatus.INCUBATION, 0, OrderType.Document, now), true);
		dba.insertOrder(order("other" + hc, OrderStatus.PUBLIC, 0, OrderType.Document, now), true);

		ArrayList<CDMOrderDto> found = dba.queryOrdersViaHomeComId(hc, 3, 10);
		assertEquals(Set.of(pub.getOrderid(), failed.getOrderid()), found.stream().map(CDMOrderDto::getOrderid).collect(Collectors.toSet()));
		CDMOrderDto read = found.stream().filter(o -> o.getOrderid().equals(pub.getOrderid())).findFirst().get();
		assertEquals(pub.getId(), read.getId());
		assertEquals(pub.getDocid(), read.getDocid());
		assertEquals(now.getTime(), read.getTimestamp().getTime());
		// With orderAmount 1, only one of the two matching rows comes back.
		assertEquals(1, dba.queryOrdersViaHomeComId(hc, 3, 1).size(), "at most orderAmount orders");

		// The counts become 1 and 3, so after the update failed reaches the limit 3 and drops out
		// of the next query, while pub stays with count 1.
		for (CDMOrderDto o : found) o.setCddrqcnt(o.getCddrqcnt() + 1);
		assertEquals(2, dba.updateOrder(found));
		found = dba.queryOrdersViaHomeComId(hc, 3, 10);
		assertEquals(List.of(pub.getOrderid()), found.stream().map(CDMOrderDto::getOrderid).toList());
		assertEquals(1, found.get(0).getCddrqcnt());

		// The lookup matches docid and type together: the same docid with another type is not
		// found.
		assertTrue(dba.checkOrderExistsForDocId(pub.getDocid(), OrderType.Document));
		assertFalse(dba.checkOrderExistsForDocId(pub.getDocid(), OrderType.Repair));
	}

	/** An order inserted in a transaction that fails is rolled back; one that succeeds is committed. */
	@Test
	void insertIsCommittedOrRolledBackWithTheTransaction() throws Exception {
		// Commit and Rollback name daemons of the DtoTest configuration; the distinct random
		// docids let each order's presence be checked on its own afterwards.
		CDMOrderDto ok = order("urn:oid:1.2.4", OrderStatus.INCUBATION, 0, OrderType.GDADelete, new Date());
		CDMOrderDto lost = order("urn:oid:1.2.4", OrderStatus.INCUBATION, 0, OrderType.GDADelete, new Date());
		assertFalse(run("Commit", ok).hasExceptions());
		// The Rollback daemon's transaction ends with exceptions, and the row inserted in it is
		// then absent from the table.
		assertTrue(run("Rollback", lost).hasExceptions());
		assertTrue(dba().checkOrderExistsForDocId(ok.getDocid(), OrderType.GDADelete));
		assertFalse(dba().checkOrderExistsForDocId(lost.getDocid(), OrderType.GDADelete));
	}

	/**
	 * The incubation daemon sets incubated orders older than its incubation time to PUBLIC; the
	 * order then is confirmed (status and cddstatus set by its id).
	 */
	@Test
	void incubatedOrdersArePublishedAndConfirmed() throws Exception {
		String hc = "urn:oid:1.2.5." + System.nanoTime();
		// One order is two minutes old and one is just created; only the old one is expected past
		// the incubation time configured for the daemon.
		CDMOrderDto old = order(hc, OrderStatus.INCUBATION, 0, OrderType.OptOut, new Date(System.currentTimeMillis() - 120_000));
		CDMOrderDto young = order(hc, OrderStatus.INCUBATION, 0, OrderType.OptOut, new Date());
		dba().insertOrder(old, true);
		dba().insertOrder(young, true);
		// The incubation run needs no cached order, so null is stored under "order".
		assertFalse(run("Incubation", null).hasExceptions());
		List<CDMOrderDto> found = dba().queryOrdersViaHomeComId(hc, 3, 10);
		// young keeps INCUBATION and is not fetched, so only old comes back, now as PUBLIC.
		assertEquals(List.of(old.getId()), found.stream().map(CDMOrderDto::getId).toList());
		assertEquals(OrderStatus.PUBLIC.value(), found.get(0).getStatus());

		// confirmOrder returns the rows changed: 1 for an existing id and 0 for an unknown one.
		assertEquals(1, dba().confirmOrder(old.getId(), OrderStatus.FAILED.value(), 1));
		assertEquals(0, dba().confirmOrder("no such id", OrderStatus.FAILED.value(), 1));
		// old is still fetched, because its cddrqcnt is 0, and now carries FAILED, so the new
		// status was written.
		assertEquals(OrderStatus.FAILED.value(), dba().queryOrdersViaHomeComId(hc, 3, 10).get(0).getStatus());
	}
}
