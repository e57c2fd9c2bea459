package com.lanbelor.susi.soap;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorClassType;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SOAP description of a SoapService (element SoapServiceCfg): the WSDL it publishes and, as
 * SoapAction children, the request actions it offers.
 */
public class SusiSoapServiceCfg extends SusiResourceImpl {
	private static final long serialVersionUID = 1L;

	private final Map<String, SusiSoapAction> actions = new LinkedHashMap<>();

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		for (SusiSoapAction a : new IteratorClassType<SusiSoapAction>(SusiSoapAction.class, getChilds()))
			actions.put(a.rqAction(), a);
	}

	public String targetNS() {
		return getAttrVal("targetNS");
	}

	/**
	 * "file:dir" reads the WSDL below the configuration directory, anything else from the web
	 * application.
	 */
	public String wsdlPath() {
		return getAttrVal("wsdlPath", "");
	}

	public String wsdlName() {
		return getAttrVal("wsdlName");
	}

	public List<String> supportedActions() {
		return new ArrayList<>(actions.keySet());
	}

	/** The SoapAction configured for the request action, null when there is none. */
	SusiSoapAction action(String rqAction) {
		return actions.get(rqAction);
	}
}
