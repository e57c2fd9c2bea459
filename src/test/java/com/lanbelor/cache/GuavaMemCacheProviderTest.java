/*
 * Tests the Guava-backed cache providers of the SusiCacheTest configuration, reached through the
 * Caches and RefreshedCaches services. Each test starts the configuration with a fresh SusiMain
 * and stops it afterwards, so providers start and stop with their services. ObjectCacheAccess
 * stores single values by key, and ObjectMapCacheAccess stores one map under several keys. The
 * timing tests sleep past the configured expiry or refresh time, and the error cases are told
 * apart by the SExceptionInfoCache code of the thrown SException.
 */
package com.lanbelor.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lanbelor.cache.access.ObjectCacheAccess;
import com.lanbelor.cache.access.ObjectMapCacheAccess;
import com.lanbelor.cache.entry.ObjectCacheEntry;
import com.lanbelor.cache.entry.ObjectMapCacheEntry;
import com.lanbelor.cache.provider.GuavaMemCacheProvider;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCache;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.core.service.GenericSusiService;
import com.lanbelor.susi.core.service.ServiceRunningStatus;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.SusiServiceImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;

class GuavaMemCacheProviderTest {

	private SusiMain<GenericSusiService> main;
	private SusiService caches;
	/**
	 * One log context shared by every cache call of a test.
	 */
	private final STL stl = SusiServiceImpl.coreStl(getClass(), STLAction.Action_StartService);

	@BeforeAll
	static void codeSystemDir() throws Exception {
		System.setProperty("SPIRIT_CODESYSTEM_DIR", new File(GuavaMemCacheProviderTest.class.getResource("/spiritCfg/cs").toURI()).getPath());
	}

	@BeforeEach
	void start() throws Exception {
		// Starting main starts the configured services; the first test confirms this through the
		// provider status.
		main = new SusiMain<GenericSusiService>(new String[] { "SusiCacheTest" }, GenericSusiService.class, "unused");
		main.start();
		caches = new SUSICfgAccess("SusiCacheTest").cfg().filter().service("Caches", false);
	}

	@AfterEach
	void stop() {
		main.stop();
	}

	private SusiBaseCacheProvider provider(String key) throws Exception {
		// Resolves a provider by key through the Caches service's hierarchy.
		return (SusiBaseCacheProvider) caches.filter().resolveHierarchical(key);
	}

	/** As 010 keeps message IDs: objects are added, read and removed through ObjectCacheAccess, expire after the write,
	 *  and the stop of the service (clearOnReload) drops the cache. */
	@Test
	void objectCacheStartedWithItsServiceExpiresAndIsDroppedOnStop() throws Exception {
		GuavaMemCacheProvider provider = (GuavaMemCacheProvider) provider("MsgIDs");
		assertEquals(ServiceRunningStatus.STARTED, provider.status());
		ObjectCacheAccess access = new ObjectCacheAccess(stl, provider);
		access.add(new ObjectCacheEntry("msg-1", "check-1"));
		access.add(new ObjectCacheEntry("msg-2", Boolean.TRUE));
		assertEquals("check-1", access.get("msg-1"));
		assertNull(access.get("unknown"));
		assertEquals(2, provider.size(stl));
		access.remove("msg-2");
		assertNull(access.get("msg-2"));
		assertEquals(1, provider.size(stl));
		String stats = provider.stats(stl);
		// One hit for msg-1; the misses are unknown and msg-2 read after its removal, giving
		// hitCount=1 and missCount=2.
		assertTrue(stats.contains("hitCount=1") && stats.contains("missCount=2"), stats);

		// Sleeping 500 ms leaves margin beyond the 300 ms expiry after the write.
		Thread.sleep(500);
		assertNull(access.get("msg-1"), "expired 300 millis after the write");

		// A fresh entry, so the stop has something to clear.
		access.add(new ObjectCacheEntry("msg-3", "check-3"));
		// Kept so that identity can be compared after the stop.
		Object cache = provider.cache(stl);
		// Stopping main stops the provider with its service. stop runs main.stop once more
		// afterwards.
		main.stop();
		assertEquals(ServiceRunningStatus.STOPPED, provider.status());
		assertEquals(0, provider.size(stl), "the stop cleared the entries");
		assertNotSame(cache, provider.cache(stl), "the stop dropped the cache object");
	}

