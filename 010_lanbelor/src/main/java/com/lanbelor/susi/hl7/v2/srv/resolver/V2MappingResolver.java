/*
 * Translates a value read from the HL7 v2 message through a configured mapping code list. After
 * the inherited lookup, each child of the list is tested in order, and the first match supplies
 * the result: a configured attribute, the display or the key. When no list is configured or
 * nothing matches, the original value is returned.
 */
package com.lanbelor.susi.hl7.v2.srv.resolver;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContent;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.Arrays;
import java.util.List;

public class V2MappingResolver extends V2ValueResolver {

	private static final long serialVersionUID = 576918923492955731L;

	private CodeObject mappingList = null;
	/**
	 * Filled from the useDisplay attribute; it chooses the display over the key when
	 * returnAttribute is not set.
	 */
	private boolean returnValue = false;
	/**
	 * Read from the mapping list's own regexKey attribute, so it applies to all of the list's
	 * children.
	 */
	private boolean regexKeyCheck = false;
	private String  returnAttribute = null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		returnValue = this.getAttrValBool("useDisplay", false);
		returnAttribute = this.getAttrVal("returnAttribute");
		// Tries four lookups in order: the lower-case name, then the upper-case name, each first
		// with getCI and then with getCL. The first non-null result is kept.
		mappingList = getCI("mappings");
		if (mappingList == null) {
			mappingList = getCL("mappings");
		}
		if (mappingList == null) {
			mappingList = getCI("Mappings");
		}
		if (mappingList == null) {
			mappingList = getCL("Mappings");
		}
		if (mappingList != null) {
			regexKeyCheck = mappingList.getAttrValBool("regexKey", false);
		}
	}

	@Override
	public String resolveValue(SusiTransactionData data, Object instanceMap, STL stl) throws SException {
		String resolvedValue = super.resolveValue(data, instanceMap, stl);
		// Only if we have mappings
		if (mappingList != null) {
			if (mappingList.getChilds() != null && mappingList.getChilds().size() > 0) {
				stl.addContent(STLLevel.DEBUG, (STLContent) new STLContentObjToString(mappingList, "V2Mappings"));
				for (CodeObject i : mappingList.getChilds()) {
					// Matching uses the trimmed value, but the fallback below returns the value
					// untrimmed when nothing matches.
					if (checkChildren(resolvedValue.trim(), i, stl)) {
						stl.info("Found mapped value in CodeItem : " + i);
						// returnAttribute takes precedence over useDisplay.
						if (returnAttribute != null) {
							return i.getAttrVal(returnAttribute);
						} 
						return returnValue ? i.getDisplay() : i.getKey();
					}
				}
			}
		}
		stl.info("No Mappings found, return resolved value ='" + resolvedValue + "'");
		return resolvedValue;
	}

	@Override
	public List<String> resolveValueList(SusiTransactionData data, Object instanceMap, STL stl) throws SException {
		// Wraps the single resolved value in a fixed-size list, so the list always has exactly one
		// entry.
		return Arrays.asList(new String[] { this.resolveValue(data, instanceMap, stl) });
	}

	/**
	 * Chooses one of three tests for each item. An item with its own children matches by ciExists
	 * on them. Otherwise, with regexKey set, the item's key is a regex that must match the whole
	 * value, so key "A.*" matches "ABC" but not "XA". In all other cases the display's
	 * comma-separated values are compared.
	 */
	private boolean checkChildren(String resolvedValue, CodeObject item, STL stl) throws SException {
		stl.debug("Matching resolvedValue: " + resolvedValue + " against mapping item");
		if (item == null)
			return false;

		if (item.getChilds() != null && item.getChilds().size() > 0) {
			stl.debug("Matching resolvedValue: " + resolvedValue + " against mapping item children");
			try {
				return item.ciExists(resolvedValue);
			} catch (CodeSystemException e) {
				throw new SException(SExceptionInfo.UnableToAccessCodeItemOfMappingResource, e.getMessage(), buildCfgHierarchyInfo(), e);
			}
		} else if (regexKeyCheck){
			stl.debug("Matching resolvedValue: " + resolvedValue + " against mapping item key using Regex");
			return resolvedValue.matches(item.getKey());
		} else {
			stl.debug("Matching resolvedValue: " + resolvedValue + " against mapping item values.");
			return checkValue(resolvedValue, item, stl);

		}

	}

	/**
	 * Splits the display at commas and requires an exact, case-sensitive match. Entries are not
	 * trimmed, so display "A, B" matches "A" but not "B".
	 */
	private boolean checkValue(String resolvedValue, CodeObject item, STL stl) throws SException {

		if (item == null)
			return false;
		String value = item.getDisplay();
		String[] values = value.split(",");
		// A display that is empty, or whose first entry is blank, is treated as misconfiguration
		// and throws instead of returning false.
		if (values == null || values.length <= 0 || values[0].trim().length() <= 0) {
			throw new SException(SExceptionInfo.UnableToResolveValue, "Could not resolve containing Values", buildCfgHierarchyInfo());
		}
		for (int j = 0; j < values.length; j++) {
			if (values[j].equals(resolvedValue)) {
				return true;
			}
		}

		return false;
	}

}
