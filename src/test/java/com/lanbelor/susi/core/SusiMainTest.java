/*
 * Starts a SusiDaemon through SusiMain for the SusiMainTest code system and checks, through the
 * captured STL records, that its SysMon daemon runs the system monitors repeatedly and logs their
 * figures. The daemon is fetched from the configuration after the start, so its status can be
 * compared before and after main.stop(). The stop sits in a finally block, so a failed assertion
 * does not leave the daemon running.
 */
package com.lanbelor.susi.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.lanbelor.susi.core.service.ServiceRunningStatus;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.daemon.SusiDaemon;
import com.lanbelor.translog.STLRecords;

class SusiMainTest {

	@RegisterExtension
	final STLRecords stl = new STLRecords(Level.INFO);

	@BeforeAll
	static void codeSystemDir() throws Exception {
		System.setProperty("SPIRIT_CODESYSTEM_DIR", new File(SusiMainTest.class.getResource("/spiritCfg/cs").toURI()).getPath());
	}

	/** A daemon started by SusiMain runs the monitors on its schedule; each run commits one STL with their figures. */
	@Test
	void startsDaemonWhoseMonitorsLogThroughSTL() throws Exception {
		SusiMain<SusiDaemon> main = new SusiMain<SusiDaemon>(new String[] { "SusiMainTest" }, SusiDaemon.class, "unused");
		main.start();
		SusiCfg cfg = new SUSICfgAccess("SusiMainTest").cfg();
		SusiService daemon = cfg.filter().service("SysMon", false);
		try {
			assertEquals(ServiceRunningStatus.STARTED, daemon.status());
			// An entry configured as inactive is never started, so it reports UNKOWN rather than
			// STARTED or STOPPED.
			assertEquals(ServiceRunningStatus.UNKOWN, cfg.filter().service("Inactive", false).status(), "an inactive daemon is not started");
			List<String> runs = awaitRuns(2);
			String run = runs.get(0);
			assertTrue(run.contains("Daemon/SUSI/CoreService/SysMon SysMon_Transaction"), run);
			for (String figure : new String[] { "GCTimes - ", "Heap - [ committed :", "NonHeap - [", "MemPools - [", "TotStarted:", "content GCMonitor",
					"content MemMonitor", "content MemPoolMonitor", "content ThreadMonitor" }) {
				assertTrue(run.contains(figure), figure + " in " + run);
			}
			// Growth is checked on the second run, which has a first run before it to compare
			// with.
			assertTrue(runs.get(1).contains("growth:"), "the second run shows the thread growth");
		}
		finally {
			main.stop();
		}
		assertEquals(ServiceRunningStatus.STOPPED, daemon.status());
	}

	/**
	 * Polls every 100 ms, at most 100 times (about 10 seconds), until at least n
	 * SysMon_Transaction records exist; otherwise it fails and lists every record seen.
	 */
	private List<String> awaitRuns(int n) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			// The filter is applied afresh on each pass, because the daemon thread keeps appending
			// records while the test waits.
			List<String> runs = stl.records.stream().filter(r -> r.contains("SysMon_Transaction")).toList();
			if (runs.size() >= n) {
				return runs;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + n + " daemon runs in :" + stl.records);
	}
}
