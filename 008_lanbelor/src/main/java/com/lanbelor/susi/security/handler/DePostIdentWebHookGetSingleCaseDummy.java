/*
 * Serves a stored case JSON from the PostIdent dummyCaseStore data directory instead of calling a
 * remote endpoint. It picks the file by version, client ID and case ID taken from the request URI
 * path, and writes the document pretty-printed to the HTTP response. It reuses stopFailedRequest
 * from the parent to answer 404 for an unknown case and 500 for read or write failures.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.obj.STLContentString;

import java.io.File;
import java.io.IOException;

public class DePostIdentWebHookGetSingleCaseDummy extends DePostIdentWebHook {
	
	@Override
	public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans) throws SException {
		
		trans.stl().debug(handler().buildCfgHierarchyInfo()+" called..");
		
		// derive caseID, clientId and version from the trailing URI segments
		String uri = trans.data().httpRqContent().getRequestURI();
		
		// String.split drops trailing empty strings, so the blank check below only catches a last
		// segment made of whitespace.
		String []args = uri.split("/");
					
		int token = 1;
	
		if(args[args.length-token].trim().length()==0) token++;
		if(args[args.length-token].equals("full")) token++;
		// For "/api/v2/cl1/cases/77/full", "full" moves token to 2, so caseID is "77", clientId is
		// "cl1" and version is "v2"; the segment between clientId and caseID is skipped, and the
		// file read is "v2_cl1_77".
		String caseID = args[args.length-token];
		
		String clientId = args[args.length-(token+2)];
		String version = args[args.length-(token+3)];
	
		File caseStore = trans.service().dataFileCore("PostIdent"+File.separatorChar+"dummyCaseStore");
		File f = trans.service().dataFileCore("PostIdent"+File.separatorChar+"dummyCaseStore"+File.separatorChar+version+"_"+clientId+"_"+caseID);
		
		// The file's canonical parent must be exactly the store directory, so a segment such as
		// ".." that resolves elsewhere gets the same 404 as a missing file.
		if(!isInCaseStore(caseStore, f) || !f.exists()) {		
			trans.stl().error("file for case not found :"+f.getAbsolutePath());
			throw stopFailedRequest(trans, null, SExceptionInfoCDR.RequestedResourceNotFound, "the case could not be found :"+f.getName(),  404);
		}
		
		try {		
			// Parsing and then calling toString(3) re-indents the stored document; content that is
			// not valid JSON ends in a 500.
			String jsonStr = new JSONObject(new String(FileSystemUtil.readFromFile(f))).toString(3);		
			trans.stl().debug(new STLContentString(jsonStr, "DePostIdentDummyCaseRsp"));
			
			trans.data().httpRsp().getOutputStream().write(jsonStr.getBytes());
		} catch (Exception e) {
			throw stopFailedRequest(trans, null, SExceptionInfoCDR.UnableTOWriteJSONObjectToOutputStream, e.getMessage(),  500);
		}	
		
		return HandlerTerminationCondition.CONTINUE;
	}
	
	/**
	 * A failure to canonicalize either path counts as lying outside the store.
	 */
	private static boolean isInCaseStore(File caseStore, File f) {
		try {
			File parent = f.getCanonicalFile().getParentFile();
			return parent != null && parent.equals(caseStore.getCanonicalFile());
		} catch (IOException e) {
			return false;
		}
	}
}
