package com.lanbelor.xds.parser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;

import jakarta.xml.soap.SOAPBody;

/**
 * Base of the parsers of the XDS.b messages (ebRIM 3.0 and the IHE request/response wrappers). A
 * parser keeps the DOM of the message body it was built on; changes through its objects are
 * changes of that message.
 */
public abstract class XdsParser {

	private final Element bodyRootElem;
	private final STL stl;
	private final XdsObjFacCfg cfg = new XdsObjFacCfg();

	protected XdsParser(Element bodyRootElem, STL stl) {
		this.bodyRootElem = bodyRootElem;
		this.stl = stl;
	}

	/** The first element of a SOAP body. */
	protected static Element rootOf(SOAPBody body) {
		for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}

	public STL stl() {
		return stl;
	}

	public Element getBodyRootElem() {
		return bodyRootElem;
	}

	protected XdsObjFacCfg cfg() {
		return cfg;
	}

	/** The element itself or its first descendant with this namespace and local name, or null. */
	protected Element find(String ns, String name) {
		List<Element> l = findAll(ns, name);
		return l.isEmpty() ? null : l.get(0);
	}

	protected List<Element> findAll(String ns, String name) {
		List<Element> l = new ArrayList<>();
		if (bodyRootElem == null) {
			return l;
		}
		if (name.equals(bodyRootElem.getLocalName()) && ns.equals(bodyRootElem.getNamespaceURI())) {
			l.add(bodyRootElem);
		}
		NodeList nl = bodyRootElem.getElementsByTagNameNS(ns, name);
		for (int i = 0; i < nl.getLength(); i++) {
			l.add((Element) nl.item(i));
		}
		return l;
	}

	/**
	 * The patient id of the message. With a resolver, objects the message only refers to are
	 * looked up through it; without one (null) the message must carry the patient id.
	 */
	public String getPatientID(XdsPatientIDResolver resolver) throws SException {
		return patientIDByIds(resolver, new ArrayList<>(), getClass().getSimpleName());
	}

	/** True when the message holds result objects. */
	public boolean resultFound() {
		return false;
	}

	/**
	 * The one patient id of the objects with these ids, looked up through the resolver. Without
	 * resolver or ids the patient id is missing.
	 */
	protected String patientIDByIds(XdsPatientIDResolver resolver, List<String> ids, String what) throws SException {
		if (resolver == null || ids.isEmpty()) {
			if (resolver != null && resolver.allowNullPatID()) {
				stl.debug("no patient id in " + what + " - allowed by " + resolver.buildCfgHierarchyInfo());
				return null;
			}
			throw new SException(SExceptionInfoXDS.MissingPatientContext, "no patient id in " + what,
					resolver == null ? getClass().getSimpleName() : resolver.buildCfgHierarchyInfo());
		}
		String tag = resolver.extraPatIdTag() != null ? resolver.extraPatIdTag() : XdsDoc.T_PatId.getId();
		String pid = null;
		for (String id : ids) {
			String p = resolver.getPatientID(this, id, tag);
			if (pid == null) {
				pid = p;
			} else if (p != null && !pid.equals(p)) {
				throw new SException(SExceptionInfoXDS.IHE_XDSPatientIdDoesNotMatch, "'" + pid + "' and '" + p + "' in " + what,
						resolver.buildCfgHierarchyInfo());
			}
		}
		if (pid == null && !resolver.allowNullPatID()) {
			throw new SException(SExceptionInfoXDS.MissingPatientContext, "no patient id for " + ids + " in " + what, resolver.buildCfgHierarchyInfo());
		}
		return pid;
	}
}
