/*
 * Describes a transaction's data as a cache object with a location and key-based cached values.
 * The constants are shared key names, so code that stores an entry and code that reads it use the
 * same string.
 */
package com.lanbelor.susi.core.service.transaction;

import com.lanbelor.susi.core.SusiCacheObject;
import com.lanbelor.susi.core.SusiCacheObjectHandler;

public interface SusiTransactionData extends SusiCacheObject {

	public static final String SUSI_SERVICE="SusiService";
	public static final String SUSI_TRANSACTION="SusiTransaction";
	public static final String SUSI_TRANSACTION_INSTANCE="SusiTransactionInstance";

	/**
	 * Key names for the logical service and action.
	 */
	public static final String LOGICAL_SERVICE="logicalService";
	public static final String LOGICAL_ACTION="logicalAction";

	public static final String ROOTTransaction="ROOTTransaction";
	public static final String ROOTTransactionData="ROOTTransactionData";

	/**
	 * Key names for SAML-related entries.
	 */
	public static final String SAMLAssertionContainer="SAMLAssertionContainer";
	public static final String SAMLResponseElement="SAMLResponseElement";

	public static final String SAMLAttributeResourceContainer="SAMLAttributeResourceContainer";

	public static final String WST_BASE_READER="WstBaseReader";

	public static final String TREATMENT_ASSERTIONS="TreatmentAssertions";

	/**
	 * Key names for forwarding targets, one for each kind of target.
	 */
	public static final String FORWARD_TO_WSE="ForwardToWse";
	public static final String FORWARD_TO_URL="ForwardToUrl";
	public static final String FORWARD_TO_MTOM="ForwardToMtom";
	public static final String FORWARD_TO_IP="ForwardToIp";
	public static final String FORWARD_TO_HOST="ForwardToHost";
	public static final String FORWARD_TO_ACTION="ForwardToAction";

	/**
	 * Getter and setter pair for the location value.
	 */
	public String location();
	public void location( String location );

	/**
	 * Takes a SusiCacheObjectHandler as well as the key and may throw any Exception; the overload
	 * without a handler takes only the key.
	 */
	public Object getCachedObjectSync(String key, SusiCacheObjectHandler cacheHandler) throws Exception;
	public void storeCachedObjectSync(String key, Object value);
	public Object getCachedObjectSync(String key);
}
