/*
 * Configuration item describing where a SAML attribute value comes from: a fixed value, or a named
 * attribute of an assertion of a given type. The value is kept under a container key and can be
 * transformed through a mapping. All settings are read once in afterInitCS and then exposed
 * through plain accessors.
 */
package com.lanbelor.susi.security.cfg;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resource.MappingItem;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

public class SAMLAttributeReadValue extends CI {
	
	private static final long		serialVersionUID	= 1L;
	
	private String			assertionIdent		= null;
	private String			attribute			= null;
	private String			value				= null;
	private boolean			multi				= false;
	private boolean			errorIfNotFound		= false;
	
	private String			valueContainerKey	= null;
	
	transient private MappingItem	mappingResource	= null;
	
	/**
	 * Attribute names that may serve as alternative lookup keys for this item.
	 */
	private static final List<String> ALT_INDEX_KEYS = new ArrayList<String>();		
	static {
		ALT_INDEX_KEYS.add("key");
		ALT_INDEX_KEYS.add("attribute");
		ALT_INDEX_KEYS.add("valueContainerKey");
	}
	
	@Override
	public List<String> alternativeKeyAttribute() {
		return ALT_INDEX_KEYS;
	}
	
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		
		value = getAttrVal("value");
		multi = getAttrValBool("multi", false);
		
		// Without a fixed value, an attribute name becomes required and the assertion type
		// defaults to IDA; with one, both stay null.
		if (value == null) {
			assertionIdent = getAttrVal("assertionType", SAMLAssertionContainer.AssertionTypes.IDA.name());
			attribute = getAttrValNotNull("attribute");
		}
		
		// With no attribute, valueContainerKey must be given; otherwise it defaults to the
		// attribute name, e.g. attribute "mail" gives key "mail".
		if (attribute == null) {
			valueContainerKey = getAttrValNotNull("valueContainerKey");
		} else {
			valueContainerKey = getAttrVal("valueContainerKey", attribute);
		}
		errorIfNotFound = getAttrValBool("errorIfNotFound", true);
		
		// Built last, after all settings are read; mapValue delegates to it.
		mappingResource = new MappingItem(this);
	}
	
	public String assertionIdent() {
		return assertionIdent;
	}
	
	public String attribute() {
		return attribute;
	}
	
	public boolean multi() {
		return multi;
	}
	
	public boolean errorIfNotFound() {
		return errorIfNotFound;
	}
	
	public String valueContainerKey() {
		return valueContainerKey;
	}
	
	public String value() {
		return value;
	}
	
	public Object mapValue(Object val, STL stl) throws SException {
		return mappingResource.mapValue(val, stl);
	}
}
