/*
 * Holds one byte-replacement rule read at afterInitCS. The text to replace and its replacement are
 * required, while the start and end filters stay null when not configured. The accessors only
 * return meaningful values after initialisation.
 */
package com.lanbelor.susi.hl7.v2.srv.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CP;

public class ByteRplc extends CP {
	private String startFilter = null;
	private String endFilter = null;
	private String rplcBytes = null;
	private String newBytes = null;
	
	private static final long serialVersionUID = 1L;

	/* (non-Javadoc)
	 * @see com.lanbelor.codesystem.model.CP#afterInitCS()
	 */
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// getAttrValNotNull makes the replace and replacement values mandatory, whereas the two
		// filters may be absent.
		rplcBytes = getAttrValNotNull("rplcBytes");
		newBytes = getAttrValNotNull("newBytes");
		startFilter = getAttrVal("startFilter");
		endFilter = getAttrVal("endFilter");
	}
	
	public String startFilter() {
		return startFilter;
	}

	public String endFilter() {
		return endFilter;
	}

	public String rplcBytes() {
		return rplcBytes;
	}

	public String newBytes() {
		return newBytes;
	}

}
