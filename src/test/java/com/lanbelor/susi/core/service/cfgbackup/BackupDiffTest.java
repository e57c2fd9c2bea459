/*
 * Checks the backup that SusiCfgImpl writes when a startup fails. The test builds a config folder
 * and a one-line csBackupDiff.cfg in a temporary code-system directory. It then simulates three
 * failed startups, changing the files between them, and inspects the newest backup folder each
 * time. SPIRIT_CODESYSTEM_DIR is swapped for the test and afterwards restored, or cleared if it
 * was unset before.
 */
package com.lanbelor.susi.core.service.cfgbackup;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lanbelor.cs.reader.CSReaderJDOM;
import com.lanbelor.susi.core.SusiCfgImpl;
import com.lanbelor.translog.log.msg.STLSysOut;

class BackupDiffTest {

	/** A failed startup backs up, as csBackupDiff.cfg says, what changed since the last backup; old backups beyond maxBackups go. */
	@Test
	void startupFailedBacksUpTheChangedConfiguration(@TempDir Path tmp) throws Exception {
		Path from = Files.createDirectories(tmp.resolve("cfg"));
		Files.writeString(from.resolve("a.xml"), "a1");
		Files.writeString(from.resolve("b.xml"), "b1");
		Files.writeString(from.resolve("skip.log"), "x");
		Path to = tmp.resolve("backup");
		Path csDir = Files.createDirectories(tmp.resolve("cs"));
		// Space-separated fields: source folder, backup folder, maxBackups of 2 and a regular
		// expression of files to leave out, so skip.log never reaches a backup.
		Files.writeString(csDir.resolve("csBackupDiff.cfg"), from + " " + to + " 2 .*\\.log");
		String old = System.getProperty(CSReaderJDOM.SPIRIT_CODESYSTEM_DIR);
		System.setProperty(CSReaderJDOM.SPIRIT_CODESYSTEM_DIR, csDir.toString());
		try {
			File first = failedStartup(to, 1);
			assertTrue(first.getName().endsWith("_startupFailed"));
			// The first backup has no predecessor to compare with, so both xml files are copied.
			assertArrayEquals(new String[] { "a.xml", "b.xml" }, sorted(first.list()));

			Files.writeString(from.resolve("a.xml"), "a2");
			Files.delete(from.resolve("b.xml"));
			File second = failedStartup(to, 2);
			// Compared with the first backup, a.xml changed and b.xml is gone: the changed file is
			// copied and the deleted file's name is written into the DELETED_FILE entry.
			assertArrayEquals(new String[] { "a.xml", BackupDiff.DELETED_FILE }, sorted(second.list()));
			assertEquals("a2", Files.readString(second.toPath().resolve("a.xml")));
			assertEquals("b.xml", Files.readString(second.toPath().resolve(BackupDiff.DELETED_FILE)));

			// This third backup would make three folders against maxBackups of 2, so the oldest
			// one, first, is removed and the count stays at 2.
			File third = failedStartup(to, 2);
			assertEquals(0, third.list().length, "nothing changed: an empty backup marks the failed startup");
			assertFalse(first.exists(), "only maxBackups backups are kept");
		}
		finally {
			if (old == null) {
				System.clearProperty(CSReaderJDOM.SPIRIT_CODESYSTEM_DIR);
			}
			else {
				System.setProperty(CSReaderJDOM.SPIRIT_CODESYSTEM_DIR, old);
			}
		}
	}

	/** the newest backup folder after a failed startup; count folders are left */
	private static File failedStartup(Path to, int count) throws Exception {
		// A short pause between startups keeps successive backup folder names apart; sorting the
		// names then puts the newest folder last.
		Thread.sleep(5);
		// newStartup opens a new startup before startupFailed records its failure and writes the
		// backup.
		SusiCfgImpl.newStartup();
		SusiCfgImpl.startupFailed(new Exception("test"), new STLSysOut());
		File[] dirs = to.toFile().listFiles(File::isDirectory);
		Arrays.sort(dirs);
		assertEquals(count, dirs.length);
		return dirs[dirs.length - 1];
	}

	private static String[] sorted(String[] a) {
		Arrays.sort(a);
		return a;
	}
}
