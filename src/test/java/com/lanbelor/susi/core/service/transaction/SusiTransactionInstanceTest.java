/*
 * Runs the first transaction of a configured service of the SusiTransactionTest code system and
 * checks how the exceptions raised by its handlers are collected and whether the service marks
 * them as handled. The configuration is loaded once for the class. The run helper builds a fresh
 * transaction instance with empty data and its own STL action, executes it and returns the
 * instance for inspection.
 */
package com.lanbelor.susi.core.service.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.translog.log.obj.STLAction;

class SusiTransactionInstanceTest {

	/**
	 * Shared by both tests; it is loaded in load only after the code-system directory has been
	 * set.
	 */
	private static SusiCfg cfg;

	@BeforeAll
	static void load() throws Exception {
		System.setProperty("SPIRIT_CODESYSTEM_DIR", new File(SusiTransactionInstanceTest.class.getResource("/spiritCfg/cs").toURI()).getPath());
		cfg = new SUSICfgAccess("SusiTransactionTest").cfg();
	}

	private static SusiTransactionInstance run(String serviceKey) throws SException, Exception {
		SusiService service = cfg.filter().service(serviceKey, true);
		// Only the first transaction in the service's list is run.
		SusiTransaction t = service.filter().transactionList().next();
		SusiTransactionInstance trans = t.createTransactionInstance(new SusiTransactionDataImpl() {
		}, service, t, service.stlInstance(new STLAction("test")));
		trans.execute();
		return trans;
	}

	/**
	 * A throwing handler stops the rest of its step; the ERROR/FINALIZE steps still run, and the
	 * daemon (the service) marks the errors handled.
	 */
	@Test
	void thrownExceptionIsHandledByTheService() throws Exception {
		SusiTransactionInstance trans = run("Handling");
		List<SException> e = trans.exceptions();
		// The codes come back in the order they were raised: first the handler's error, then the
		// one raised while finalizing.
		assertEquals(List.of("TEST-0001", "TEST-0003"), e.stream().map(x -> x.getInfo().getCode()).toList());
		assertEquals(SExceptionInfo.ExternalReturnable.NO, e.get(0).getInfo().externalReturnable());
		assertEquals("finalize still runs", e.get(1).getInfo().getText());
		assertTrue(trans.exceptionsHandled());
		assertTrue(trans.allExceptionsHandled());
	}

	/** A service that does not handle errors makes the transaction fail. */
	@Test
	void unhandledExceptionFailsTheTransaction() {
		// With NotHandling, execute throws instead of returning, and the exception's info is the
		// ErrorHandlingDidNotHappen constant itself.
		SException e = assertThrows(SException.class, () -> run("NotHandling"));
		assertEquals(SExceptionInfo.ErrorHandlingDidNotHappen, e.getInfo());
	}
}
