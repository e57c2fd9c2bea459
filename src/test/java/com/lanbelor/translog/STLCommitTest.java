/*
 * Checks that an STL built by STLFacBase writes nothing until commit. After that it writes a
 * single record of newline-separated lines to the log4j logger "STL", which STLRecords captures at
 * INFO. The record holds a header line, one line per message and one per content. Content marked
 * as error-callback content is added to the record only when the transaction logged an error.
 */
package com.lanbelor.translog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.lanbelor.generalpurpose.stl.STLGenUtils;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLFacBase;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLType;

/** A service's STL is written once, as lines, through the log4j logger "STL". */
class STLCommitTest {

	@RegisterExtension
	final STLRecords stlRecords = new STLRecords(Level.INFO);
	private final List<String> records = stlRecords.records;

	private STL serviceStl() {
		// Builds the STL for Backend, SUSI, CoreService and instance "svc". These values make up
		// the "Backend/SUSI/CoreService/svc" prefix of the header line.
		STLFacBase<STL> fac = new STLFacBase<>(STLType.Backend, STLDevice.SUSI, STLActor.CoreService, new STLActorInstance("svc"), null,
				STLCurrentThreadPolicy.DoNotAddToCurrentThread);
		return fac.instantiate(new STLAction("CrossCheckConfig"));
	}

	@Test
	void committedStlWritesItsLinesOnce() {
		STL l = serviceStl();
		assertTrue(l instanceof STLGenUtils);
		l.startPart(getClass(), "check");
		l.notice("production mode without sensitiveDataHandler");
		l.addContent(STLLevel.INFO, new STLContentString("<cfg/>", "Daemon Config"));
		l.stopActPart();
		// Messages and contents are kept in the STL until commit, so nothing is captured yet.
		assertTrue(records.isEmpty());

		l.commit();
		// A second commit after the first adds no record, which the size check of 1 below proves.
		l.commitCatched();

		assertEquals(1, records.size());
		String[] lines = records.get(0).split("\n");
		assertTrue(lines[0].contains("Backend/SUSI/CoreService/svc CrossCheckConfig"), lines[0]);
		// The notice line carries the class and part name given to startPart, as
		// "ClassName.check".
		assertTrue(lines[1].contains("NOTICE [" + getClass().getName() + ".check] production mode"), lines[1]);
		assertTrue(lines[2].contains("content Daemon Config"), lines[2]);
	}

	@Test
	void errorCallBackContentIsWrittenOnlyWhenTheTransactionFailed() {
		STL ok = serviceStl();
		STLContentString kept = new STLContentString("MSH|...", "ReceivedMessage");
		// Content marked this way is written only when the transaction failed. Here it is added at
		// TRACE while the capture listens at INFO.
		kept.setErrorCallBackContent(true);
		ok.addContent(STLLevel.TRACE, kept);
		ok.commit();
		assertFalse(records.get(0).contains("ReceivedMessage"), records.get(0));

		STL failed = serviceStl();
		// The same content object is added to a second STL, which then logs an error, so its
		// record holds "content ReceivedMessage".
		failed.addContent(STLLevel.TRACE, kept);
		failed.error("unable to parse the message");
		failed.commit();
		assertTrue(records.get(1).contains("content ReceivedMessage"), records.get(1));
	}
}
