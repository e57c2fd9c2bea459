/*
 * Validates the metadata of a provide-and-register submit request against configured value
 * validators, grouped by kind of metadata object. classLoaded sorts the handler's child validators
 * by attribute prefix into four lists and loads any nested validators of this same class.
 * executeSubmitRq then runs validate, which walks documents, submission sets, folders and
 * associations and applies the matching list to every object in each. A failed validator ends the
 * request with a repository metadata error, and nothing is removed from the request.
 */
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
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.obj.XdsContainerBase;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XdsProvideAndRegisterDocumentValidator extends XdsSubmitRqHandler {

	/**
	 * Validators for document entries: those with a "doc." prefix plus those with no recognised
	 * prefix; protected so subclasses can reach them.
	 */
	protected List<ValueValidator> documentValidators = new ArrayList<>();
	private List<ValueValidator> submissionValidators = new ArrayList<>();
	private List<ValueValidator> folderValidators = new ArrayList<>();
	private List<ValueValidator> assocValidators = new ArrayList<>();

	/**
	 * Nested validators of this same class found among the handler's children, loaded in
	 * classLoaded and tried by validate in list order.
	 */
	private List<XdsProvideAndRegisterDocumentValidator> childHandler = new ArrayList<>();

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();

		IteratorCOB<ValueValidator> it = new IteratorCOBImpl<ValueValidator>(ValueValidator.COB_FILTER_VALUE_VALIDATORS, handler().getChilds()){};
		List<ValueValidator> valuesToValidate = it.getList();
		// The prefix test is case-insensitive and strips the prefix from the validator's own
		// attribute, e.g. "Subset.author" becomes "author" in submissionValidators; that remainder
		// is the name later looked up on each object.
		for (ValueValidator vv : valuesToValidate) {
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
		
		childHandler = new IteratorCOBImpl(XdsProvideAndRegisterDocumentValidator.class, handler().getChilds()).getList();
		// Children are loaded here if not done yet, so their lists are filled before validate may
		// call them.
		for (XdsProvideAndRegisterDocumentValidator v : childHandler) {
			if (!v.classLoadedCalled()) {
				v.classLoaded();
			}
		}

	}

	@Override
	protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException {

		validate(trans.data(), trans.submitRequestParser(), trans.stl());

		return HandlerTerminationCondition.CONTINUE;
	}

	public boolean validate(SusiSoapTransactionData data, XdsSubmitRqParser parser, STL l) throws SException {

		// Containers are checked in the order documents, submission sets, folders, associations;
		// the && skips the remaining ones once one returns false.
		boolean isValid = checkOneContainer(data, parser, (XdsContainerBase<?>) parser.getDocs(), documentValidators, l);
		isValid = isValid && checkOneContainer(data, parser, (XdsContainerBase<?>) parser.getSubSets(), submissionValidators, l);
		isValid = isValid && checkOneContainer(data, parser, (XdsContainerBase<?>) parser.getFodlers(), folderValidators, l);
		isValid = isValid && checkOneContainer(data, parser, (XdsContainerBase<?>) parser.getAssocs(), assocValidators, l);

		if (isValid) {
			return isValid;
		}

		// not valid and we have some childs configured
		// ---> execute the child validators
		for (XdsProvideAndRegisterDocumentValidator v : childHandler) {

			l.debug("start childValidationHandler :" + v.handler().buildCfgHierarchyInfo());

			// A child reuses the same parser and log; the first child returning true ends the
			// search with true.
			isValid = v.validate(data, parser, l);

			if (isValid) {
				return isValid;
			}
		}

		return false;
	}

	private boolean checkOneContainer(SusiSoapTransactionData data, XdsSubmitRqParser parser, XdsContainerBase<?> container, List<ValueValidator> tags2Validate, STL l) throws SException {

		if (tags2Validate.size() > 0) {

			if (l.shouldLog().debug()) {
				l.debug("start to validate '" + tags2Validate.size() + "' tags of object :" + SUtil.classNameFromClass(container.getClass()) + ", object list size :" + container.size());
			}

			Iterator<?> it = container.iterator();
			while (it.hasNext()) {
				XdsObjBase obj = (XdsObjBase) it.next();

				for (ValueValidator vv : tags2Validate) {
					XdsValue<?> xdsValue = getXdsObject(obj, vv);

					Object val = toXdsObject(xdsValue, vv);

					try {
						// throwException is true, so a failing value surfaces as an exception; the
						// boolean result is not used.
						vv.validate(val, l, new ExtendedCodeValidatorImpl(xdsValue, l), true);
					} catch (Exception e) {
						// Any exception, including an SException from the validator, is rewrapped
						// as a repository metadata error tagged with the log's current identifier.
						throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryMetadataError, e.toString(), l.getActIdent().toString(), e);
					}
				}
			}
		} else {
			if (l.shouldLog().trace()) {
				l.debug("NO configured tags to validate for object :" + SUtil.classNameFromClass(container.getClass()));
			}
		}
		// Reached only when no validator threw, so every call that returns gives true.
		return true;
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
	protected Object toXdsObject(XdsValue<?> value, ValueValidator vv) throws SException {
		// if the ValueValidator is configured with "returnList" the entire value is used for validation
		if (vv != null && vv.getAttrValBool("returnList", false)){
			// With "returnList" set, the raw value is handed over as is, e.g. a list of several
			// codes, instead of a single key object.
			return value != null ? value.value() : null;
		}
		
		// otherwise use the key object - an empty string is treated as null
		Object objStr = value != null && value.value() != null ? value.toKeyObject() : null;
		
		// An empty key string becomes null, so "" and a missing value look the same to the
		// validator; "abc" is returned unchanged.
		if (objStr instanceof String && ((String)objStr).length() == 0) {
			return null;
		}
		return objStr;
	}
	
	protected XdsValue<?> getXdsObject(XdsObjBase obj, ValueValidator vv) throws SException {
		String attribute = vv.attribute();

		XdsValue<?> value = null;
		try {
			// Any failure reading the attribute becomes UnableToReadMetadataAttribute with the
			// attribute name in the message; a null result is passed on unchanged.
			value = obj.getValue(attribute);
		} catch (Exception e) {
			throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, "(" + attribute + ") :" + e.getMessage(), e);
		}

		return value;
	}

}
