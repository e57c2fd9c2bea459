package com.lanbelor.susi.core.filter;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.access.CodeProperty;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.valueset.model.interfaces.Code;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * {@link Code} sample for the XML structure
 * 
 * <pre>
 * <cob attribute="Firstname" regEx="....." />
 * <cob attribute="Firstname" equals="Foo" />
 * <cob attribute="Firstname" equals="Foo" ignoreCase="true" />
 * <cob attribute="Firstname" nullCheck="notNull" /> 
 * <cob attribute="Firstname" regEx="[A-Z][..]*" lengthMin="3" lengthMax="64" /> 
 * <cob class="com.lanbelor.susi.core.filter.ValueValidator" attribute="Firstname" regEx="[A-Z][A-Za-Äöüß ]*" />
 * <cob class="com.lanbelor.susi.core.filter.ValueValidator" attribute="BillingCountry" indexList="CountryList" />
 *  <cl key="BillingCountry2" class="com.lanbelor.susi.core.filter.ValueValidator" attribute="BillingCountry" indexList="/Path/To/CountryList" />
 *  <!-- EXAMPLE for searching in a index list (for the example above) with value :  -->
 *  <code class="com.lanbelor.susi.core.filter.ValueValidator" key="at" displayName="Österreich" displayLanguage="de_AT" displayValue="Austria" englishName="Austria" description="Austria" validAsOfDate="2011-01-01" />
 *  <code .. key="de" .. />
 *  <code .. key="it" .. />
 *  <!-- Lists -->
 *  <list key="name" ..>
 *  	<list key="regEx" lengthMin=".." lengthMax="..." regExList="" or indexList=""/> 
 *  </list>
 *  or
 *  <list key="name" indexList="..."/>
 * </pre>
 */
public class ValueValidator extends CI {
	/**
	 * Selects only ValueValidator objects when iterating code objects.
	 */
	public static final COBIteratorFilter COB_FILTER_VALUE_VALIDATORS = new COBIteratorFilter() {
		@Override
		public boolean matches(CodeObject c) {
			return (c instanceof ValueValidator);
		}
	};

	/** Serial Version UID */
	private static final long serialVersionUID = 1L;
	/** Nullchecks */
	private static enum NULLCHECK {
		NULL, NOTNULL, IFNOTNULL;
	}

	/** Attribute (property name of the bean to validate) */
	private String attribute = null;
	/** Regular expression */
	private String regEx = null;
	/** Value that must be equal */
	private String value = null;
	/** Regular expression list for checks */
	private CodeObject regExList = null;
	/** A index list to check if a value is included */
	private CodeObject indexList = null;
	/** List Minimum Size */
	private int listSizeMin = -1;
	/** List Maximum Size */
	private int listSizeMax = -1;
	/** Null check mode @see {@link #NULLCHECK} */
	private NULLCHECK nullCheck = null;
	/** Minimum string length */
	private int lengthMin = -1;
	/** Maximum string length */
	private int lengthMax = -1;
	/** Check ignore case */
	private boolean ignoreCase = false;
	/** Pattern removed from the IDs an extended code validator compares */
	private String idPrefixRplc = null;
	/** Fails if not all values of the list match the configured list */
	private boolean matchAllListValue = true;
	// -------------------------------------------------------------------------------------------------------
	/** Alternative search attributes */
	private static final List<String> ALT_INDEX_KEYS = new ArrayList<String>();
	static {
		ALT_INDEX_KEYS.add("attribute");
	}

