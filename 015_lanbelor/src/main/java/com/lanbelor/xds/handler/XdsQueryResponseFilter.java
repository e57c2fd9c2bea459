/*
 * Removes objects from a parsed XDS query response when one of their attribute values fails a
 * configured validator, then runs nested filters of the same type. classLoaded sorts the
 * configured validators into lists for document entries, submission sets, folders and associations
 * by their attribute prefix, and loads the child filters. validate checks all four containers. It
 * hands the parser to the children only when this filter removed nothing, and stops at the first
 * child that removes something. executeQueryRsp uses that result to mark the response for saving.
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
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsContainerBase;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XdsQueryResponseFilter extends XdsQueryRspHandler {

	/**
	 * Validators for document entries, including those whose attribute has no recognised prefix;
	 * unlike the other three lists this one is protected.
	 */
	protected List<ValueValidator> documentValidators = new ArrayList<ValueValidator>();

	private List<ValueValidator> submissionValidators = new ArrayList<ValueValidator>();

	private List<ValueValidator> folderValidators = new ArrayList<ValueValidator>();

	private List<ValueValidator> assocValidators = new ArrayList<ValueValidator>();

	/**
	 * Nested filters configured under this handler; validate runs them in list order, and only
	 * when this filter's own validators removed nothing.
	 */
	private List<XdsQueryResponseFilter> childHandler = new ArrayList<>();

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		final IteratorCOB<ValueValidator> it = new IteratorCOBImpl<ValueValidator>(ValueValidator.COB_FILTER_VALUE_VALIDATORS, this.handler().getChilds()) {
		};
		List<ValueValidator> valuesToValidate = it.getList();
		// The prefix is matched case-insensitively but cut from the original string by length, so
		// "Doc.classCode" becomes "classCode" (4 characters dropped) and goes to
		// documentValidators.
		for (ValueValidator vv : valuesToValidate) {
			if (vv.attribute().toLowerCase().startsWith("doc.")) {
				vv.attribute(vv.attribute().substring(4));
				this.documentValidators.add(vv);
			} else if (vv.attribute().toLowerCase().startsWith("subset.")) {
				vv.attribute(vv.attribute().substring(7));
				this.submissionValidators.add(vv);
			} else if (vv.attribute().toLowerCase().startsWith("folder.")) {
				vv.attribute(vv.attribute().substring(7));
				this.folderValidators.add(vv);
			} else if (vv.attribute().toLowerCase().startsWith("assoc.")) {
				vv.attribute(vv.attribute().substring(6));
				this.assocValidators.add(vv);
			} else {
				// An attribute without a known prefix is kept unchanged and applied to document
				// entries.
				this.documentValidators.add(vv);
			}
		}
		// A child whose classLoadedCalled already reports true is not loaded again, so its
		// validators are not sorted a second time.
		this.childHandler = new IteratorCOBImpl(XdsQueryResponseFilter.class, this.handler().getChilds()).getList();
		for (XdsQueryResponseFilter v : this.childHandler) {
			if (!v.classLoadedCalled()) {
				v.classLoaded();
			}
		}
	}

	@Override
	protected HandlerTerminationCondition executeQueryRsp(XdsTransactionInstance trans) throws SException {
		// The result is true when this filter or any child removed at least one object from the
		// parsed response.
		boolean changed = validate(trans.data(), trans.queryResponseParser(), trans.stl());
		if (changed) {
			trans.stl().debug("changed RSP - set forceRspSaveChanges to TRUE");
			trans.data().forceRspSaveChanges(true);
		}
		// Always CONTINUE, whether or not anything was removed, so the handler chain goes on.
		return HandlerTerminationCondition.CONTINUE;
	}

	/**
	 * Public so a parent filter can call it on its children; each container call stands left of
	 * "|| isRemoved" and is therefore never short-circuited, so all four containers are checked
	 * even after an earlier one lost objects.
	 */
	public boolean validate(final SusiSoapTransactionData data, final XdsQueryRspParser parser, final STL l) throws SException {
		boolean isRemoved = false;
		isRemoved = checkOneContainer(data, parser, parser.getDocs(), this.documentValidators, l);
		isRemoved = checkOneContainer(data, parser, parser.getSubSets(), this.submissionValidators, l) || isRemoved;
		isRemoved = checkOneContainer(data, parser, parser.getFodlers(), this.folderValidators, l) || isRemoved;
		isRemoved = checkOneContainer(data, parser, parser.getAssocs(), this.assocValidators, l) || isRemoved;
		// The first child filter that removes something ends the pass.
		if (isRemoved) {
			return isRemoved;
		}

		for (XdsQueryResponseFilter v : this.childHandler) {
			l.debug("start childValidationHandler :" + v.handler().buildCfgHierarchyInfo());
			isRemoved = v.validate(data, parser, l);
			if (isRemoved) {
				return isRemoved;
			}
		}
		return false;
	}

	/**
	 * Each object is tested against the validators in list order, and the first one that fails
	 * removes the object; the result is true if at least one object was removed.
	 */
	private boolean checkOneContainer(final SusiSoapTransactionData data, final XdsQueryRspParser parser,
			final XdsContainerBase<?> container, final List<ValueValidator> tags2Validate, final STL l) throws SException {
		// Every failing object is removed through the iterator. An empty validator list removes nothing.
		boolean isRemoved = false;
		if (tags2Validate.size() > 0) {
			if (l.shouldLog().debug()) {
				l.debug("start to validate '" + tags2Validate.size() + "' tags of object :"
						+ SUtil.classNameFromClass(container.getClass()) + ", object list size :" + container.size());
			}
			Iterator<?> it = container.iterator();
			while (it.hasNext()) {
				XdsObjBase obj = (XdsObjBase) it.next();
				for (ValueValidator vv : tags2Validate) {
					// The attribute name, with its prefix already stripped in classLoaded, selects
					// the value that is read from the object.
					XdsValue<?> xdsValue = getXdsObject(obj, vv);
					Object val = toXdsObject(xdsValue, vv);
					// The raw XdsValue is wrapped in an ExtendedCodeValidatorImpl and passed next
					// to the converted value, so a validator can use either form.
					if (!vv.validate(val, l, new ExtendedCodeValidatorImpl(xdsValue, l), false)) {
						if (l.shouldLog().debug()) {
							l.debug("value '" + val + "' is not valid - remove '" + SUtil.classNameFromClass(obj.getClass())
									+ "' with id :" + obj.getId() + " from xml");
						}
						// The live iterator is passed so the parser can drop the object while the
						// loop is still walking the container.
						parser.remove(obj, it);
						isRemoved = true;
						// Stops the remaining validators for an object that is already removed.
						break;
					}
				}
			}
		} else {
			if (l.shouldLog().trace()) {
				l.debug("NO configured tags to validate for object :"
						+ SUtil.classNameFromClass(container.getClass()));
			}
		}
		return isRemoved;
	}

	/**
	 * Without a validator the returnList branch cannot apply, so this always yields the key-object
	 * form.
	 */
	protected Object toXdsObject(final XdsValue<?> value) throws SException {
		return toXdsObject(value, null);
	}

	/**
	 * If the validator's returnList attribute is true, the raw value() is returned. Otherwise
	 * toKeyObject is used when both the value and its value() are non-null, and null is used when
	 * either is missing.
	 */
	protected Object toXdsObject(final XdsValue<?> value, final ValueValidator vv) throws SException {
		if (vv != null && vv.getAttrValBool("returnList", false)) {
			return value != null ? value.value() : null;
		}
		Object objStr = null;
		objStr = value != null && value.value() != null ? value.toKeyObject() : null;
		// An empty key string becomes null, so validators see an empty attribute and a missing one
		// alike.
		if (objStr instanceof String && ((String) objStr).length() == 0) {
			return null;
		}
		return objStr;
	}

	protected XdsValue<?> getXdsObject(final XdsObjBase obj, final ValueValidator vv) throws SException {
		String attribute = vv.attribute();
		XdsValue<?> value = null;
		// Any exception from getValue is wrapped with the attribute name in the message, while a
		// null result passes through unchanged.
		try {
			value = obj.getValue(attribute);
		} catch (Exception e) {
			throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, "(" + attribute + ") :" + e.getMessage(), e);
		}
		return value;
	}

}
