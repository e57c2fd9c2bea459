/*
 * Builds a composed JWT attribute holding a code, a code system and a display name. The value is
 * resolved, falls back to the configured default, and may be replaced from the request's instance
 * data map. It is then either looked up in a configured scheme set, whose code supplies all three
 * parts, or used as is with the configured codeSystem and displayName. A value still null after
 * the default produces no attribute.
 */
package com.lanbelor.susi.security.cfg.values;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.jwtutils.builders.JWTAttribute;
import com.lanbelor.jwtutils.builders.JWTComposedAttribute;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.cfg.JWTTokenAttributeResource;
import com.lanbelor.susi.security.cfg.resolver.JWTTokenResolverRq;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;

/**
 * Concretion to create an attribute with an code extracted using an attribute rule and type coded.
 *
 */
public class JWTTokenCodedAttribute extends JWTTokenAttributeResource {

	private static final long serialVersionUID = 1L;
	private transient SchemeSet schemeSet = null;
	private String defaultCodeStr, displayNameStr, codeSystemStr;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();

		this.defaultCodeStr = getAttrVal("defaultCodeStr");
		this.displayNameStr = getAttrVal("displayName");
		this.codeSystemStr =  getAttrVal("codeSystem");

		// The scheme set is only loaded, and its schemeSet attribute then required, when no
		// displayName is configured; with a displayName the raw value path is always taken.
		if(displayNameStr == null)
			this.schemeSet = susiCfg().schemeSetNN(getAttrValNotNull("schemeSet"));
	}


	@Override
	public JWTAttribute createAttributeValue(SusiTransactionData trans, JWTTokenResolverRq rq, STL stl)
			throws SException {
		JWTComposedAttribute ret = null;

		String inputVal = this.resolveValue(trans, rq, stl);

		if(inputVal == null && defaultCodeStr != null){
			inputVal = defaultCodeStr;
		}

		if (inputVal == null) {
			stl.info("Resolved value is null, return null code!");
			return null;
		}

		// The rq argument must be non-null when name is set; a non-empty map entry under this
		// attribute's name must be a String and replaces the resolved value after going through
		// the resolver's mapping.
		if ((name != null) && (rq.instanceDataMap() != null)) {
			String mappedValue = (String) rq.instanceDataMap().get(name);
			if (mappedValue != null && !mappedValue.isEmpty()) {
				stl.trace("found " + mappedValue + " for " + name);
				inputVal = this.valueResolver().mapValue(mappedValue, stl);
				stl.trace("mapped Value " + mappedValue + " for " + name);
			}
		}

		if (stl.shouldLog().trace()) {
			stl.trace(name + " - created '" + name + "' with value '" + inputVal + "'");
		}

		Code c = null;
		if (schemeSet != null) {
			try {
				// A lookup exception is reported as its own SException that carries the
				// original exception.
				c = this.schemeSet.getCode(inputVal);
			} catch (CodeSystemException e) {
				throw new SException(SExceptionInfoSTS.UnableToAccessCodeItemOfMappingResource, "Lookup of value '" + inputVal + "' in schemeSet :" + schemeSet.getKey() + " failed: " + e.getMessage(),
						buildCfgHierarchyInfo(), e);
			}
			// A lookup that finds nothing is an error as well, so a configured scheme set never
			// lets an unknown value through.
			if (c == null) {
				throw new SException(SExceptionInfoSTS.UnableToAccessCodeItemOfMappingResource, "Value '" + inputVal + "' does not exist in schemeSet :" + schemeSet.getKey(),
						buildCfgHierarchyInfo());
			}
		}

		// cs, cs name is not necessary
		if (c != null) {
			ret = new JWTComposedAttribute(this.name, c.getCode(), c.codeSystem().code(), c.getDisplay());
		} else {
			ret = new JWTComposedAttribute(this.name, inputVal, codeSystemStr, displayNameStr);
		}
		return ret;
	}

}
