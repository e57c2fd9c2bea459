/*
 * Attribute names for registry handler settings, as string constants whose values equal their
 * field names, so a key changes only together with the configuration that sets it.
 */
package com.lanbelor.xds.utils.config;

/**
 * Names of the registry handler attributes read through IdentC.getAttrValBool.
 */
public interface ConfigKeys {
	String useFastGetAll = "useFastGetAll";
	String verifyVersion = "verifyVersion";
	String checkPatientID = "checkPatientID";
	String setHomeId = "setHomeId";
	String isPagingEnabled = "isPagingEnabled";
	String compressQueryCache = "compressQueryCache";
	String changeCompressDuringFetch = "changeCompressDuringFetch";
	String dumpStmtStatistic = "dumpStmtStatistic";
	String dumpStmtStatisticException = "dumpStmtStatisticException";
}
