package com.lanbelor.xds.parser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.w3c.dom.Element;

import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.util.XdsXml;

/** A RemoveObjectsRequest (ITI-62 Delete Document Set): the ids of its ObjectRefs. */
public class XdsDeleteRqParser extends XdsParser {

	private final Set<String> objToRemove = new LinkedHashSet<>();

	public XdsDeleteRqParser(Element bodyRootElem, STL stl) throws SException {
		super(bodyRootElem, stl);
		for (Element e : findAll(XdsXml.NS_RIM, "ObjectRef")) {
			objToRemove.add(e.getAttribute("id"));
		}
	}

	public Set<String> objToRemove() {
		return objToRemove;
	}

	/** The patient id of the objects to remove, through the resolver. */
	@Override
	public String getPatientID(XdsPatientIDResolver resolver) throws SException {
		return patientIDByIds(resolver, new ArrayList<>(objToRemove), "RemoveObjectsRequest");
	}
}
