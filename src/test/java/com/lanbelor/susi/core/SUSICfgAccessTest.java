/*
 * Exercises SUSICfgAccess against the SUSICfgAccessTest code system read from the test classpath.
 * It covers static look-ups by a colon-joined key or by system and key, and matching of resources
 * by path pattern and a "name=value" filter. It also covers service look-up, the argument and
 * lookup errors, and a filtered value resolver fed with request data. The @BeforeAll hook sets
 * SPIRIT_CODESYSTEM_DIR before any look-up, so every test reads the same configuration folder.
 */
package com.lanbelor.susi.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.TCPE;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.susi.core.exception.MultipleResourcesFound;
import com.lanbelor.susi.core.exception.WrongArgumentsExcption;
import com.lanbelor.susi.core.resolver.FilteredValueResolver;
import com.lanbelor.susi.core.service.GenericSusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.translog.log.msg.STLSysOut;

class SUSICfgAccessTest {

	/**
	 * Code system name; it is also the prefix of the "system:key" strings passed to the
	 * one-argument look-ups.
	 */
	private static final String CS = "SUSICfgAccessTest";

	@BeforeAll
	static void codeSystemDir() throws Exception {
		// Points the code-system reader at the resources folder; it must run before the first
		// look-up, since no test passes a directory itself.
		System.setProperty("SPIRIT_CODESYSTEM_DIR", new File(SUSICfgAccessTest.class.getResource("/spiritCfg/cs").toURI()).getPath());
	}

	/** The static look-ups return the configured objects of the named code system. */
	@Test
	void lookUpsReturnTheConfiguredObjects() throws Exception {
		WSE registry = (WSE) SUSICfgAccess.accessResource(CS + ":Registry");
		assertEquals("http://localhost:8081/registry", registry.url());
		// assertSame shows both key forms reach one and the same object, not two separate loads of
		// the entry.
		assertSame(registry, SUSICfgAccess.accessResource(CS, "Registry"));
		// Registry takes its connect properties from the list it sits in: contextID is switched on
		// there, messageID is not.
		assertTrue(registry.connectionProperties().propActive("contextID"), "connect properties from the enclosing list");
		assertFalse(registry.connectionProperties().propActive("messageID"));

		// matchResource takes a path pattern and a filter; with zone=dmz one WSE and one TCPE
		// under Endpoints qualify.
		assertEquals("https://localhost:8443/secure", ((WSE) SUSICfgAccess.matchResource(CS, "Endpoints/WSE", "zone=dmz")).url());
		assertEquals(2575, ((TCPE) SUSICfgAccess.matchResource(CS, "Endpoints/TCPE", "zone=dmz")).port());
		// A filter that no endpoint fulfils gives null rather than an exception, even with a
		// wildcard path.
		assertNull(SUSICfgAccess.matchResource(CS, "Endpoints/*", "zone=lan"));

		GenericSusiService svc = (GenericSusiService) SUSICfgAccess.accessBaseService(CS + ":Svc");
		assertEquals("Svc", svc.getKey());
	}

	@Test
	void lookUpErrors() {
		// Without a filter several WSE endpoints match, and that is an error rather than a pick of
		// the first.
		assertThrows(MultipleResourcesFound.class, () -> SUSICfgAccess.matchResource(CS, "Endpoints/WSE", null));
		// A key without a system part is refused, and so is a key with an extra colon part (next
		// line).
		assertThrows(WrongArgumentsExcption.class, () -> SUSICfgAccess.accessResource("Registry"));
		assertThrows(WrongArgumentsExcption.class, () -> SUSICfgAccess.accessBaseService(CS + ":Svc:x"));
		// A well-formed key that names no entry fails in the code-system layer instead.
		assertThrows(CodeSystemException.class, () -> SUSICfgAccess.accessResource(CS, "Unknown"));
	}

	/** A filtered resolver takes the one child whose data filter matches the request, and maps its value. */
	@Test
	void resolverPicksItsValueByTheRequestData() throws Exception {
		// The resolver is read from the configuration of a SUSICfgAccess instance, not through the
		// static helpers.
		FilteredValueResolver<?> gender = (FilteredValueResolver<?>) new SUSICfgAccess(CS).cfg().getCL("Gender");
		// An empty anonymous subclass serves as the request data; its cached "source" entry is
		// what the children's data filters compare.
		SusiTransactionData data = new SusiTransactionDataImpl() {
		};
		data.storeCachedObject("source", "rq1");
		assertEquals("male", gender.resolveValue(data, null, new STLSysOut()));
		// "default" selects a child whose value has no mapping entry, so the raw value comes back
		// unchanged.
		data.storeCachedObject("source", "default");
		assertEquals("x", gender.resolveValue(data, null, new STLSysOut()), "a value without a mapping entry stays");
		// No child filter accepts "other", so the resolution throws instead of returning null.
		data.storeCachedObject("source", "other");
		assertThrows(com.lanbelor.exception.SException.class, () -> gender.resolveValue(data, null, new STLSysOut()));
	}
}
