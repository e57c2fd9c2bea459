/*
 * Runs static checks on parsed XDS messages. They test whether a query request's stored query,
 * return type and composed-objects option are active in optional code-system lists. They test
 * whether the documents, submission sets and folders of a query response or submit request carry
 * one expected patient ID, whether all documents name one repository unique ID, and whether home
 * community IDs agree. A mismatch either throws SException or removes the object through the
 * parser's remove(obj, iterator), which gets the live iterator so the loop can continue. Each
 * check that calls startPart closes it with stopActPart in finally.
 */
package com.lanbelor.xds.util;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.XdsQueryRqParser;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.XdsSubmitRqQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsContainerBase;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsFolder;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.Iterator;

public final class XdsCheckUtil {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private XdsCheckUtil() {
		super();
	}

	/**
	 * Each of the three lists is optional, and null means no restriction for that setting. The
	 * first list that rejects the request throws, so later settings are not checked. A
	 * CodeSystemException from a lookup is reported as UnableToAccessConfigEntry with the cause
	 * attached.
	 */
	public static void checkQuerySupported(XdsQueryRqParser rqPraser, CodeObject supportedStoredQueries,
			CodeObject supportedReturnTypes, CodeObject supportedReturnComposedObjects, STL stl) throws SException {

		stl.trace("start to check if the XDS query is supported");

		if (supportedStoredQueries != null) {
			try {
				// The stored query passes if either its ID or its name is active. For example, an
				// ID that is not listed together with a listed name still passes.
				if (!supportedStoredQueries.ciActive(rqPraser.getQueryRq().getStoredQueryID())
						&& !supportedStoredQueries.ciActive(rqPraser.getQueryRq().getStoredQueryName())) {
					throw new SException(SExceptionInfoXDS.StoredQueryNotSupported,
							rqPraser.getQueryRq().getStoredQueryID() + "/" + rqPraser.getQueryRq().getStoredQueryName(),
							stl.getActIdent().toString());
				}
			} catch (CodeSystemException e) {
				throw new SException(SExceptionInfoXDS.UnableToAccessConfigEntry, e.getMessage(),
						stl.getActIdent().toString(), e);
			}
		} else {
			stl.trace("supportedStoredQueries is null - all stored queries are supported");
		}

		if (supportedReturnTypes != null) {
			try {
				if (!supportedReturnTypes.ciActive(rqPraser.getQueryRq().getReturnType())) {
					throw new SException(SExceptionInfoXDS.ReturnTypeNotSupported, rqPraser.getQueryRq().getReturnType(),
							stl.getActIdent().toString());
				}
			} catch (CodeSystemException e) {
				throw new SException(SExceptionInfoXDS.UnableToAccessConfigEntry, e.getMessage(),
						stl.getActIdent().toString(), e);
			}
		} else {
			stl.trace("supportedReturnTypes is null - all return types are supported");
		}

		if (supportedReturnComposedObjects != null) {
			try {
				if (!supportedReturnComposedObjects.ciActive(rqPraser.getQueryRq().getReturnComposedObjects())) {
					throw new SException(SExceptionInfoXDS.ReturnComposedObjectsNotSupported,
							rqPraser.getQueryRq().getReturnComposedObjects(), stl.getActIdent().toString());
				}
			} catch (CodeSystemException e) {
				throw new SException(SExceptionInfoXDS.UnableToAccessConfigEntry, e.getMessage(),
						stl.getActIdent().toString(), e);
			}
		} else {
			stl.trace("supportedReturnComposedObjects is null - all return composed objects options are supported");
		}
	}

