package com.lanbelor.susi.core.resource.endpoint;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSEConnectProperty;
import com.lanbelor.config.interfaces.WSEConnectPropertyList;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Element "ConnectPropertyList": the connection properties (HTTP headers or form fields) sent to
 * the web-service endpoints below it, by the key of each "ConnectProperty" child. Made with new
 * it holds none.
 */
public class WSEConnectPropertyListImpl extends SusiResourceImpl implements WSEConnectPropertyList {

	private static final long serialVersionUID = 1L;

	private Map<String, WSEConnectProperty> props = new LinkedHashMap<String, WSEConnectProperty>();

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		for (CodeObject c : getChilds()) {
			if (c instanceof WSEConnectProperty) {
				props.put(c.getKey(), (WSEConnectProperty) c);
			}
		}
	}

	@Override
	public Map<String, WSEConnectProperty> connectProperties() {
		return props;
	}

	@Override
	public boolean propActive(String key) {
		WSEConnectProperty p = props.get(key);
		return p != null && p.active();
	}
}
