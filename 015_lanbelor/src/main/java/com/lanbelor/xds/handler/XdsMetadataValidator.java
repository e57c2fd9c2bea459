package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.filter.XdsDocFilter;
import com.lanbelor.xds.parser.XdsSubmitRqQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsContainerBase;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helper handler for validation of metadata of any XDS transaction with any given Validator interfaces
 * searches direct childs for validators and if configured executes validations
 */
public class XdsMetadataValidator extends XdsQueryRspSubmitRqHandler {

	/**
	 * Validators are split by target object in classLoaded; each list holds the attribute names
	 * with their prefix already removed.
	 */
	protected List<ValueValidator> documentValidators = new ArrayList<>();
	private List<ValueValidator> submissionValidators = new ArrayList<>();
	private List<ValueValidator> folderValidators = new ArrayList<>();
	private List<ValueValidator> assocValidators = new ArrayList<>();

	// forceChildValidation => "force" this handler to run validation of his childs
	// with this attribute it is possible to use this handler as a pure container for other independent handler
	private List<XdsMetadataValidator> childHandler = new ArrayList<>();
	private boolean forceChildValidation = false;
    private List<XdsDocFilter> docFilter = null;
	

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();

		// Collects every ValueValidator configured as a direct child of this handler.
		IteratorCOB<ValueValidator> it = new IteratorCOBImpl<ValueValidator>(ValueValidator.COB_FILTER_VALUE_VALIDATORS, handler().getChilds()){};
		List<ValueValidator> valuesToValidate = it.getList();
		for (ValueValidator vv : valuesToValidate) {
			// The prefix match ignores case, and the prefix is cut by length, so "DOC.x" and
			// "doc.x" both leave "x". The validator's own attribute is rewritten in place, and
			// getXdsObject later reads that bare name.
			if (vv.attribute().toLowerCase().startsWith("doc.")) {
				vv.attribute(vv.attribute().substring("doc.".length()));
				documentValidators.add(vv);
			} else if (vv.attribute().toLowerCase().startsWith("subset.")) {
				vv.attribute(vv.attribute().substring("subset.".length()));
				submissionValidators.add(vv);
			} else if (vv.attribute().toLowerCase().startsWith("folder.")) {
				vv.attribute(vv.attribute().substring("folder.".length()));
				folderValidators.add(vv);
			} else if (vv.attribute().toLowerCase().startsWith("assoc.")) {
				vv.attribute(vv.attribute().substring("assoc.".length()));
				assocValidators.add(vv);
			} else {
				// attributes without "doc.", "subset.", "folder." or "assoc." prefix are validated against the documents
				documentValidators.add(vv);
			}
		}
		
