package com.lanbelor.susi.core.filter;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.exception.SException;
import com.lanbelor.valueset.model.interfaces.Code;

/**
 * Further checks of a received value against the code it was found as in a value set (e.g. its
 * coding scheme); idPrefixRplc is a pattern removed from both IDs before they are compared.
 */
public interface ExtendedCodeValidator {

	boolean validateCode(CodeObject ssVs, Code code, boolean throwError, String idPrefixRplc) throws SException;
}
