/*
 * Turns each validator finding into a report line with its position and message. Warnings go in as
 * warnings; errors and fatal errors go in as errors.
 */
package com.lanbelor.hl7v3.validator;

import javax.xml.validation.Validator;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Collects the findings of a schema validator in a report instead of stopping at the first one.
 */
public class ValidationErrorHandler implements ErrorHandler
{
	private final ValidationReport report = new ValidationReport();

	public ValidationErrorHandler(Validator validator)
	{
		// Registering here ties the handler to one validator, so build a new handler for each
		// validation to keep reports apart.
		validator.setErrorHandler(this);
	}

	public ValidationReport getReport()
	{
		return report;
	}

	private static String text(SAXParseException e)
	{
		return "line " + e.getLineNumber() + ", column " + e.getColumnNumber() + ": " + e.getMessage();
	}

	@Override
	public void warning(SAXParseException e)
	{
		report.addWarning(text(e));
	}

	@Override
	public void error(SAXParseException e)
	{
		report.addError(text(e));
	}

	@Override
	public void fatalError(SAXParseException e)
	{
		// Fatal errors count as errors, so the report is not valid.
		report.addError(text(e));
	}
}
