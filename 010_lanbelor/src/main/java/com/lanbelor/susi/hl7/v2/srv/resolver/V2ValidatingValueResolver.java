/*
 * Picks which occurrences of the configured segment to read by running the child V2ValueValidators
 * against each occurrence in the request message, then reads the configured field from the
 * accepted ones and passes it through mapValue. afterInitCS collects the validators and flags.
 * resolveValue, resolveValueList and filterData each call iterateValidators, which walks the
 * occurrences through a V2ValueValidatorCache and returns the accepted segments. hasSubsegment and
 * the *OfSS fields are set inside iterateValidators when subSegmentAttr is configured, and the
 * resolve methods read them only after that call. When no V2ValueValidator is configured, the
 * resolve methods fall back to the base-class first-occurrence lookup.
 */
package com.lanbelor.susi.hl7.v2.srv.resolver;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.model.Type;
import ca.uhn.hl7v2.parser.PipeParser;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Client;
import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.susi.hl7.v2.client.V2ValueValidator;
import com.lanbelor.susi.hl7.v2.client.V2ValueValidatorCache;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class V2ValidatingValueResolver extends V2ValueResolver {
	private static final long serialVersionUID = 8407748152853393192L;

	/**
	 * Child ValueValidators in configuration order, filled by afterInitCS. Only V2ValueValidator
	 * instances take part; iterateValidators skips and counts the others.
	 */
	private List<ValueValidator> validators = null;
	/**
	 * True makes every non-global validator accept an occurrence (AND). False accepts an
	 * occurrence as soon as one validator passes (OR).
	 */
	private boolean validateAll = true;
	/**
	 * Optional SEG-field[-component[-subcomponent]] spec. When set, the value read from an
	 * accepted segment is taken as a count of sub-segments, and reading switches to those
	 * sub-segments.
	 */
	private String subSegmentAttr = null;
	/**
	 * Written by iterateValidators and setUpSubSegmentFieldValues, then read by the resolve
	 * methods. These fields keep their values from one call to the next.
	 */
	private boolean hasSubsegment = false;
	private String subSegment = null;
	private int fieldOfSS = 1;
	private int componentOfSS = -1;
	private int subcomponentOfSS = 1;
	private boolean treeSearch = false;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// Only children added before this call are collected; super.afterInitCS has already parsed
		// the attribute into segment, field and component.
		this.validators = new IteratorCOBImpl(ValueValidator.class, getChilds()).getList();
		this.validateAll = getAttrValBool("validateAll", true);
		this.treeSearch = getAttrValBool("treeSearch", false);
		this.subSegmentAttr = getAttrVal("subSegmentAttr", null);
	}

	@Override
	public String resolveValue(SusiTransactionData data, Object instanceMap, STL stl) throws SException {

		V2TransactionData v2Data = (V2TransactionData) data;

		List<Segment> seq = null;
		try {
			// Without any V2ValueValidator this throws SException and falls back to the base
			// class's first-occurrence lookup. Any other SException is passed on.
			seq = iterateValidators(v2Data.rqMsg(), stl);
		} catch (SException e) {
			if (hasV2ValueValidator()) {
				throw e;
			}
			stl.error(e);
			return super.resolveValue(data, instanceMap, stl);
		}
		// Empty when no occurrence passed, or when a global validator failed before any occurrence
		// was collected.
		if (seq == null || seq.size() == 0) {
			if (isMandatory()) {
				throw new SException(SExceptionInfo.MandatoryValueToResolveIsNull,
						buildCfgHierarchyInfo() + " is NULL - " + getAttributes(),
						buildCfgHierarchyInfo());
			}
			return null;
		}

		String value;
		try {
			// Only the first accepted segment is read. In sub-segment mode every repetition of
			// fieldOfSS is passed to resolveSegmentField.
			if (hasSubsegment) {
				value = resolveSegmentField(seq.get(0), fieldOfSS, seq.get(0).getField(fieldOfSS).length, componentOfSS,
						subcomponentOfSS);

			} else {
				if (component > -1) {
					value = Terser.get(seq.get(0), field, 0, component, subcomponent);
				} else {
					value = resolveField(seq.get(0), field);
				}
			}

		} catch (HL7Exception e) {
			throw new SException(SExceptionInfoHL7V2Client.UnableToReadValueUsingTerser, e.getMessage(),
					buildCfgHierarchyInfo(), e);
		}

		return mapValue(value, stl);
	}

	/**
	 * With a component, reads that component from each of the rep repetitions and joins them with
	 * '^': for rep 3 holding a, b, c the result is a^b^c. With component -1, returns the encoded
	 * first repetition through resolveField.
	 */
	private String resolveSegmentField(Segment segment, int field, int rep, int component, int subcomponent)
			throws HL7Exception {
		StringBuilder value = new StringBuilder();
		if (component > -1) {
			for (int i = 0; i < rep; i++) {
				value.append(Terser.get(segment, field, i, component, subcomponent));
				if (i < rep - 1) {
					value.append("^");
				}
			}

		} else {
			value.append(resolveField(segment, field));
		}

		return value.toString();
	}

	/**
	 * Unlike resolveValue, this gives one entry per accepted segment, or one per repetition when a
	 * component is set, and maps every entry. When nothing matches it returns an empty list, not
	 * an error, whatever isMandatory says.
	 */
	@Override
	public List<String> resolveValueList(SusiTransactionData data, Object instanceMap, STL stl) throws SException {
		V2TransactionData v2Data = (V2TransactionData) data;

		String value = null;
		int rep;
		List<String> values = new ArrayList<>(3);
		List<Segment> seqList;
		try {
			seqList = iterateValidators(v2Data.rqMsg(), stl);
		} catch (SException e) {
			if (hasV2ValueValidator()) {
				throw e;
			}
			stl.error(e);
			return super.resolveValueList(data, instanceMap, stl);
		}
		if (seqList == null || seqList.size() == 0) {
			return values;
		}

		for (Segment seq : seqList) {
			try {
				// rep is used only by the component branch below; the sub-segment branch reads the
				// repetition count again itself.
				rep = seq.getField(hasSubsegment ? fieldOfSS : field).length;
			} catch (HL7Exception e) {
				throw new SException(SExceptionInfoHL7V2Client.UnableToReadSegment, e.getMessage(),
						buildCfgHierarchyInfo(), e);
			}
			try {
				if (hasSubsegment) {
					values.add(mapValue(resolveSegmentField(seq, fieldOfSS, seq.getField(fieldOfSS).length, componentOfSS,
							subcomponentOfSS), stl));
				} else {
					if (component > -1) {
						for (int i = 0; i < rep; i++) {
							value = Terser.get(seq, field, i, component, subcomponent);
							values.add(mapValue(value, stl));
						}
					} else {
						values.add(mapValue(resolveField(seq, field), stl));
					}
				}

			} catch (HL7Exception e) {
				throw new SException(SExceptionInfoHL7V2Client.UnableToReadValueUsingTerser, e.getMessage(),
						buildCfgHierarchyInfo(), e);
			}
		}
		return values;
	}

	/** Whether a V2ValueValidator is configured; without one, iterateValidators always throws. */
	private boolean hasV2ValueValidator() {
		return validators != null && validators.stream().anyMatch(V2ValueValidator.class::isInstance);
	}

	/**
	 * Runs the validators in order against the current occurrence of this.segment. A passing
	 * occurrence is held in seqTmp and appended when the pass ends. While hasNext reports another
	 * occurrence, the pass restarts at validator 0. Throws when there are no validators or none is
	 * a V2ValueValidator.
	 */
	private List<Segment> iterateValidators(Message msg, STL stl) throws SException {
		if (this.validators == null || this.validators.size() == 0) {
			throw new SException(SExceptionInfoHL7V2Client.ValidatedValueIsNull,
					"No V2ValueValidator's set, using default V2ValueResolver!", buildCfgHierarchyInfo());
		}

		boolean global;
		ArrayList<Segment> seqList = new ArrayList<Segment>();

		V2ValueValidatorCache handle = new V2ValueValidatorCache(msg, this.treeSearch);
		Segment seqTmp = null;
		ValueValidator v;
		int notV2ValidatorCnt = 0;
		int i = 0;
		boolean segmentRead = false;
		while (true) {
			if (i < validators.size()) {
				v = validators.get(i);
				if (!(v instanceof V2ValueValidator)) {
					notV2ValidatorCnt++;
					stl.debug("Unsupported Validator found!" + v.getKey() + " : " + v.buildCfgHierarchyInfo() + " : " + v.toString());
					i++;
					continue;
				}

				// A global validator never supplies seqTmp. Passing only moves on to the next
				// validator, and failing ends the whole walk, returning what was collected so far.
				global = v.getAttrValBool("global");
				// The validators after the first that read the walked segment read the same occurrence of it.
				if (this.segment.equals(((V2ValueValidator) v).segment())) {
					if (segmentRead && handle.hasNext(this.segment))
						handle.keepCurrentSegment();
					segmentRead = true;
				}

				if (v.validate(handle, stl, false)) {
					try {
						// Only the first passing non-global validator captures the current
						// occurrence.
						if (seqTmp == null && !global) {
							seqTmp = handle.segment(this.segment);

						}
						// With validateAll false, a non-global pass skips the remaining validators
						// and drops straight to the collection step below.
						if (validateAll || global) {
							i++;
							continue;
						}

					} catch (HL7Exception e) {
						throw new SException(SExceptionInfoHL7V2Client.UnableToReadSegment, e.getMessage(),
								buildCfgHierarchyInfo(), e);
					}
				} else if (global) {
					break;
				} else if (!validateAll) {
					i++;
					continue;
				} else {
					// With validateAll true, one failure discards the occurrence, so the
					// collection step finds seqTmp null.
					seqTmp = null;
				}
			}

			// Reached when a pass ends: after the last validator, after an early accept, or after
			// a rejection.
			if (seqTmp != null) {
				String tersedVal = "";
				try {
					// The resolver's own field of the accepted segment is read as a count, for
					// example '2', and the result becomes that group's sub-segments instead. The
					// first such segment ends the walk.
					if (null != subSegmentAttr) {
						if (component > -1) {
							tersedVal = Terser.get(seqTmp, field, 0, component, subcomponent);
						} else {
							tersedVal = resolveField(seqTmp, field);
						}

						stl.debug("Parsing tersed value = '" + tersedVal + "' to int...");
						stl.addContent(STLLevel.DEBUG,
								new STLContentString(seqTmp.encode(), "Validated_With_SubSegment"));
						int iterValue = Integer.parseInt(tersedVal.trim());// Throws
						// Number
						// Format
						// Exc.
						hasSubsegment = true;
						setUpSubSegmentFieldValues();
						iterateWithResolvedValueAsCounter(handle, iterValue, seqList, stl);
						return seqList;
					}

				} catch (NumberFormatException e) {
					stl.debug("Unable to Parse attribute as Integer. Ignoring further iterations.");
					hasSubsegment = false;
				} catch (HL7Exception e) {
					throw new SException(SExceptionInfoHL7V2Client.UnableToReadSegment, e.getMessage(),
							buildCfgHierarchyInfo(), e);
				}
				seqList.add(seqTmp);
				seqTmp = null;

			}

			if (handle.hasNext(this.segment)) {
				// another occurrence of the segment: run all validators again
				i = 0;
				notV2ValidatorCnt = 0;
				segmentRead = false;
				continue;
			}

			break;
		}
		// The counter covers only the last pass, so the two are equal only when every validator in
		// that pass was skipped as unsupported.
		if (validators.size() == notV2ValidatorCnt) {
			throw new SException(SExceptionInfoHL7V2Client.ValidatedValueIsNull,
					"No V2ValueValidator's set, using default V2ValueResolver!", buildCfgHierarchyInfo());
		}
		return seqList;
	}

	/**
	 * Encoded text of the first repetition, with components joined by the message's encoding
	 * characters. A field without repetitions gives an empty string.
	 */
	private String resolveField(Segment seq, int field) throws HL7Exception {
		String value;
		Type[] seqField = seq.getField(field);
		if (seqField == null || seqField.length <= 0) {
			return "";
		} else {
			value = seqField[0].encode();

		}

		return value;
	}

	/**
	 * Replaces seqList with the subSegment segments that the cache returns for the group of
	 * this.segment, and fails unless their number equals iteratorCount. For example, a count of 2
	 * with 3 sub-segments throws UnexpectedError.
	 */
	private void iterateWithResolvedValueAsCounter(V2ValueValidatorCache handle, int iteratorCount,
			List<Segment> seqList, STL stl) throws SException {
		if (seqList.size() > 0) {
			seqList.clear();
		}

		try {
			List<Segment> subSegList = handle.getSubSegmentsFromGroup(this.segment, subSegment);

			if (subSegList != null && subSegList.size() > 0) {
				seqList.addAll(subSegList);
			}
		} catch (HL7Exception e) {
			throw new SException(SExceptionInfoHL7V2Client.UnableToReadSegment, e.getMessage(),
					buildCfgHierarchyInfo(), e);
		}

		if (seqList.size() != iteratorCount) {
			throw new SException(SExceptionInfoHL7V2Client.UnexpectedError,
					"Value set in Message='" + iteratorCount + "' and count of SubSegments='" + seqList.size()
							+ "' are not equal!",
					buildCfgHierarchyInfo());
		}

	}

	/**
	 * Parses subSegmentAttr the same way the base class parses 'attribute': '/NTE-3-1' gives
	 * subSegment NTE, fieldOfSS 3 and componentOfSS 1. Parts that are absent keep their earlier
	 * values.
	 */
	private void setUpSubSegmentFieldValues() {
		String[] comps = subSegmentAttr.split("-");
		this.subSegment = comps[0];
		if (subSegment.startsWith("/")) {
			subSegment = subSegment.substring(1);
		}
		if (subSegment.startsWith(".")) {
			subSegment = subSegment.substring(1);
		}
		this.fieldOfSS = Integer.parseInt(comps[1]);

		if (comps.length > 2) {
			this.componentOfSS = Integer.parseInt(comps[2]);
		}
		if (comps.length > 3) {
			this.subcomponentOfSS = Integer.parseInt(comps[3]);
		}

	}

	/**
	 * Matches only if the base filter passes and iterateValidators returns at least one segment.
	 * Any exception in the walk, including having no V2ValueValidator, gives false. A
	 * CodeSystemException is rethrown as it is, and any other Throwable is wrapped in one.
	 */
	@Override
	public boolean filterData(SusiTransactionData data, STL stl) throws CodeSystemException {
		try {
			if (!super.filterData(data, stl))
			{
				return false;
			}
			
			if (data == null) {
				data = new SusiTransactionDataImpl() {};// create a new instance
			}

			if (!(data instanceof V2TransactionData)) {
				throw new CodeSystemException(
						"Wrong SusiTransactionData class for filter method - expect HL7v2TransactionData but received :"
								+ data.getClass().getName());
			}

			V2TransactionData message = (V2TransactionData) data;

			try {

				List<Segment> seq = iterateValidators(message.rqMsg(), stl);
				if (seq == null || seq.size() == 0) {
					return false;
				}

			} catch (Exception e) {
				stl.trace(new Object[] { "Error validating V2ValidatingValueResolver :" + getKey(), e });
				return false;
			}
			if (stl.shouldLog().debug()) {
				stl.debug("filterData - Object :" + getKey() + " does match");
			}
			return true;
		} catch (Throwable e) {
			if( e instanceof CodeSystemException )
			{
				throw ((CodeSystemException)e);
			}
			throw new CodeSystemException(e);
		}

	}
	
	/**
	 * Builds a resolver for OBX-5-1 with a global MSH-9-2 regex check and two OBX checks, then
	 * parses a message file named by the first argument. It prints PID-3-1 and the resolved value.
	 * The children are added before resolver.afterInitCS so that it collects them as validators.
	 */
	public static void main(String args[]) {
		try {
			STL stl = new STLSysOut();
			V2ValidatingValueResolver resolver = new V2ValidatingValueResolver();
			resolver.setAttribute("key", "resolver");
			resolver.setAttribute("attribute", "/OBX-5-1");
			resolver.setAttribute("mandatory", "false");
			
			
			
			V2ValueValidator mshValidator = new V2ValueValidator();
			mshValidator.setAttribute("key", "mshValidator");
			mshValidator.setAttribute("global","true");
			mshValidator.setAttribute("attribute", "/MSH-9-2");
			mshValidator.setAttribute("regEx","(T02)|(T06)|(T10)");
			mshValidator.afterInitCS();
			resolver.addChild(mshValidator);
			
			V2ValueValidator formatCodeValidator = new V2ValueValidator();
			formatCodeValidator.setAttribute("key", "formatCode");
			formatCodeValidator.setAttribute("attribute", "/OBX-3-2");
			formatCodeValidator.setAttribute("equals","FORMATCODE");
			formatCodeValidator.afterInitCS();
			resolver.addChild(formatCodeValidator);
			
			V2ValueValidator obxValidator = new V2ValueValidator();
			obxValidator.setAttribute("key", "obxValidator");
			obxValidator.setAttribute("attribute", "/OBX-2-1");
			obxValidator.setAttribute("equals","CE");
			obxValidator.afterInitCS();
			resolver.addChild(obxValidator);
			
			resolver.afterInitCS();
			
			// The lines are joined with carriage returns, the segment separator that PipeParser
			// expects.
			Message rqMsg = new PipeParser().parse(Files.readAllLines(Paths.get(args.length > 0 ? args[0] : "/Users/sample/tmp/MDM_T11-2.txt")).stream().collect(Collectors.joining("\r")));
			
			System.out.println(Terser.get((Segment) rqMsg.get("PID"), 3, 0, 1, 1));
			
			V2TransactionData data = new V2TransactionData(stl, rqMsg);
			String value = resolver.resolveValue(data, null, stl);
			System.out.println(value);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
