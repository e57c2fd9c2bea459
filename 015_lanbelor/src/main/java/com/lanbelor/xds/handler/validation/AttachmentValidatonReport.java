/*
 * Holds the results of up to two checks on one attachment, an XML Schema report and a Schematron
 * SVRL output, either of which may stay null. The validator sets whichever reports it ran;
 * isSuccess and toString then read only the reports that are set, so an unset report neither fails
 * the attachment nor appears in the text.
 */
package com.lanbelor.xds.handler.validation;

import com.lanbelor.hl7v3.validator.ValidationReport;
import com.lanbelor.xml.validation.schematron.svrl.FailedAssert;
import com.lanbelor.xml.validation.schematron.svrl.SchematronOutput;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class AttachmentValidatonReport {
	
	private ValidationReport schemaValidationReport;
	private SchematronOutput schematronValidationReport;
	
	/**
	 * @return the schematronValidationReport
	 */
	public SchematronOutput getSchematronValidationReport() {
		return schematronValidationReport;
	}
	
	/**
	 * @param schematronValidationReport the schematronValidationReport to set
	 */
	public void setSchematronValidationReport(SchematronOutput schematronValidationReport) {
		this.schematronValidationReport = schematronValidationReport;
	}
	
	/**
	 * @return the schemaValidationReport
	 */
	public ValidationReport getSchemaValidationReport() {
		return schemaValidationReport;
	}
	
	/**
	 * @param schemaValidationReport the schemaValidationReport to set
	 */
	public void setSchemaValidationReport(ValidationReport schemaValidationReport) {
		this.schemaValidationReport = schemaValidationReport;
	}
	
	/**
	 * Starts from true and ANDs in each present report, so with no report set the result is true.
	 * The Schematron side fails as soon as one FailedAssert appears in the mixed list of active
	 * patterns, fired rules and failed asserts; the schema side defers to isValid.
	 */
	public boolean isSuccess() {
		boolean ret = true;
		
		if(schematronValidationReport != null) {
			ret = ret && schematronValidationReport.
					getActivePatternAndFiredRuleAndFailedAssert().
					stream().
					noneMatch(x -> (x instanceof FailedAssert));
		}
		
		if(schemaValidationReport != null) {
			ret = ret && schemaValidationReport.isValid();
		}
		
		return ret;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		if(schematronValidationReport != null) {
			sb.append("Schematron Report");
			sb.append(System.lineSeparator());
			// Only FailedAssert entries are printed, one per line; with none, the section holds
			// just its heading and a blank line.
			sb.append(schematronValidationReport.
					getActivePatternAndFiredRuleAndFailedAssert().
					stream().
					filter(x -> (x instanceof FailedAssert)).
					map(x -> toString((FailedAssert) x)).
					collect(Collectors.joining(System.lineSeparator())));
			sb.append(System.lineSeparator());
		}
		
		if(schemaValidationReport != null) {
			sb.append("Schema Report");
			sb.append(System.lineSeparator());
			sb.append(schemaValidationReport.toString());
			sb.append(System.lineSeparator());
		}
		
		return sb.toString();
	}

	/**
	 * Renders one failed assert as comma-separated labelled fields, skipping each null field; a
	 * null assert gives an empty string. For example, an assert with only id a1 and flag error
	 * yields Id: a1, Flag: error.
	 */
	private static String toString(FailedAssert failedAssert) {
		String ret = "";
		
		if(failedAssert != null) {
			List<String> values = new ArrayList<>();
			
			if(failedAssert.getId() != null) {
				values.add("Id: " + failedAssert.getId());
			}
			
			if(failedAssert.getFlag() != null) {
				values.add("Flag: " + failedAssert.getFlag());
			}
			
			if(failedAssert.getLocation() != null) {
				values.add("Location: " + failedAssert.getLocation());
			}
			
			if(failedAssert.getTest() != null) {
				values.add("Test: " + failedAssert.getTest());
			}
			
			if(failedAssert.getText() != null) {
				values.add("Text: " + failedAssert.getText());
			}
			
			// Each diagnostic reference becomes (Diagnostic: d, Text: t), and the references are
			// joined with semicolons so they stay apart from the outer comma-separated fields.
			if(failedAssert.getDiagnosticReference() != null && failedAssert.getDiagnosticReference().size() > 0) {
				values.add("DiagnosticReferences: " + 
							failedAssert.getDiagnosticReference().stream().map(x -> (
								"(Diagnostic: " + x.getDiagnostic() + ", " +
								"Text: " + x.getText() + ")"
							)).collect(Collectors.joining("; ")));
				
			}
			
			ret = values.stream().collect(Collectors.joining(", "));
		}
		
		return ret;
	}
}