	/**
	 * Makes the "attribute" value usable as an additional key when this object is looked up.
	 */
	public List<String> alternativeKeyAttribute() {
		return ALT_INDEX_KEYS;
	}

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// ----------------------------------------------------------------------------------------------------
		// A attribute name must be found that must be validated
		this.attribute = getAttrValNotNull("attribute");
		// ----------------------------------------------------------------------------------------------------
		// A regular expression for validating a value
		this.regEx = getAttrVal("regEx", null);
		// ----------------------------------------------------------------------------------------------------
		// A value that must be equals
		this.value = getAttrVal("equals", null);
		// ----------------------------------------------------------------------------------------------------
		// A regular expression list for checking can be configured
		// This can be a ... <cob> List (no attributes) or a ... <cl> with a list of regEx CodeObjects
		this.regExList = getCI("regExList");
		// Lookup order is CI then CL, first in lower camel case and then capitalised; the first
		// non-null hit wins.
		if (regExList == null)
			regExList = getCL("regExList");
		if (regExList == null)
			regExList = getCI("RegExList");
		if (regExList == null)
			regExList = getCL("RegExList");
		// ----------------------------------------------------------------------------------------------------
		// A index list to check if a value is included
		this.indexList = getCI("indexList");
		if (indexList == null)
			indexList = getCL("indexList");
		if (indexList == null)
			indexList = getCI("IndexList");
		if (indexList == null)
			indexList = getCL("IndexList");
		// ----------------------------------------------------------------------------------------------------
		// A Minimum List Size
		this.listSizeMin = getAttrValInt("listSizeMin", -1);
		// ----------------------------------------------------------------------------------------------------
		// A Maximum List Size
		this.listSizeMax = getAttrValInt("listSizeMax", -1);
		// ----------------------------------------------------------------------------------------------------
		// Minimum string length
		this.lengthMin = getAttrValInt("lengthMin", -1);
		// ---------------------------------------------------------------------------------------------
		// Maximum string length
		this.lengthMax = getAttrValInt("lengthMax", -1);
		// ----------------------------------------------------------------------------------------------------
		// Null check
		String checkNull = getAttrVal("nullCheck", null);
		// The configured text is upper-cased, so "notNull" and "NOTNULL" both select NOTNULL; an
		// unknown name throws IllegalArgumentException from Enum.valueOf during initialisation.
		if (checkNull != null)
			this.nullCheck = NULLCHECK.valueOf(checkNull.toUpperCase());
		// ---------------------------------------------------------------------------------------------
		// Check ignore case
		this.ignoreCase = getAttrValBool("ignoreCase", false);
		// ---------------------------------------------------------------------------------------------
		// Fails if not all values of the list match the configured list
		this.matchAllListValue = getAttrValBool("matchAllListValue", true);
		// ---------------------------------------------------------------------------------------------
		// Pattern removed from both IDs before an extended code validator compares them
		this.idPrefixRplc = getAttrVal("idPrefixRplc", null);
	}

	public void validate(Object obj, STL stl) throws SException {
		validate(obj, stl, true);
	}

	/**
	 * With throwError true every failure throws SException, apart from the case below; with false
	 * it is logged at debug level and false is returned. Config access errors from the index list
	 * always throw, whatever throwError is.
	 */
	public boolean validate(Object obj, STL stl, boolean throwError) throws SException {
		return validate(obj, stl, null, throwError);
	}

	/**
	 * As {@link #validate(Object, STL, boolean)}; in addition a value found in the index list as a
	 * {@link Code} must also pass the extended validator (when one is given).
	 */
	public boolean validate(Object obj, STL stl, ExtendedCodeValidator extension, boolean throwError) throws SException {
		boolean trace = stl.shouldLog().trace();
		// The null check runs first. IFNOTNULL with a null value ends validation with success
		// before any other rule; NULL rejects any non-null value.
		if (nullCheck != null) {
			if (nullCheck == NULLCHECK.NULL && obj != null) {
				if (throwError)
					throw new SException(SExceptionInfo.ValidatedValueIsNotNull, attribute, buildCfgHierarchyInfo());
				else {
					stl.debug("validate attribute '" + attribute() + "' 'nullCheck-notNull' failed - nullCheck is :" + nullCheck + ", obj is:" + obj);
					return false;
				}
			} else if (nullCheck == NULLCHECK.NOTNULL && obj == null) {
				if (throwError)
					throw new SException(SExceptionInfo.ValidatedValueIsNull, attribute, buildCfgHierarchyInfo());
				else {
					stl.debug("validate attribute '" + attribute() + "' 'nullCheck-isNull' failed - nullCheck is :" + nullCheck + ", obj is:" + obj);
					return false;
				}
			} else if (nullCheck == NULLCHECK.IFNOTNULL && obj == null) {
				// Check will not continued
				if (stl.shouldLog().trace())
					stl.trace("validate attribute '" + attribute() + "' 'nullCheck-ifNotNull' - object is null - do not continue check and return true");
				return true;
			} else if (trace)
				stl.trace("validate attribute '" + attribute() + "' 'nullCheck' success - nullCheck is :" + nullCheck + ", obj is:" + obj);
		}
		// --------------------------------------------------------------------------------
		if (obj instanceof List<?>) {
			List<?> list = (List<?>)obj;
			// --------------------------------------------------------------------------------
			if (listSizeMin != -1) {
				if (list.size() < listSizeMin) {
					if (throwError)
						throw new SException(SExceptionInfo.ValidatedListMinSizeUndershot, attribute + " (MinSize:" + listSizeMin + ", listSize:" + list.size()
								+ ")", buildCfgHierarchyInfo());
					else {
						stl.debug("validate attribute '" + attribute() + "' 'listSizeMin' failed - listSizeMin is :" + listSizeMin + ", listSize is:" + list.size());
						return false;
					}
				} else if (trace)
					stl.trace("validate attribute '" + attribute() + "' 'listSizeMin' success - listSizeMin is :" + listSizeMin + ", listSize is:" + list.size());
			}
			// --------------------------------------------------------------------------------
			if (listSizeMax != -1) {
				if (list.size() > listSizeMax) {
					if (throwError)
						throw new SException(SExceptionInfo.ValidatedListMaxSizeExceeded, attribute + " (MaxSize:" + listSizeMax + ", listSize:" + list.size()
								+ ")", buildCfgHierarchyInfo());
					else {
						stl.debug("validate attribute '" + attribute() + "' 'listSizeMax' failed - listSizeMax is :" + listSizeMax + ", listSize is:"
								+ list.size());
						return false;
					}
				} else if (trace)
					stl.trace("validate attribute '" + attribute() + "' 'listSizeMax' success - listSizeMax is :" + listSizeMax + ", listSize is:"
							+ list.size());
			}
			// -------------------------------------------------------------------------------------------------------
			Iterator<?> it = list.iterator();
			Object mem;
			// -------------------------------------------------------------------------------------------------------
			CodeObject cob;
			/* Indexlist search matches */
			int matchesInList = 0;
			while (it.hasNext()) {
				mem = it.next();
				// A member failing length, equals or regEx fails the list (throws with throwError).
				// The lists are not checked per member in that call, because index and regEx list
				// matches are counted in this loop instead.
				if (!validateString((String)mem, false, stl, null, throwError))
					return false;
				if (indexList != null) {
					try {
						// An index list entry only counts if its code equals the member exactly;
						// an entry that is a Code whose code differs, for example one found by an
						// alternative key, is discarded.
						cob = indexList.getCI((String)mem);
						if (cob instanceof Code && !((Code)cob).code().equals((String)mem))
							cob = null;
						if (cob instanceof Code && extension != null && !extension.validateCode(indexList, (Code)cob, throwError, idPrefixRplc))
							cob = null;
						// ---------------------------------------------------------------------------------------------------
						if (cob != null)
							matchesInList++;
					} catch (CodeSystemException e) {
						throw new SException(SExceptionInfo.UnableToAccessConfigEntry, attribute + " (indexList :" + indexList.getKey() + ", value :" + obj
								+ ")", buildCfgHierarchyInfo());
					}
				} else if (regExList != null) {
					if (matchRegExList((String)mem))
						matchesInList++;
				}
			}
			// Counting applies only when an index list or regEx list is configured; with neither,
			// a list passes once its size limits hold. The index list wins over the regEx list
			// when both are set.
			if (indexList != null || regExList != null) {
				if (matchesInList == 0) {
					if (throwError)
						throw new SException(SExceptionInfo.ValidatedListValuesDoNotMatchAnyConfiguredListValues, attribute + " (value :"
								+ SUtil.list2Str(list) + ")", buildCfgHierarchyInfo());
					else {
						if (trace)
							stl.trace("validate attribute '" + attribute() + "' 'ListItemOneMatch' failed");
						return false;
					}
				} else if (trace)
					stl.trace("validate attribute '" + attribute() + "' 'ListItemOneMatch' success");
				// -------------------------------------------------------
				// check for all individual list values
				if (list.size() > 0 && matchAllListValue) {
					if (matchesInList != list.size()) {
						if (throwError)
							throw new SException(SExceptionInfo.ValidatedListValuesDoNotMatchAllConfiguredListValues, attribute + " (value :"
									+ SUtil.list2Str(list), buildCfgHierarchyInfo());
						else {
							if (trace)
								stl.trace("validate attribute '" + attribute() + "' 'ListItemALLMatch' failed");
							return false;
						}
					} else if (trace)
						stl.trace("validate attribute '" + attribute() + "' 'ListItemALLMatch' success");
				}
			}
			return true;
		} else
			return validateString(obj == null ? null : obj.toString(), true, stl, extension, throwError);
	}

	private boolean validateString(String obj, boolean checkLists, STL stl, ExtendedCodeValidator extension, boolean throwError) throws SException {
		// A null value is treated as the empty string, so lengthMin greater than 0, equals or a
		// regEx can reject it. Use nullCheck="ifNotNull" to let null pass unchecked.
		if (obj == null) {
			obj = "";
		}
		boolean trace = stl.shouldLog().trace();
		// --------------------------------------------------------------------------------
		if (lengthMin != -1) {
			if (obj.length() < lengthMin) {
				if (throwError)
					throw new SException(SExceptionInfo.ValidatedValueMinLengthUndershot, attribute + " (MinLength:" + lengthMin + ", obj:" + obj + ")",
							buildCfgHierarchyInfo());
				else {
					stl.debug("validate attribute '" + attribute() + "' 'StrlengthMin' failed - lengthMin is :" + lengthMin + ", obj:" + obj);
					return false;
				}
			} else if (trace)
				stl.trace("validate attribute '" + attribute() + "' 'StrlengthMin' success - lengthMin is :" + lengthMin + ", obj:" + obj);
		}
		// --------------------------------------------------------------------------------
		if (lengthMax != -1) {
			if (obj.length() > lengthMax) {
				if (throwError)
					throw new SException(SExceptionInfo.ValidatedValueMaxLengthExceeded, attribute + " (MaxLength:" + lengthMax + ", obj:" + obj + ")",
							buildCfgHierarchyInfo());
				else {
					stl.debug("validate attribute '" + attribute() + "' 'StrlengthMax' failed - lengthMax is :" + lengthMax + ", obj:" + obj);
					return false;
				}
			} else if (trace)
				stl.trace("validate attribute '" + attribute() + "' 'StrlengthMax' success - lengthMax is :" + lengthMax + ", obj:" + obj);
		}
		// --------------------------------------------------------------------------------
		// We have a absolute equality check
		// This has precedence
		if (this.value != null) {
			if (ignoreCase && !obj.equalsIgnoreCase(value)) {
				if (throwError)
					throw new SException(SExceptionInfo.ValidatedValueDoesNotEqualValue, attribute + " (received:" + obj + ", configured :" + value + ")",
							buildCfgHierarchyInfo());
				else {
					stl.debug("validate attribute '" + attribute() + "' <equalsIgnoreCase> FALSE (received:" + obj + ", configured :" + value + ")");
					return false;
				}
			} else if (!ignoreCase && !obj.equals(value)) {
				if (throwError)
					throw new SException(SExceptionInfo.ValidatedValueDoesNotEqualValue, attribute + " (received:" + obj + ", configured :" + value + ")",
							buildCfgHierarchyInfo());
				else {
					stl.debug("validate attribute '" + attribute() + "' <equals> FALSE (received:" + obj + ", configured :" + value + ")");
					return false;
				}
			}
			if (trace)
				stl.trace("validate attribute '" + attribute() + "' 'equals' success - value :" + value);
		}
		// --------------------------------------------------------------------------------
		// Do not use the reg-ex checks if equals is set
		else if (regEx != null) {
			// With ignoreCase both the value and the pattern are lower-cased before matching, so
			// escape classes written in upper case in the pattern (such as \S or \D) change
			// meaning.
			if (ignoreCase && !obj.toLowerCase().matches(regEx.toLowerCase())) {
				if (throwError)
					throw new SException(SExceptionInfo.ValidatedValueDoesNotMatchRegEx, attribute + " (received:" + obj + ", configured :" + regEx + obj
							+ ")", buildCfgHierarchyInfo());
				else {
					stl.debug("validate attribute '" + attribute() + "' <reqExIgnoreCase> FALSE (received:" + obj + ", configured :" + regEx + ")");
					return false;
				}
			} else if (!ignoreCase && !obj.matches(regEx)) {
				if (throwError)
					throw new SException(SExceptionInfo.ValidatedValueDoesNotMatchRegEx, attribute + " (received:" + obj + ", regEx :" + regEx + ")",
							buildCfgHierarchyInfo());
				else {
					stl.debug("validate attribute '" + attribute() + "' <reqEx> FALSE (received:" + obj + ", configured :" + regEx + ")");
					return false;
				}
			}
			if (trace)
				stl.trace("validate attribute '" + attribute() + "' 'regEx' success - value :" + obj + ", regEx :" + regEx);
		}
		// --------------------------------------------------------------------------------
		// Check the index list or the regular expression list
		if (checkLists) {
			if (indexList != null) {
				try {
					// A value found in the index list returns true at once, so any later checks
					// are skipped; a value that is not found fails.
					if (indexList.ciExists(obj)) {
						if (extension != null) {
							CodeObject code = indexList.getCI(obj);
							if (code instanceof Code && !extension.validateCode(indexList, (Code)code, throwError, idPrefixRplc))
								return false;
						}
						if (trace)
							stl.trace("validate attribute '" + attribute() + "' 'indexList' success - value :" + obj + " exists in indexList");
						return true;
					} else {
						if (throwError)
							throw new SException(SExceptionInfo.ValidatedValueDoesNotExistsInTheIndexList, attribute + " (value:" + obj + ")",
									buildCfgHierarchyInfo());
						else {
							stl.debug("validate attribute '" + attribute() + "' 'indexList' failed - value :" + obj + " exists in indexList");
							return false;
						}
					}
				} catch (CodeSystemException e) {
					throw new SException(SExceptionInfo.UnableToAccessConfigEntry, attribute + "indexList :" + indexList.getKey() + ", value :" + obj,
							buildCfgHierarchyInfo());
				}
			} else if (regExList != null) {
				if (matchRegExList(obj) == false) {
					if (throwError)
						throw new SException(SExceptionInfo.ValidatedValueDoesNotMatchTheRegExList, attribute + " (value:" + obj + ")",
								buildCfgHierarchyInfo());
					else {
						stl.debug("validate attribute '" + attribute() + "' 'regExList' failed - value :" + obj + " exists in regExList");
						return false;
					}
				} else if (trace)
					stl.trace("validate attribute '" + attribute() + "' 'regExList' success - value :" + obj + " exists in regExList");
			}
			// --------------------------------------------------------------------------------
		}
		return true;
	}

	private boolean matchRegExList(String obj) {
		// The first child pattern that matches ends the search; no children means no match.
		List<CodeObject> cob = regExList.getChilds();
		boolean found = false;
		for (CodeObject c : cob) {
			if (c instanceof CodeProperty) {
				if (obj.matches(((CodeProperty)c).getText())) {
					found = true;
					break;
				}
			} else {
				// A child that is not a CodeProperty supplies its value as the pattern, or its key
				// when the value is null. Patterns must match the whole string, as with
				// String.matches.
				if (obj.matches(c.getValue() == null ? c.getKey() : c.getValue())) {
					found = true;
					break;
				}
			}

		}
		return found;
	}

	public String attribute() {
		return attribute;
	}

	public void attribute(String attribute) {
		this.attribute = attribute;
	}

	public CodeObject indexList() {
		return this.indexList;
	}

	public CodeObject regExLit() {
		return this.regExList;
	}
}
