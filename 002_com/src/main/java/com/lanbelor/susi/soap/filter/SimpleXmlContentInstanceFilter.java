package com.lanbelor.susi.soap.filter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.SimpleXMLReader;

import org.w3c.dom.Element;

/**
 * Element SimpleXmlFilter: reads the value at the simple path of attribute "path" (see
 * SimpleXMLReader, taken below the body root element of the SOAP request) and passes the request
 * when it fits attribute "match": "null" / "notNull" test presence, anything else is a regular
 * expression the value must match.
 */
public class SimpleXmlContentInstanceFilter extends BaseSoapContentInstanceFilter {
	private static final long serialVersionUID = 1L;

	private String path;
	private String match;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		path = getAttrValNotNull("path");
		match = getAttrValNotNull("match");
	}

	@Override
	public boolean filter(SusiTransactionData d, SusiFilterObject obj, STL l) throws CodeSystemException {
		Element root = bodyRoot(d);
		String value = root == null ? null : new SimpleXMLReader().getSinglePathValue(path, root);
		boolean matches;
		if (match.equalsIgnoreCase("null"))
			matches = value == null;
		else if (match.equalsIgnoreCase("notNull"))
			matches = value != null;
		else
			matches = value != null && value.matches(match);
		if (l.shouldLog().trace())
			l.trace("SimpleXmlFilter path :" + path + ", value :" + value + (matches ? " matches " : " does NOT match ") + match);
		return matches;
	}
}
