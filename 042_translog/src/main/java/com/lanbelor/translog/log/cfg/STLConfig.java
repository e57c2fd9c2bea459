package com.lanbelor.translog.log.cfg;

import java.util.ArrayList;
import java.util.List;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.CS;

/**
 * Root of the code system "STLConfig", the settings of the transaction log. Every setting has a
 * default, so an empty configuration (no code system) works.
 */
public class STLConfig extends CS {

	private static final long serialVersionUID = 1L;

	/** Seconds after which a never committed STL is reported; 0 (default) = no check. */
	public int checkUncommittedSec() { return getAttrValInt("checkUncommittedSec", 0); }

	/** Whether XML contents are written indented (default true). */
	public boolean prettyPrintXml() { return getAttrValBool("prettyPrintXml", true); }

	/** Whether sensitive data in contents is hidden (default true). */
	public boolean isHideSensitiveData() { return getAttrValBool("hideSensitiveData", true); }

	/** Whether contents marked as error call-back content are kept back until a failure (default true). */
	public boolean useErrorCallBackLogging() { return getAttrValBool("useErrorCallBackLogging", true); }

	/** The SensitiveDataHandler elements: what is hidden in contents. */
	public List<CodeObject> sensitiveDataHandler() {
		List<CodeObject> l=new ArrayList<>();
		for (CodeObject c : getChilds())
			if (c instanceof CI && "SensitiveDataHandler".equals(((CI) c).getElementName()) && c.isActive())
				l.add(c);
		return l;
	}
}
