package com.lanbelor.generalpurpose.utils.hl7;

/**
 * A patient id with the other parts of the HL7 CX data type.
 */
public interface PatIDCX extends PatID {

	/** Universal id type of the assigning authority (CX.4.3), e.g. ISO. */
	String getAssigningAuthorityType();

	/** Namespace id of the assigning authority (CX.4.1). */
	String getNameSpace();

	/** Identifier type code (CX.5), e.g. PI. */
	String getPatIDType();
}
