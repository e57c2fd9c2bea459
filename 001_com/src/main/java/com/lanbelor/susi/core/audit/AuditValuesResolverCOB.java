/*
 * Resolves a key by taking the text after its first "COB_" as a function name on the COB, for
 * example "X_COB_name" gives "name", and casting that value to String; keys without it give null.
 */
package com.lanbelor.susi.core.audit;

import com.lanbelor.KeyValuesResolver;
import com.lanbelor.codesystem.model.COB;

public class AuditValuesResolverCOB implements KeyValuesResolver {

	private COB cob;

	public AuditValuesResolverCOB(COB cob) {
		this.cob = cob;
	}

	@Override
	public String resolveKey(String key) {
		final int index = key.indexOf("COB_");
		if (index == -1) {
			return null;
		}
		return (String) cob.functionValue(key.substring(index + 4));
	}
}
