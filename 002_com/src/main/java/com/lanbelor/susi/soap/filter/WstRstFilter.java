package com.lanbelor.susi.soap.filter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Element WstRstFilter: passes a SOAP request whose body holds a WS-Trust RequestSecurityToken and
 * whose RequestType and TokenType match the regular expressions of the attributes "requestType"
 * and "tokenType" (an absent attribute accepts any value).
 */
public class WstRstFilter extends BaseSoapContentInstanceFilter {
	private static final long serialVersionUID = 1L;

	private String requestType;
	private String tokenType;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		requestType = getAttrVal("requestType", null);
		tokenType = getAttrVal("tokenType", null);
	}

	@Override
	public boolean filter(SusiTransactionData d, SusiFilterObject obj, STL l) throws CodeSystemException {
		Element rst = bodyRoot(d);
		boolean matches = rst != null && "RequestSecurityToken".equals(rst.getLocalName())
				&& matches(rst, "RequestType", requestType) && matches(rst, "TokenType", tokenType);
		if (l.shouldLog().trace())
			l.trace("WstRstFilter requestType :" + requestType + ", tokenType :" + tokenType + (matches ? " match" : " do NOT match"));
		return matches;
	}

	private static boolean matches(Element rst, String child, String regex) {
		if (regex == null)
			return true;
		for (Node n = rst.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && child.equals(n.getLocalName()))
				return n.getTextContent().trim().matches(regex);
		return false;
	}
}
