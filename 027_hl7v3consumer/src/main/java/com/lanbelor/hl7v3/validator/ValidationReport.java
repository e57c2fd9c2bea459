/*
 * Collects error and warning texts in the order they are added; only errors decide validity.
 */
package com.lanbelor.hl7v3.validator;

import java.util.ArrayList;
import java.util.List;

/**
 * The findings of a schema validation: valid when there is no error or fatal error.
 */
public class ValidationReport
{
	private final List<String> errors = new ArrayList<>();
	private final List<String> warnings = new ArrayList<>();

	public void addError(String error)
	{
		errors.add(error);
	}

	public void addWarning(String warning)
	{
		warnings.add(warning);
	}

	public boolean isValid()
	{
		return errors.isEmpty();
	}

	public List<String> getErrors()
	{
		// Returns the list itself, not a copy, so callers see and can change the report's errors.
		return errors;
	}

	@Override
	public String toString()
	{
		// Errors come first, then warnings, each line ending in a newline; an empty report gives
		// an empty string.
		StringBuilder sb = new StringBuilder();
		errors.forEach(e -> sb.append("ERROR: ").append(e).append('\n'));
		warnings.forEach(w -> sb.append("WARNING: ").append(w).append('\n'));
		return sb.toString();
	}
}