	/**
	 * Removes from the response every document, submission set and folder whose patient ID differs
	 * from rqPatID. Each removal is recorded as a partial exception on trans and does not abort
	 * the query. rqPatID must be non-null because it is the receiver of equals.
	 */
	public static void checkQueryRspPatMatchesRqPat(XdsQueryRspParser parser, String rqPatID, XdsTransactionInstance trans,
			STL stlThread, String communityLog) throws SException {

		Iterator<XdsDoc> docs = parser.getDocs().iterator();

		// Replaced with an empty string so the exception context reads "ident/" instead of
		// "ident/null".
		if (communityLog == null) {
			communityLog = "";
		}

		// Log output goes to the thread log when one is given. The exception context always uses
		// the transaction log's ident.
		STL usedStl = stlThread != null ? stlThread : trans.stl();

		try {
			usedStl.startPart("XdsCheckUtil", "checkQueryRspPatMatchesRqPat");
			usedStl.debug("start to check if all objects of the query response are matching the patientID used in the query");

			int removed = 0;

			while (docs.hasNext()) {
				XdsDoc doc = docs.next();

				String patID = XdsDoc.T_PatId.getXValue(doc).value();
				// A null patient ID in the response never equals rqPatID, so that object is
				// removed.
				if (!rqPatID.equals(patID)) {
					removed++;
					XdsValueString home = XdsDoc.T_Home.getXValue(doc);
					String homeLog = "";
					// The community suffix is added only when the object has a non-empty home
					// value.
					if (home != null && home.value() != null && home.value().length() > 0) {
						homeLog = " of community: " + home.value();
					}
					// Removal goes through the parser with the iterator, which keeps the iteration
					// valid while the response shrinks.
					parser.remove(doc, docs);
					SException e = new SException(SExceptionInfoXDS.IHE_XDSPatientIdDoesNotMatch, "patientID in query request was '"
							+ rqPatID + "', patientID of response is '" + patID + "' - removed document: " + doc.getId() + homeLog,
							trans.stl().getActIdent().toString() + "/" + communityLog);
					trans.addPartialException(e, usedStl);
				}
			}

			Iterator<XdsSubSet> subSets = parser.getSubSets().iterator();

			while (subSets.hasNext()) {
				XdsSubSet subSet = subSets.next();
				String patID = XdsSubSet.T_PatId.getXValue(subSet).value();
				if (!rqPatID.equals(patID)) {
					removed++;
					XdsValueString home = XdsSubSet.T_Home.getXValue(subSet);
					String homeLog = "";
					if (home != null && home.value() != null && home.value().length() > 0) {
						homeLog = " of community: " + home.value();
					}
					parser.remove(subSet, subSets);
					SException e = new SException(SExceptionInfoXDS.IHE_XDSPatientIdDoesNotMatch, "patientID in query request was '"
							+ rqPatID + "', patientID of response is '" + patID + "' - removed submissionSet: " + subSet.getId()
							+ homeLog, trans.stl().getActIdent().toString() + "/" + communityLog);
					trans.addPartialException(e, usedStl);
				}
			}

			Iterator<XdsFolder> folders = parser.getFodlers().iterator();

			while (folders.hasNext()) {
				XdsFolder folder = folders.next();
				String patID = XdsFolder.T_PatId.getXValue(folder).value();
				if (!rqPatID.equals(patID)) {
					removed++;
					XdsValueString home = XdsFolder.T_Home.getXValue(folder);
					String homeLog = "";
					if (home != null && home.value() != null && home.value().length() > 0) {
						homeLog = " of community: " + home.value();
					}
					parser.remove(folder, folders);
					SException e = new SException(SExceptionInfoXDS.IHE_XDSPatientIdDoesNotMatch, "patientID in query request was '"
							+ rqPatID + "', patientID of response is '" + patID + "' - removed folder: " + folder.getId() + homeLog,
							trans.stl().getActIdent().toString() + "/" + communityLog);
					trans.addPartialException(e, usedStl);
				}
			}

			// The count covers documents, submission sets and folders together. For example, 2
			// documents and 1 folder removed gives 3.
			if (removed > 0) {
				usedStl.notice("removed '" + removed
						+ "' Objects from the query response becaues the patientID did not match the requested patientID");
			} else {
				usedStl.debug("all Objects did match the patientID used in the request");
			}
		} catch (Exception e) {
			throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, e.getMessage(),
					trans.stl().getActIdent().toString(), e);
		} finally {
			usedStl.stopActPart();
		}
	}

	/**
	 * 
	 * @param parser
	 * @param trans
	 * @param forcePID
	 * @param throwError true => if pat ids are different throw exceptions. false => only remove objects from request
	 * @throws SException
	 */
	public static int checkSamePatID(XdsSubmitRqQueryRspParser parser, XdsTransactionInstance trans, String forcePID, boolean throwError)
			throws SException {

		// The reference ID is forcePID, or the first object's ID when forcePID is null. Objects
		// are compared in the order documents, submission sets, folders. For example, with
		// forcePID null, documents with IDs A and B and a submission set with A, the B document is
		// removed and 1 is returned. With throwError, the first mismatch throws before anything is
		// removed.
		Iterator<XdsDoc> docs = parser.getDocs().iterator();

		try {
			// The log part is named checkSubmitRqSamePatID, not after this method.
			trans.stl().startPart("XdsCheckUtil", "checkSubmitRqSamePatID");
			trans.stl().debug("start to check if all objects of the submit request do have the same patient identifier - forcePID: " + forcePID);

			String firstPatID = forcePID;
			int removed = 0;
			while (docs.hasNext()) {
				XdsDoc doc = docs.next();

				String patID = XdsDoc.T_PatId.getXValue(doc).value();
				// If the first object's ID is null, the reference stays null and the next object's
				// ID becomes the reference.
				if (firstPatID == null) {
					firstPatID = patID;
				} else if (!firstPatID.equals(patID)) {
					if (throwError) {
						throw new SException(SExceptionInfoXDS.IHE_XDSPatientIdDoesNotMatch,
								"found different patient identifiers in one submit request '" + firstPatID + "' and '" + patID + "'",
								trans.stl().getActIdent().toString());
					}
					trans.stl().warn(
							"remove doc - found different patient identifiers in one submit request '" + firstPatID + "' and '" + patID
									+ "'");
					parser.remove(doc, docs);
					removed++;
				}

			}

			Iterator<XdsSubSet> subSets = parser.getSubSets().iterator();
			while (subSets.hasNext()) {
				XdsSubSet subSet = subSets.next();
				String patID = XdsSubSet.T_PatId.getXValue(subSet).value();
				if (firstPatID == null) {
					firstPatID = patID;
				} else if (!firstPatID.equals(patID)) {
					if (throwError) {
						throw new SException(SExceptionInfoXDS.IHE_XDSPatientIdDoesNotMatch,
								"found different patient identifiers in one submit request '" + firstPatID + "' and '" + patID + "'",
								trans.stl().getActIdent().toString());
					}
					trans.stl().warn(
							"remove subset - found different patient identifiers in one submit request '" + firstPatID + "' and '" + patID
									+ "'");
					parser.remove(subSet, subSets);
					removed++;
				}
			}

			Iterator<XdsFolder> folders = parser.getFodlers().iterator();
			while (folders.hasNext()) {
				XdsFolder folder = folders.next();
				String patID = XdsFolder.T_PatId.getXValue(folder).value();
				if (firstPatID == null) {
					firstPatID = patID;
				} else if (!firstPatID.equals(patID)) {
					if (throwError) {
						throw new SException(SExceptionInfoXDS.IHE_XDSPatientIdDoesNotMatch,
								"found different patient identifiers in one submit request '" + firstPatID + "' and '" + patID + "'",
								trans.stl().getActIdent().toString());
					}
					trans.stl().warn(
							"remove folder - found different patient identifiers in one submit request '" + firstPatID + "' and '" + patID
									+ "'");
					parser.remove(folder, folders);
					removed++;
				}
			}

			if (removed == 0) {
				trans.stl().debug("all Objects in the submit request do have the same patientID '" + firstPatID + "'");
			} else {
				trans.stl().warn("removed '" + removed + "' objects");
			}

			return removed;

		} catch (Exception e) {
			// SExceptions such as a mismatch pass through unchanged. Other failures are wrapped
			// without their cause.
			if (e instanceof SException) {
				throw (SException) e;
			} else {
				throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, e.getMessage(),
						trans.stl().getActIdent().toString());
			}
		} finally {
			trans.stl().stopActPart();
		}
	}

	/**
	 * Only documents are checked, and nothing is removed. A document without a repository ID, or
	 * with one different from the first document's, throws. An empty document list passes.
	 */
	public static void checkSameRepositoryUid(XdsSubmitRqQueryRspParser parser, XdsTransactionInstance trans)
			throws SException {

		Iterator<XdsDoc> docs = parser.getDocs().iterator();

		try {
			trans.stl().startPart("XdsCheckUtil", "checkSameRepositoryUid");
			trans.stl().debug("start to check if all objects of the submit request do have the same repository unique identifier");

			String firstRepoUid = null;
			while (docs.hasNext()) {
				XdsDoc doc = docs.next();

				trans.stl().debug("start to read");

				// Both a missing value object and a null value count as missing.
				if (XdsDoc.T_RepositoryUniqueId.getXValue(doc) == null
						|| XdsDoc.T_RepositoryUniqueId.getXValue(doc).value() == null) {
					throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryMetadataError, "missing repository unique identifier",
							trans.stl().getActIdent().toString());
				}

				String repoUid = XdsDoc.T_RepositoryUniqueId.getXValue(doc).value();
				if (firstRepoUid == null) {
					firstRepoUid = repoUid;
				} else if (!firstRepoUid.equals(repoUid)) {
					throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryDuplicateUniqueIdInMessage,
							"found different repository unique identifiers in one submit request '" + firstRepoUid + "' and '" + repoUid
									+ "'", trans.stl().getActIdent().toString());
				}
			}

		} catch (Exception e) {
			if (e instanceof SException) {
				throw (SException) e;
			} else {
				throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, e.getMessage(),
						trans.stl().getActIdent().toString());
			}
		} finally {
			trans.stl().stopActPart();
		}
	}

	/**
	 * check ALL hcID - important ensure that affinity domain should has same home attributes
	 * 
	 * @throws SException
	 */
	public static String checkHome(XdsSubmitRqQueryRspParser parser, XdsTransactionInstance trans, boolean checkSame,
			String hcIdForLog, String forcedHcIdValue, boolean allowNull) throws SException {

		// A forced value seeds the expected ID and switches on strict comparison in every
		// container. The method returns the ID that was found or forced, or null if no object has
		// a home ID and allowNull is set.
		String hcID = forcedHcIdValue;

		// The guard avoids building the debug string when debug logging is off.
		if (trans.stl().shouldLog().debug()) {
			trans.stl().debug("checkHome forcedHcIdValue '" + hcID + "', allowNull '" + allowNull + "', forcedHcIdValue '" + forcedHcIdValue + "'");
		}

		// hcID is threaded through the calls. Under allowNull, objects without a home ID are
		// skipped and the expected value is kept for the next container.
		hcID = checkHome(parser.getDocs(), hcID, trans.stl(), checkSame, hcIdForLog, forcedHcIdValue != null, allowNull);

		hcID = checkHome(parser.getSubSets(), hcID, trans.stl(), checkSame, hcIdForLog, forcedHcIdValue != null, allowNull);

		hcID = checkHome(parser.getFodlers(), hcID, trans.stl(), checkSame, hcIdForLog, forcedHcIdValue != null, allowNull);

		// Associations are checked as well as documents, submission sets and folders.
		hcID = checkHome(parser.getAssocs(), hcID, trans.stl(), checkSame, hcIdForLog, forcedHcIdValue != null, allowNull);

		return hcID;

	}

	/**
	 * Sets hcID from the first non-empty home value when it is still null. With forcedCheck, a
	 * different value throws WrongHcIDReceived even when checkSame is false. Otherwise checkSame
	 * alone throws MultipleHcIDsInResponse. For example, with no forced value and checkSame set,
	 * values A then B give "A and B". With neither flag set, later values are ignored.
	 */
	private static String checkHome(XdsContainerBase<?> xContainer, String hcID, STL stl, boolean checkSame, String hcIdForLog,
			boolean forcedCheck, boolean allowNull) throws SException {
		Iterator<?> iterator = xContainer.iterator();

		while (iterator.hasNext()) {
			// Each element is treated as XdsObjBase so the shared home attribute can be read.
			XdsObjBase obj = (XdsObjBase) iterator.next();

			XdsValueString val = null;
			try {
				val = XdsObjBase.T_Home.getXValue(obj);
			} catch (Exception e) {
				throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, e.getMessage(), stl.getActIdent().toString());
			}
			// An empty string counts as missing, the same as null.
			if (val == null || val.value() == null || val.value().length() == 0) {
				if (allowNull) {
					// An object without a home ID is skipped. Later objects in this container are
					// still checked.
					continue;
				} else {
					throw new SException(SExceptionInfoXDS.IHE_XDSMissingHomeCommunityId, "HCID is null in: " + obj.getId()
							+ " from community: " + hcIdForLog, stl.getActIdent().toString());
				}
			}

			if (hcID == null) {
				hcID = val.value();
			} else if ((checkSame || forcedCheck)) {
				if (!hcID.equals(val.value())) {
					if (forcedCheck) {
						throw new SException(SExceptionInfoXDS.WrongHcIDReceived, "Should be '" + hcID + "' but is '"
								+ val.value() + "' - affected community: " + hcIdForLog, stl.getActIdent().toString());
					} else {
						throw new SException(SExceptionInfoXDS.MultipleHcIDsInResponse, hcID + " and " + val.value()
								+ " from community: " + hcIdForLog, stl.getActIdent().toString());
					}
				}
			}
		}

		return hcID;
	}

	/**
	 * The prefix test is case-sensitive, and null gives false.
	 */
	public static boolean isXdsUUID(String id) {
		return id != null && id.startsWith("urn:uuid");
	}

}
