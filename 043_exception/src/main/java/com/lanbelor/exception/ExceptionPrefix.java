package com.lanbelor.exception;

/**
 * A prefix put before the code of a catalogue entry: PREFIX-code.
 */
public enum ExceptionPrefix {
	MSC
}
