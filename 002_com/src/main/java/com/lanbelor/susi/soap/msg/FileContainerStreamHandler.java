package com.lanbelor.susi.soap.msg;

import com.lanbelor.translog.soap.STLSoap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Writes the attachments of a streamed SOAP response to files of a directory: the first to the
 * file named by the ID, the next ones to ID_2, ID_3, ...
 */
public class FileContainerStreamHandler implements AttachmentStreamHandler {
	private final File dir;
	private String id = null;
	private int count = 0;

	public FileContainerStreamHandler(File dir) {
		this.dir = dir;
	}

	public void setID(String id) {
		this.id = id;
		this.count = 0;
	}

	@Override
	public void attachment(String contentId, String contentType, InputStream in, STLSoap stl) throws Exception {
		if (id == null)
			throw new IOException("no ID set to name the file of attachment " + contentId);
		count++;
		File f = new File(dir, count == 1 ? id : id + "_" + count);
		dir.mkdirs();
		long size = Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		stl.debug("attachment " + contentId + " (" + contentType + ", " + size + " bytes) written to " + f.getAbsolutePath());
	}
}
