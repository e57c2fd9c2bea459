package com.lanbelor.hl7v3.clients;

/**
 * Reason of a record revised message (control act process reason code): OVERLAY replaces the given values, UPDATE the
 * whole record.
 */
public enum UpdateReasonCode
{
	OVERLAY, UPDATE
}
