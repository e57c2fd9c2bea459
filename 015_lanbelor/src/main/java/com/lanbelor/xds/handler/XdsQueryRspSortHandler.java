/*
 * Sorts the document entries of a query response by a configured field and reorders their XML
 * elements to match. classLoaded reads the direction from "descending" and the field from
 * "sortField", which defaults to the creation-time tag id. execute throws for non-query actions
 * and returns CONTINUE at once when there are no documents. The sort tag is taken from the first
 * document's reader map, and then each element is moved into the sorted position.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XdsQueryRspSortHandler extends XdsHandler {

	private boolean descending = false;

	private String sortField = null;

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		this.descending = this.handler().getAttrValBool("descending");
		this.sortField = this.handler().getAttrVal("sortField", XdsDoc.T_CreationTime.getId());
	}

	@Override
	public HandlerTerminationCondition execute(XdsTransactionInstance trx) throws SException {
		if (!trx.isQueryAction()) {
			throw new SException(SExceptionInfoXDS.UnsupportedAction, "handler only supports query transactions");
		}

		XdsDocs docs = trx.queryResponseParser().getDocs();
		trx.stl().trace("run docs before Sorting :" + docs.toString());
		if (docs.isEmpty()) {
			return HandlerTerminationCondition.CONTINUE;
		}

		try {
			boolean ascending = !this.descending;
			// Resolving the tag and sorting share one try block, so a failure in either is
			// rethrown as XDSRequestFailed with the handler's configuration path.
			docs.sort(docs.get(0).getTagFromReaderMap(this.sortField), ascending);
		} catch (Exception e1) {
			throw new SException(SExceptionInfoXDS.XDSRequestFailed, e1.getMessage(), handler().buildCfgHierarchyInfo(),
					e1);
		}

		// the docs are sorted now - move the first doc element to the front of its
		// parent and each following one behind the previously moved one

		Element lastXmlRef = null;
		for (XdsDoc xdsDoc : docs) {
			try {

				trx.stl().trace("run doc after Sorting:" + xdsDoc.getValue(XdsDoc.T_CreationTime));
				Element xmlRef = xdsDoc.getXmlRef();
				Node parentNode = xmlRef.getParentNode();

				// Each element is first moved to the front of its parent, then placed directly
				// after the element moved before it. For sorted docs A, B, C under one parent: A
				// goes to the front; B goes to the front, then after A; C ends up after B, giving
				// A, B, C ahead of the parent's other children.
				xmlRef.getParentNode().removeChild(xmlRef);
				if (parentNode.getFirstChild() != null) {
					parentNode.insertBefore(xmlRef, parentNode.getFirstChild());
				} else {
					parentNode.appendChild(xmlRef);
				}

				if (lastXmlRef != null) {
					parentNode.insertBefore(xmlRef, lastXmlRef.getNextSibling());
				}
				lastXmlRef = xmlRef;

			} catch (Exception e) {
				throw new SException(SExceptionInfoXDS.XDSRequestFailed, e.getMessage(),
						handler().buildCfgHierarchyInfo(), e);
			}
		}
		return HandlerTerminationCondition.CONTINUE;
	}
}
