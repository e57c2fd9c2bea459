package com.lanbelor.susi.hl7.v2.srv.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * V2MessageDumper
 * dumps the request message to a file in a dated working directory
 */
public class V2MessageDumper extends SusiHandlerExecutionCallBack<V2TransactionInstance> {
	
	//shared SimpleDateFormat instances, access is synchronized since SimpleDateFormat is not thread safe
	private static final SimpleDateFormat sdf_SSS = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	/**
	 * Both formats are shared across threads, so every format call synchronizes on the same
	 * instance.
	 */
	private static final SimpleDateFormat sdf_ymd = new SimpleDateFormat("yyyyMMdd");
	
	/**
	 * last timestamp used for a dump file name, guarded by sdf_SSS
	 */
	private static long lastDumpMillis = 0L;
	
	/**
	 * whether a failed file write throws an exception or the transaction carries on regardless 
	 */
	private boolean throwException = false;
	
	/**
	 * true causes the message bytes to be written in base64 format
	 */
	private boolean asBase64 = false;
	
	/**
	 * the file extension appended to the dump file names
	 */
	private String fileExtension=".txt";

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		throwException = handler().getAttrValBool("throwException", false);
		asBase64 = handler().getAttrValBool("asBase64", false);
		fileExtension = handler().getAttrVal("fileExtension", ".txt");
	}

	/* (non-Javadoc)
	 * @see com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack#execute(com.lanbelor.susi.core.service.transaction.SusiTransactionInstance)
	 */
	@Override
	public HandlerTerminationCondition execute(V2TransactionInstance trans) throws SException {

		try{
			trans.stl().startPart(getClass(), "execute");
			trans.stl().info("Start dumping v2 message to file");
			
			// create directory
			String dumpDir = this._createDumpDir(trans);

			// create filename:
			String timestamp;
			// Millisecond resolution: a timestamp already used is advanced by one millisecond, so
			// no two dumps share a name. StandardOpenOption.CREATE without TRUNCATE_EXISTING would
			// otherwise overwrite the start of the earlier file and keep any longer tail.
			synchronized (sdf_SSS) {
				long now = System.currentTimeMillis();
				if (now <= lastDumpMillis) {
					now = lastDumpMillis + 1;
				}
				lastDumpMillis = now;
				timestamp = sdf_SSS.format(new Date(now));
			}
			String fileName = dumpDir
					+ (File.separatorChar)
					+ trans.data().rqMsgType()
					+ "_"
					+ timestamp
					+fileExtension;             
			trans.stl().info("dumping file to: "+ fileName);
			
			// write file
			try {
				// The message text is written as UTF-8, Base64-encoded only when asBase64 is set.
				byte[] toWrite = trans.data().rqMsgStr().getBytes(StandardCharsets.UTF_8);				
				if (asBase64) {
					toWrite=Base64.getEncoder().encode(toWrite);
				}
				// The message type is part of the file name, so the normalized path must lie
				// strictly below the dump directory. Otherwise the IOException is handled like a
				// write failure.
				Path dumpPath = Paths.get(dumpDir).normalize();
				Path filePath = Paths.get(fileName).normalize();
				if (!filePath.startsWith(dumpPath) || filePath.equals(dumpPath)) {
					throw new IOException("dump file '" + fileName + "' is not located in dump directory: " + dumpDir);
				}
				Path fileCreatedPath = Files
						.write(filePath,toWrite, StandardOpenOption.CREATE);
				trans.stl().info("File created: " + fileCreatedPath);

			} catch (IOException e) {
				trans.stl().error(e);				
				// With throwException false, write failures are only logged and the transaction
				// continues.
				if (throwException) {
					throw new SException(SExceptionInfo.UnexpectedError, e.getMessage(), trans.location());
				}
				else{
					trans.stl().notice("throwException is "+throwException+" - continuing transactions");
				}
			}
			
			return HandlerTerminationCondition.CONTINUE;
		}
		finally{			
			trans.stl().stopActPart();		
		}
	}
	
	private String _createDumpDir(final V2TransactionInstance trans) {
		String dirdate;
		synchronized (sdf_ymd) {
			dirdate = sdf_ymd.format(new Date());
		}
		// One subdirectory per day, named yyyyMMdd and resolved through wrkFileActor.
		String wrkDirS = dirdate + (File.separatorChar);
		File wrkDir = trans.service().wrkFileActor(wrkDirS);
		// The result is ignored, so a directory that cannot be created only shows up later as a
		// write failure.
		wrkDir.mkdirs();
		return wrkDir.getAbsolutePath();
	}
}
