package com.lanbelor.susi.soap.filter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xml.inspection.XmlInspector;
import com.lanbelor.xml.inspection.data.CExpression;
import com.lanbelor.xml.inspection.data.CNode;

import org.w3c.dom.Element;

/**
 * Element SPathFilterMatch: passes a SOAP request when the SPath of attribute "path" (its first
 * step is the body root element) selects at least one node.
 */
public class SPathMatchingInstanceFilter extends BaseSoapContentInstanceFilter {
	private static final long serialVersionUID = 1L;

	/** whether a request passes when the path selects a node */
	protected boolean passIfFound = true;
	private transient CNode sPath = null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		try {
			sPath = new CNode(new CExpression(pathPrefix() + getAttrValNotNull("path")));
		}
		catch (IllegalArgumentException e) {
			throw new CodeSystemException("invalid SPath in " + buildCfgHierarchyInfo(), e);
		}
	}

	/** put in front of the configured path */
	protected String pathPrefix() {
		return "";
	}

	/** the element the path starts at, null when the request has none */
	protected Element root(SusiSoapTransactionData data) throws SException {
		return data.soapRqBodyRootElem();
	}

	@Override
	public boolean filter(SusiTransactionData d, SusiFilterObject obj, STL l) throws CodeSystemException {
		Element root;
		try {
			root = root((SusiSoapTransactionData) d);
		}
		catch (SException e) {
			throw new CodeSystemException(e.getMessage(), e);
		}
		boolean found = root != null && !XmlInspector.compareNodes(root, sPath).isEmpty();
		if (l.shouldLog().trace())
			l.trace(getElementName() + " path :" + getAttrVal("path") + (found ? " found" : " found nothing"));
		return found == passIfFound;
	}
}
