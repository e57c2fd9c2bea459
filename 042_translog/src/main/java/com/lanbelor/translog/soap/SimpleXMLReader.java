package com.lanbelor.translog.soap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads one value with a simple path below an element: "[NS:namespace,]a/b[2]/c[/@attr]", each step
 * a child element by local name (in that namespace, if given; [n] the n-th such child, from 1), the
 * last one optionally an attribute.
 */
public class SimpleXMLReader {

	/** The text of the element (or the attribute) the path leads to; null when it leads nowhere. */
	public String getSinglePathValue(String path, Element elem) {
		String ns=null;
		if (path.startsWith("NS:")) {
			int comma=path.indexOf(',');
			ns=path.substring(3, comma);
			path=path.substring(comma + 1);
		}
		Element e=elem;
		for (String step : path.split("/")) {
			if (e == null)
				return null;
			if (step.isEmpty())
				continue;
			if (step.startsWith("@"))
				return e.hasAttribute(step.substring(1)) ? e.getAttribute(step.substring(1)) : null;
			int idx=1, b=step.indexOf('[');
			if (b > 0) {
				idx=Integer.parseInt(step.substring(b + 1, step.indexOf(']')).trim());
				step=step.substring(0, b);
			}
			Element next=null;
			for (Node n=e.getFirstChild(); n != null && next == null; n=n.getNextSibling())
				if (n instanceof Element && step.equals(n.getLocalName()) && (ns == null || ns.equals(n.getNamespaceURI())) && --idx == 0)
					next=(Element) n;
			e=next;
		}
		return e == null ? null : e.getTextContent();
	}
}
