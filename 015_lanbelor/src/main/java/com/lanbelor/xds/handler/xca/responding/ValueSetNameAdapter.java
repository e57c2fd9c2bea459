/*
 * Fills in the display names of coded metadata on an XDS document from the value sets of one
 * language. completeDislay reads each configured tag and collects either its single classification
 * or its list of them, then asks code() for a matching Code. code() maps the tag id to a
 * ClassificationBasedXDSMetadata, finds the SchemeSetDefinition with the same name or that name
 * plus "s", and looks the code up in the scheme set loaded for the language. The two constructor
 * flags decide whether existing displays are kept and whether a missing code aborts the run.
 */
package com.lanbelor.xds.handler.xca.responding;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;
import com.lanbelor.xds.handler.selector.ClassificationBasedXDSMetadata;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.obj.values.XdsValueClassificationList;
import com.lanbelor.xds.parser.tags.XdsTagBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Sets the display names of a document's classifications (the given tags) to those of their codes in
 * the value sets of the language (XdsCodes, scheme set named after the classification).
 */
public class ValueSetNameAdapter {

	private final List<XdsTagBase> tags;
	private final String language;
	private final boolean errorIfCodeNotFound;
	private final boolean keepExistingDisplay;

	public ValueSetNameAdapter(List<XdsTagBase> tags, String language, boolean errorIfCodeNotFound, boolean keepExistingDisplay) {
		this.tags = tags;
		this.language = language;
		this.errorIfCodeNotFound = errorIfCodeNotFound;
		this.keepExistingDisplay = keepExistingDisplay;
	}

	public void completeDislay(XdsDoc doc, STL stl) throws Exception {
		for (XdsTagBase tag : tags) {
			// A value that is neither a single classification nor a list leaves the list empty, so
			// that tag changes nothing.
			XdsValue<?> value = tag.read(doc, false);
			List<XdsValueClassification> classifications = new ArrayList<>();
			if (value instanceof XdsValueClassification) {
				classifications.add((XdsValueClassification) value);
			} else if (value instanceof XdsValueClassificationList) {
				classifications.addAll(((XdsValueClassificationList) value).value());
			}
			for (XdsValueClassification c : classifications) {
				// With keepExistingDisplay set, only null or blank displays are replaced.
				if (keepExistingDisplay && c.getValue() != null && !c.getValue().isBlank()) {
					continue;
				}
				Code code = code(tag, c);
				if (code == null) {
					if (errorIfCodeNotFound) {
						// Throwing stops the remaining tags and classifications, but displays
						// already set on this document stay set.
						throw new NoSuchElementException("No code " + c + " of " + tag + " in the value sets");
					}
					stl.info("No code " + c + " of " + tag + " in the value sets, display kept");
				} else {
					stl.info("Display of " + tag.getName() + " " + c.getNodeRepresentation() + ": " + code.getDisplay());
					c.setValue(code.getDisplay());
				}
			}
		}
	}

	/** The code of the classification in the scheme set of its tag, if its coding scheme is that code's. */
	private Code code(XdsTagBase tag, XdsValueClassification c) throws Exception {
		ClassificationBasedXDSMetadata classification = ClassificationBasedXDSMetadata.forUUID(tag.getId());
		SchemeSetDefinition def = classification == null ? null : Arrays.stream(SchemeSetDefinition.values())
				.filter(d -> d.name().equals(classification.name()) || d.name().equals(classification.name() + "s")).findFirst().orElse(null);
		if (def == null) {
			return null;
		}
		SchemeSetSystem cs = new SchemeSetAccess(new CodeSystemDef(def.getCSDefinition()), language).cs();
		Code code = cs.schemeSetNN(def).getCode(c.getNodeRepresentation());
		// A code found under the same value but in another coding scheme is rejected, so a display
		// only comes from a scheme the classification lists.
		return code != null && c.getSchemas().contains(code.getCodingScheme()) ? code : null;
	}
}
