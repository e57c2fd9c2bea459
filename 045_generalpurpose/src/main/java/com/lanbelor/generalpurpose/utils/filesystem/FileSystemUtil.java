package com.lanbelor.generalpurpose.utils.filesystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;

/**
 * File and stream helpers.
 */
public class FileSystemUtil {

	public static byte[] readFromFile(File f) throws IOException {
		return Files.readAllBytes(f.toPath());
	}

	public static byte[] readFromFile(String path) throws IOException {
		return readFromFile(new File(path));
	}

	/** Writes data to f, replacing it; missing parent directories are made. */
	public static void writeBytesToFile(File f, byte[] data) throws IOException {
		if (f.getAbsoluteFile().getParentFile() != null)
			f.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(f.toPath(), data);
	}

	/** Copies in to out until in ends; neither is closed. */
	public static void copyInOut(InputStream in, OutputStream out) throws IOException {
		in.transferTo(out);
		out.flush();
	}

	/** Adds the files of dir (sorted by name) to list; with recursive those of its sub directories too. */
	public static void convertDirToList(File dir, ArrayList<File> list, boolean recursive) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		for (File f : files)
			if (f.isFile())
				list.add(f);
			else if (recursive && f.isDirectory())
				convertDirToList(f, list, true);
	}

	public static byte[] getMessageDigest(byte[] data, String algorithm) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(algorithm).digest(data);
	}

	/** Lower case hex of a digest. */
	public static String digestToString(byte[] digest) {
		return HexFormat.of().formatHex(digest);
	}
}
