package com.lanbelor.susi.core.service.cfgbackup;

import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.susi.core.service.SusiServiceImpl;
import com.lanbelor.translog.log.msg.STL;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * Backs up what changed in a configuration directory (element BackupDiff; also built in code by
 * SusiCfgImpl.startupFailed from csBackupDiff.cfg). Attributes: fromDir (the directory backed up),
 * toDir (where the backups go), maxBackups (backup folders kept, default 10), exclude (regex on the
 * path relative to fromDir, '/' separated).
 * <p>
 * toDir holds STATE_FILE (relative path = SHA-256 of each file at the last backup) and one folder
 * per backup, named by time, holding the files that are new or changed since the previous backup
 * and, in DELETED_FILE, the paths that are gone. As a service it makes a backup on start.
 */
public class BackupDiff extends SusiServiceImpl {
	private static final long serialVersionUID = 1L;

	public static final String STATE_FILE = "backupDiff.state";
	public static final String DELETED_FILE = "deleted.txt";
	private static final String FAILED_SUFFIX = "_startupFailed";

	@Override
	protected void serviceStart(STL l) throws Throwable {
		createBackupDiff(l, false);
	}

	/**
	 * Makes a new backup folder when files changed; with startupFailed the folder is marked with
	 * FAILED_SUFFIX and is made even when nothing changed, so it records the failed startup.
	 */
	public void createBackupDiff(STL l, boolean startupFailed) throws Throwable {
		File from = new File(getAttrValNotNull("fromDir"));
		File to = new File(getAttrValNotNull("toDir"));
		int maxBackups = getAttrValInt("maxBackups", 10);
		String exclude = getAttrVal("exclude", null);
		if (!from.isDirectory()) {
			throw new IllegalArgumentException("BackupDiff fromDir is not a directory :" + from.getAbsolutePath());
		}
		Properties last = new Properties();
		File stateFile = new File(to, STATE_FILE);
		if (stateFile.exists()) {
			try (InputStream in = new FileInputStream(stateFile)) {
				last.load(in);
			}
		}
		Properties now = new Properties();
		ArrayList<File> files = new ArrayList<File>();
		FileSystemUtil.convertDirToList(from, files, true);
		ArrayList<String> changed = new ArrayList<String>();
		for (File f : files) {
			String rel = from.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
			if (!f.isFile() || (exclude != null && rel.matches(exclude))) {
				continue;
			}
			String hash = FileSystemUtil.digestToString(FileSystemUtil.getMessageDigest(FileSystemUtil.readFromFile(f), "SHA-256"));
			now.setProperty(rel, hash);
			if (!hash.equals(last.getProperty(rel))) {
				changed.add(rel);
			}
		}
		ArrayList<String> deleted = new ArrayList<String>();
		for (String rel : last.stringPropertyNames()) {
			if (!now.containsKey(rel)) {
				deleted.add(rel);
			}
		}
		if (changed.isEmpty() && deleted.isEmpty() && !startupFailed) {
			l.debug("BackupDiff - no changes in :" + from.getAbsolutePath());
			return;
		}
		File backup = new File(to, new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + (startupFailed ? FAILED_SUFFIX : ""));
		for (String rel : changed) {
			File target = new File(backup, rel);
			target.getParentFile().mkdirs();
			Files.copy(new File(from, rel).toPath(), target.toPath());
		}
		backup.mkdirs();
		if (!deleted.isEmpty()) {
			Files.write(new File(backup, DELETED_FILE).toPath(), String.join("\n", deleted).getBytes("UTF-8"));
		}
		try (OutputStream out = new FileOutputStream(stateFile)) {
			now.store(out, "BackupDiff state of " + from.getAbsolutePath());
		}
		l.info("BackupDiff - " + changed.size() + " changed, " + deleted.size() + " deleted files of " + from.getAbsolutePath() + " saved in :" + backup.getAbsolutePath());
		removeOldBackups(to, maxBackups, l);
	}

	/** Keeps the newest maxBackups backup folders (their names sort by time). */
	private void removeOldBackups(File to, int maxBackups, STL l) throws Exception {
		File[] dirs = to.listFiles(File::isDirectory);
		Arrays.sort(dirs);
		for (int i = 0; i < dirs.length - maxBackups; i++) {
			try (Stream<Path> paths = Files.walk(dirs[i].toPath())) {
				for (Path p : paths.sorted(Comparator.reverseOrder()).toList()) {
					Files.delete(p);
				}
			}
			l.debug("BackupDiff - removed old backup :" + dirs[i].getAbsolutePath());
		}
	}
}