	/** As 015 caches XDS metadata: one value map under several index keys, found by each through ObjectMapCacheAccess. */
	@Test
	void mapEntryIsFoundUnderEachOfItsKeys() throws Exception {
		SusiBaseCacheProvider provider = provider("XdsMetadataCache");
		ObjectMapCacheAccess access = new ObjectMapCacheAccess(stl, provider);
		Map<String, Object> doc = Map.of("patientId", "P1^^^&1.2.3&ISO", "uuid", "urn:uuid:d1");
		Map<String, Object> folder = Map.of("uuid", "urn:uuid:f1");
		// Both entries are added in one call: the document under two keys, the folder under one.
		access.add(List.of(new ObjectMapCacheEntry(List.of("urn:uuid:d1", "1.2.3.4"), doc), new ObjectMapCacheEntry(List.of("urn:uuid:f1"), folder)));
		assertSame(doc, access.get("urn:uuid:d1"));
		assertSame(doc, access.get("1.2.3.4"));
		assertSame(folder, access.get("urn:uuid:f1"));
		assertNull(access.get("urn:uuid:other"));
		// One hit for each of the three found lookups; the lookup of urn:uuid:other is a miss.
		assertTrue(access.stats().contains("hitCount=3"), access.stats());
		assertEquals(provider.buildCfgHierarchyInfo(), access.cacheKey());
		assertSame(provider, access.cacheProvider());
	}

	/** refreshAfterWrite: the provider starts, and an entry read after the refresh time keeps its value. */
	@Test
	void providerWithRefreshAfterWriteStartsAndKeepsItsEntries() throws Exception {
		// This provider belongs to the RefreshedCaches service and is resolved from a newly loaded
		// configuration, not from the caches field.
		GuavaMemCacheProvider provider = (GuavaMemCacheProvider) new SUSICfgAccess("SusiCacheTest").cfg().filter().service("RefreshedCaches", false)
				.filter().resolveHierarchical("Refreshed");
		assertEquals(ServiceRunningStatus.STARTED, provider.status());
		ObjectCacheAccess access = new ObjectCacheAccess(stl, provider);
		access.add(new ObjectCacheEntry("msg-1", "check-1"));
		// The sleep passes the refresh time, so both reads below go through the refresh and must
		// still return the stored value.
		Thread.sleep(300);
		assertEquals("check-1", access.get("msg-1"));
		assertEquals("check-1", access.get("msg-1"));
	}

	/** A provider that is not started, an entry without a key, and a required entry that is missing are errors. */
	@Test
	void errors() throws Exception {
		SusiBaseCacheProvider inactive = provider("Inactive");
		assertEquals(ServiceRunningStatus.NOT_ACTIVE, inactive.status());
		// A NOT_ACTIVE provider refuses even a read.
		assertCode(SExceptionInfoCache.CacheServiceNotStarted, assertThrows(SException.class, () -> new ObjectCacheAccess(stl, inactive).get("k")));
		SusiBaseCacheProvider provider = provider("MsgIDs");
		assertCode(SExceptionInfoCache.CacheEntryKeyAndKeysAreNull,
				assertThrows(SException.class, () -> new ObjectCacheAccess(stl, provider).add(new ObjectCacheEntry(null, "v"))));
		// getNN throws for a missing key, where get returns null.
		assertCode(SExceptionInfoCache.NotNullAbleCacheEntryNotFoundWithKey, assertThrows(SException.class, () -> provider.getNN("missing", stl)));
	}

	private static void assertCode(SExceptionInfoCache expected, SException e) {
		// Compares codes, not instances. The cast means that an SException with another info type
		// fails with a ClassCastException rather than an assertion message.
		assertEquals(expected.getCode(), ((SExceptionInfoCache) e.getInfo()).getCode(), e.getMessage());
	}
}
