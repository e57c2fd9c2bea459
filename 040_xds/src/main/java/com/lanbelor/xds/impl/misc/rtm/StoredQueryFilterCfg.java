/*
 * Reads a worklist query from this resource's attributes and child code objects and turns it into
 * an AdhocQueryRequest document. Each child's key and "value" attribute become one slot, in child
 * order, and a $MetadataLevel slot is added at the end. verifyRequiredQueryArgs lets a caller
 * check before building that the needed parameters are configured.
 */
package com.lanbelor.xds.impl.misc.rtm;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.xds.impl.misc.sq.XDS3StoredQueryReader;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A stored query of a registry worklist: attributes "startIndex", "maxRows" (-1 = all), the query parameters as
 * children (key = parameter name, attribute "value" = its value as in the query, e.g. ('...:Approved')). The query
 * is the multi-patient FindDocuments with $MetadataLevel 2, answered as ObjectRefs.
 */
public class StoredQueryFilterCfg extends SusiResourceImpl {
	private static final long serialVersionUID = 1L;

	/**
	 * Missing means -1; createMPQFindDocumentBySubmissionAdhocQuery leaves out the attribute for
	 * any negative value.
	 */
	public int getStartIndex() {
		return getAttrValInt("startIndex", -1);
	}

	public int getMaxRows() {
		return getAttrValInt("maxRows", -1);
	}

	/**
	 * Every child is cast to CodeObject; a child without a value attribute gives an empty value.
	 */
	private List<String[]> _args() {
		List<String[]> l = new ArrayList<String[]>();
		for (Object o : getChilds())
			l.add(new String[] { ((CodeObject) o).getKey(), ((CodeObject) o).getAttrVal("value", "") });
		return l;
	}

	/** each group of names needs at least one of them among the parameters */
	public void verifyRequiredQueryArgs(String[][] groups) throws CodeSystemException {
		// Example: groups {{"$a","$b"},{"$c"}} pass when children $a and $c are configured;
		// without $c the call throws naming "$c".
		for (String[] group : groups) {
			boolean found = false;
			for (String[] arg : _args())
				for (String name : group)
					found |= name.equals(arg[0]);
			if (!found)
				throw new CodeSystemException("none of the query parameters " + String.join(", ", group) + " configured for :" + buildCfgHierarchyInfo());
		}
	}

	/**
	 * Paging comes from the arguments, not from the getters above.
	 */
	public Document createMPQFindDocumentBySubmissionAdhocQuery(Object unused, int startIndex, int maxRows) throws Exception {
		String q = "urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0", rim = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().newDocument();
		Element rq = doc.createElementNS(q, "query:AdhocQueryRequest");
		if (startIndex >= 0)
			rq.setAttribute("startIndex", "" + startIndex);
		if (maxRows >= 0)
			rq.setAttribute("maxResults", "" + maxRows);
		doc.appendChild(rq);
		Element opt = doc.createElementNS(q, "query:ResponseOption");
		opt.setAttribute("returnType", "ObjectRef");
		rq.appendChild(opt);
		Element aq = doc.createElementNS(rim, "rim:AdhocQuery");
		aq.setAttribute("id", XDS3StoredQueryReader.FIND_DOCUMENTS_MPQ);
		rq.appendChild(aq);
		// _args builds a new list, so adding $MetadataLevel leaves the configuration untouched; a
		// configured $MetadataLevel would give two such slots.
		List<String[]> args = _args();
		args.add(new String[] { "$MetadataLevel", "2" });
		for (String[] arg : args) {
			Element slot = doc.createElementNS(rim, "rim:Slot");
			slot.setAttribute("name", arg[0]);
			Element vl = doc.createElementNS(rim, "rim:ValueList");
			Element v = doc.createElementNS(rim, "rim:Value");
			// The configured text is used as is, quotes and parentheses included, as one Value per
			// slot.
			v.setTextContent(arg[1]);
			vl.appendChild(v);
			slot.appendChild(vl);
			aq.appendChild(slot);
		}
		return doc;
	}
}
