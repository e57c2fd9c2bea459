package com.lanbelor.hl7v3.ws.common;

/**
 * Patient of PRPA_MT201305UV02, a message type that the NE2008 schema set of the generated types does not hold: imported by
 * the handlers but not used, so it has no content.
 */
public class PRPAMT201305UV02Patient
{
}