		// check if we should force the child validators
		forceChildValidation = handler().getAttrValBool("forceChildValidation", false);
		
		
		// Child validators are initialised here, unless their classLoaded has already run, so each
		// child is set up only once.
		childHandler = new IteratorCOBImpl(XdsMetadataValidator.class, handler().getChilds()).getList();
		for (XdsMetadataValidator v : childHandler) {
			if (!v.classLoadedCalled()) {
				v.classLoaded();
			}
		}

	}

	@Override
	protected HandlerTerminationCondition executeQueryRsp(XdsTransactionInstance trans) throws SException {

		// Query responses never throw on invalid values; failing objects are removed instead.
		// Multipart requests report repository error codes, all others report registry error
		// codes.
		boolean changed = validate(trans.data(), trans.queryResponseParser(), trans.stl(), false, !trans.isMultiplartRequest());

		// if changed - set flag to force changes on serialized XML
		if (changed) {
			// if any changes to return metadata were done - the response has to be stored in the data object - for auditing
			trans.stl().debug("changed RSP - set forceRspSaveChanges to TRUE");
			trans.data().forceRspSaveChanges(true);
		}

		return HandlerTerminationCondition.CONTINUE;
	}

	@Override
	protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException {

		validate(trans.data(), trans.submitRequestParser(), trans.stl(), true, !trans.isMultiplartRequest());

		return HandlerTerminationCondition.CONTINUE;
	}

	/**
	 * Returns true if this handler or any executed child removed at least one object from the
	 * metadata.
	 */
	boolean validate(SusiSoapTransactionData data, XdsSubmitRqQueryRspParser parser, STL l, boolean throwException, boolean isReg) throws SException {

		// All four containers are always checked, with no short-circuit, so every failing object
		// in every container is removed.
		boolean c1 = checkOneContainer(data,parser , (XdsContainerBase<?>) parser.getDocs(),	documentValidators, l, throwException, isReg);
		boolean c2 = checkOneContainer(data,parser , (XdsContainerBase<?>) parser.getSubSets(), submissionValidators, l, throwException, isReg);
		boolean c3 = checkOneContainer(data,parser , (XdsContainerBase<?>) parser.getFodlers(), folderValidators, l, throwException, isReg);
		boolean c4 = checkOneContainer(data,parser , (XdsContainerBase<?>) parser.getAssocs(), assocValidators, l, throwException, isReg);

		boolean cv = false;

		// In forced mode each child runs only if its filterData accepts the data. If no child
		// runs, the request fails even when this handler's own checks passed.
		if (forceChildValidation) {
			// execute the child validators
			boolean oneValidated = false;
			for (XdsMetadataValidator v : childHandler) {
				
				// first of all check filterData of the child validator
				boolean use = false;
				try {
                    use = v.filterData(data, l);
                } catch (CodeSystemException e) {
                    throw new SException(isReg ? SExceptionInfoXDS.IHE_XDSRegistryMetadataError : SExceptionInfoXDS.IHE_XDSRepositoryMetadataError, e.toString(), v.handler().buildCfgHierarchyInfo(), e);
                }
				
				if (!use) {
				    l.debug("filterData returned false for childValidationHandler: " + v.handler().buildCfgHierarchyInfo());
				    continue;
				}
				oneValidated = true;
				l.debug("start childValidationHandler: " + v.handler().buildCfgHierarchyInfo());
				boolean b = v.validate(data, parser, l, throwException, isReg);
				// Once any child reports a change, cv stays true.
				if (b) {
					cv = b;
				}

			}
			if (!oneValidated) {
			    throw new SException(isReg ? SExceptionInfoXDS.IHE_XDSRegistryMetadataError : SExceptionInfoXDS.IHE_XDSRepositoryMetadataError, 
			            "no child validator executed",  
			            handler().buildCfgHierarchyInfo());
			}
		}
		
		if (cv || c1 || c2 || c3 || c4) {
			return true;
		}
		return false;
	}

    /**
     * @param data transaction data
     * @param parser parser of the metadata
     * @param container
     * @param tags2Validate list of attributes to validate
     * @param l
     * @param throwException true if a failed validation should throw an exception
     * @param isReg true if registry errors should be reported, false for repository errors
     * @return true if changes were made, false otherwise
     * @throws SException
     */
    private boolean checkOneContainer(SusiSoapTransactionData data, XdsSubmitRqQueryRspParser parser, 
            XdsContainerBase<?> container, List<ValueValidator> tags2Validate, STL l, boolean throwException, boolean isReg) throws SException {

        boolean changed = false;
        // With no validators for this container, the objects are not iterated at all, the
        // children's doc filters are not run, and false is returned.
        if (tags2Validate.size() > 0) {

            if (l.shouldLog().debug()) {
                l.debug("start to validate '" + tags2Validate.size() + "' tags of object: " + SUtil.classNameFromClass(container.getClass()) + ", object list size: " + container.size());
            }

            Iterator<?> it = container.iterator();
            while (it.hasNext()) {
                // The iterator is wildcard-typed, so the element is cast through Object.
                XdsObjBase obj = (XdsObjBase) it.next();

                for (ValueValidator vv : tags2Validate) {
                    XdsValue<?> xVal = getXdsObject(obj, vv);

                    Object val = toXdsObject(xVal, vv );
                    boolean valid = false;
                    try {
                        // When throwException is false, a failing value yields false instead of an
                        // exception. A thrown SException is rewrapped with the registry or
                        // repository error code.
                        valid = vv.validate(val, l, new ExtendedCodeValidatorImpl(xVal, l),throwException );
                    } catch (SException e) {
                        throw new SException(isReg ? SExceptionInfoXDS.IHE_XDSRegistryMetadataError : SExceptionInfoXDS.IHE_XDSRepositoryMetadataError, e.toString(), l.getActIdent().toString(), e);
                    }
                    if (!valid) {
                        if (l.shouldLog().debug()) {
                            l.debug("value '" + val + "' is not valid - remove '" + SUtil.classNameFromClass(obj.getClass()) + "' with id: " + obj.getId() + " from xml");
                        }

                        // Removal goes through the parser with the iterator in use, so the loop
                        // can go on over the rest of the container.
                        parser.remove(obj, it);
                        changed = true;
                        // The object is gone, so its remaining validators are skipped.
                        break;
                    } 
                }
                // run the doc filters of the child handlers
                for (XdsMetadataValidator ch : childHandler) {
                    if (ch.docFilter == null) {
                        continue;
                    }
                    for (XdsDocFilter f : ch.docFilter) {
                        // Doc filters are called with throwException false.
                        f.validate(f.resolver().resolveValue(data, obj, l), l, false);
                    }
                }
            }
        } else {
            if (l.shouldLog().trace()) {
                l.debug("NO configured tags to validate for object: " + SUtil.classNameFromClass(container.getClass()));
            }
        }
        return changed;
    }

	
	/**
	 * create the value for validation die ValueValidator
	 * - may be overriden by implementations - e.g. because the metadataelement returns a list, whereas cfg requests a single value
	 * @param value
	 * @return the value
	 * @throws SException
	 */
	protected Object toXdsObject(XdsValue<?> value) throws SException {
		return toXdsObject(value, null);
	}
	/**
	 * With "returnList" the raw value goes to the validator, e.g. a whole list. Otherwise the key
	 * object is used, and an empty string becomes null, so a missing value and an empty one
	 * validate the same way.
	 */
	protected Object toXdsObject(XdsValue<?> value, ValueValidator vv) throws SException {
		// if the ValueValidator is configured with "returnList" the entire value is used for validation
		if (vv != null && vv.getAttrValBool("returnList", false)){
			return value != null ? value.value() : null;
		}
		
		// otherwise use the key object - an empty string is treated as null
		Object objStr = value != null && value.value() != null ? value.toKeyObject() : null;
		
		if (objStr instanceof String && ((String)objStr).length() == 0) {
			return null;
		}
		return objStr;
	}
	
    /**
     * May return null when the object has no such value. Any exception from reading it becomes
     * UnableToReadMetadataAttribute, with the attribute name in the message.
     */
    protected XdsValue<?> getXdsObject(XdsObjBase obj, ValueValidator vv) throws SException {
		String attribute = vv.attribute();

		XdsValue<?> value = null;
        try {
            value = obj.getValue(attribute);
        } catch (Exception e) {
            throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, "(" + attribute + "): " + e.getMessage(), e);
        }
		return value;
	}

}
