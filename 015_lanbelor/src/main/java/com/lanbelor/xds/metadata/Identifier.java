/*
 * Keeps one static table that maps stored query ids to their query names, and looks a name up by
 * id. Three of the ids are public constants, so callers can compare a query id against them
 * directly instead of going through the table.
 */
package com.lanbelor.xds.metadata;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stored queries of ITI-18 (and the multi-patient queries of ITI-51) by their query id.
 */
public final class Identifier {

	public static final String FIND_DOCUMENTS = "urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d";
	public static final String GET_ALL = "urn:uuid:10b545ea-725c-446d-9b95-8aeb444eddf3";
	public static final String GET_DOCUMENTS = "urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4";

	/**
	 * Insertion-ordered, filled once in the static block below and afterwards only read by
	 * getQueryNameForQueryID.
	 */
	private static final Map<String, String> QUERIES = new LinkedHashMap<>();
	static {
		// The three constants are used as keys here, so each of those constants always has a name
		// in the table.
		QUERIES.put(FIND_DOCUMENTS, "FindDocuments");
		QUERIES.put("urn:uuid:f26abbcb-ac74-4422-8a30-edb644bbc1a9", "FindSubmissionSets");
		QUERIES.put("urn:uuid:958f3006-baad-4929-a4de-ff1114824431", "FindFolders");
		QUERIES.put(GET_ALL, "GetAll");
		QUERIES.put(GET_DOCUMENTS, "GetDocuments");
		QUERIES.put("urn:uuid:5737b14c-8a1a-4539-b659-e03a34a5e1e4", "GetFolders");
		QUERIES.put("urn:uuid:a7ae438b-4bc2-4642-93e9-be891f7bb155", "GetAssociations");
		QUERIES.put("urn:uuid:bab9529a-4a10-40b3-a01f-f68a615d247a", "GetDocumentsAndAssociations");
		QUERIES.put("urn:uuid:51224314-5390-4169-9b91-b1980040715a", "GetSubmissionSets");
		QUERIES.put("urn:uuid:e8e3cb2c-e39c-46b9-99e4-c12f57260b83", "GetSubmissionSetAndContents");
		QUERIES.put("urn:uuid:b909a503-523d-4517-8acf-8e5834dfc4c7", "GetFolderAndContents");
		QUERIES.put("urn:uuid:10cae35a-c7f9-4cf5-b61e-fc3278ffb578", "GetFoldersForDocument");
		QUERIES.put("urn:uuid:d90e5407-b356-4d91-a89f-873917b4b0e6", "GetRelatedDocuments");
		QUERIES.put("urn:uuid:12941a89-e02e-4be5-967c-ce4bfc8fe492", "FindDocumentsByReferenceId");
		QUERIES.put("urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaf39", "FindDocumentsForMultiplePatients");
		QUERIES.put("urn:uuid:50d3f5ac-39a2-11de-a1ca-b366239e58df", "FindFoldersForMultiplePatients");
	}

	/**
	 * No instances are made: the class is used only through its static members.
	 */
	private Identifier() {
	}

	/** The name of the stored query (e.g. "FindDocuments"), or null for an unknown id. */
	public static String getQueryNameForQueryID(String storedQueryUUID) {
		// Only an exact match of the whole id string is found. Any other spelling, including a
		// null id, gives null, and XdsQueryRqParser turns that null into an unsupported-query
		// error.
		return QUERIES.get(storedQueryUUID);
	}
}
