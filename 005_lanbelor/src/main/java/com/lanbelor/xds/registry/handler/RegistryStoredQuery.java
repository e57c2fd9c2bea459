/*
 * Answers stored-query SOAP requests for the registry. The request body goes into a stored-query
 * reader and runs either through a fast path for a fixed set of query IDs or through the full
 * ebXML query. The resulting response element is then parsed so that outdated versions can be
 * filtered out and, when configured, every entry checked for a single patient. Version filtering
 * compares entries within the response and, where needed, asks the registry database for the
 * highest version of a lid. When OBJECTREF results are requested, the full entries are replaced by
 * ObjectRef elements wrapped in a fixed header and footer, and the final element becomes the SOAP
 * response.
 */
package com.lanbelor.xds.registry.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.impl.misc.ebxml.rdb.SQLPersistenceManagerImpl;
import com.lanbelor.xds.impl.misc.sq.AbstractQuery;
import com.lanbelor.xds.impl.misc.sq.RegistrySQ;
import com.lanbelor.xds.impl.misc.sq.XDS3StoredQueryReader;
import com.lanbelor.xds.impl.misc.sq.XDSDocument;
import com.lanbelor.xds.impl.misc.sq.ebxml.EbxmlSQ;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsContainerBase;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsFolder;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.ConfigKeys;
import com.lanbelor.xds.utils.handler.XDSSoapHandler;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlDumpUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RegistryStoredQuery extends XDSSoapHandler {

	/**
	 * These hold the UTF-8 bytes that open and close a successful query response around a rim
	 * RegistryObjectList. _replaceWithObjectRef writes ObjectRef elements between them, so the two
	 * must stay matched or the result will not parse.
	 */
	private static byte[] QR_Header;
	private static byte[] QR_Footer;

	static {
		try {
			QR_Header = new String("<AdhocQueryResponse xmlns=\"urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0\" status=\"urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success\">  <ns1:RegistryObjectList xmlns:ns1=\"urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0\">").getBytes("utf-8");
			QR_Footer = new String("  </ns1:RegistryObjectList> </AdhocQueryResponse>").getBytes("utf-8");

		} catch (Exception e) {
			// kein Handling noetig!
			e.printStackTrace();
		}
	}

	@Override
	protected STLActor _getActor() {
		return STLActor.XdsRegistry;
	}

	/**
	 * Both switches default to true when the configuration key is absent, so the fast path and
	 * version filtering run unless they are turned off.
	 */
	protected boolean _useFastGetAll(IdentC ident) {
		return ident.getAttrValBool(ConfigKeys.useFastGetAll, true);
	}

	protected boolean _verifyVersion(IdentC ident) {
		return ident.getAttrValBool(ConfigKeys.verifyVersion, true);
	}

	@Override
	protected int _getDefaultTransationTimeoutSec() {
		return -1;
	}

	@Override
	protected HandlerTerminationCondition _executeSOAP(XdsTransactionInstance trans, IdentC ident) throws Exception {

		long time = System.currentTimeMillis();
		Element requestBody = trans.data().soapRqBodyRootElem();

		trans.stl().info(new String(XmlDumpUtil.elemToByteA(requestBody)));

		XDS3StoredQueryReader stq = new XDS3StoredQueryReader(requestBody);

		XDSDocument reply = null;

		// The query ID is stored in the transaction data under two keys, so it can be read under
		// either name.
		trans.data().storeCachedObject("id", stq.getStoredQueryID());
		trans.data().storeCachedObject("XDS_QUERY_ID", stq.getStoredQueryID());

		Element result = null;

		// The fast path is tried only for the listed query IDs and only when useFastGetAll is on.
		// For any other ID, reply stays null and the full ebXML query below runs.
		if (_useFastGetAll(ident) && ("urn:uuid:10b545ea-725c-446d-9b95-8aeb444eddf3".equals(stq.getStoredQueryID())||
				"urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f".equals(stq.getStoredQueryID()) ||
				"urn:uuid:1191642d-86c4-42d8-b784-f95445f9f0d5".equals(stq.getStoredQueryID()) ||
				"urn:uuid:store_mpq".equals(stq.getStoredQueryID()) ||
				"urn:uuid:query_mpq".equals(stq.getStoredQueryID()) ||
				"urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d".equals(stq.getStoredQueryID()) ||
				"urn:uuid:12941a89-e02e-4be5-967c-ce4bfc8fe492".equals(stq.getStoredQueryID()) ||
				"urn:uuid:868cad3d-ec09-4565-b66c-1be10d034399".equals(stq.getStoredQueryID()) ||
				"urn:uuid:f26abbcb-ac74-4422-8a30-edb644bbc1a9".equals(stq.getStoredQueryID()) ||
				"urn:uuid:a7ae438b-4bc2-4642-93e9-be891f7bb155".equals(stq.getStoredQueryID()) ||
				"urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94ebb9f".equals(stq.getStoredQueryID()) ||
				"urn_uuid_HALLO".equals(stq.getStoredQueryID()) ||
				"urn:uuid:50d3f5ac-39a2-11de-a1ca-b366239e58df".equals(stq.getStoredQueryID()) ||
				"urn:uuid:5BE09E2B-47E3-40AF-8F1E-7D84A9461E1F".equals(stq.getStoredQueryID()) ||
				"urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4".equals(stq.getStoredQueryID()) ||
				"urn:uuid:958f3006-baad-4929-a4de-ff1114824431".equals(stq.getStoredQueryID()) )) {
			reply = new RegistrySQ().V3StoredQuery(stq, ident, true, false);
		}

		// Zuerst Versuch einen fast get All zu starten, fehlgeschlagen? dann doch das volle Programm ..
		if (reply == null) {
			reply = new EbxmlSQ().doV3StoredQuery(stq, trans.data().soapActionRqStr(), ident);

			// On this path reply.get() is a DOM Document. On the fast path it is serialized bytes,
			// so result always ends up holding the response root element.
			result = ((Document) reply.get()).getDocumentElement();
		} else {
			result = new XmlReader().read((byte[]) reply.get()).getDocumentElement();
		}

		// absqh[0] is used below for both the LID check and the metadata-level check.
		AbstractQuery[] absqh = stq.getQueryHandler(ident, true, true);

		// Versionen filtern, innerhalb des Originaldokuments ...

		XdsQueryRspParser queryRspParser = new XdsQueryRspParser(result, ident.getStl());

		// Version filtering runs before the patient check and before the statistics, so removed
		// old versions are neither compared nor counted.
		if (_verifyVersion(ident)) {
			_filterVersions(queryRspParser, ident, absqh);
		}

		// true wenn Lid in den Query-Parameter auftaucht (ist die Versionsabfrage)
		// false wenn Lid gar nicht auftaucht (bei GetAllQuerys notwendig)
		boolean LidArg = absqh[0].containsLID();

		// The single-patient check runs only for queries without a LID parameter and only when
		// checkPatientID is configured. OBJECTREF results and the multi-patient IDs named in
		// _isMPQ are exempt. A mismatch throws from _checkPatient, which ends the handler before
		// any response is set.
		if (!LidArg && ident.getAttrValBool(ConfigKeys.checkPatientID, false)) {

			if (stq.getReturnType().equalsIgnoreCase("OBJECTREF")) {
				trans.stl().debug("it's an OBJECTREF query -> don't check the PatientIDs.");
			} else if (_isMPQ(stq.getStoredQueryID())) {
				trans.stl().debug("No LID given, but it's an MPQ -> don't check the PatientIDs.");
			} else {
				trans.stl().debug("No LID given, check PatientIDs.");

				_checkPatient(queryRspParser.getDocs(), ident);
				_checkPatient(queryRspParser.getFolders(), ident);
				_checkPatient(queryRspParser.getSubSets(), ident);
			}

		}

		// The ObjectRef conversion comes after filtering, so only entries that survived it get a
		// reference.
		if (stq.getReturnType().equalsIgnoreCase("OBJECTREF")) {
			result = _replaceWithObjectRef(result, ident, time);
		}

		trans.data().createSetSoapRsp(result, trans.stl());

		// query stat's
		try {
			// OBJECTREF responses skip this block because _replaceWithObjectRef logs its own
			// count. The counts come from the parser after filtering; for example, 3 docs, 1
			// folder, 0 subsets and 2 assocs give a sum of 6. A null container counts as 0.
			if (!stq.getReturnType().equalsIgnoreCase("OBJECTREF")) {

				int docsSize = queryRspParser.getDocs() != null ? queryRspParser.getDocs().size() : 0;
				int folderSize = queryRspParser.getFolders() != null ? queryRspParser.getFolders().size() : 0;
				int subsSize = queryRspParser.getSubSets() != null ? queryRspParser.getSubSets().size() : 0;
				int assocsSize = queryRspParser.getAssocs() != null ? queryRspParser.getAssocs().size() : 0;
				int sum = docsSize + folderSize + subsSize + assocsSize;

				String statistic ="Entries ["+sum+"] found.  docs ["+docsSize+"] subs ["+subsSize+"] folder ["+folderSize+"] assocs ["+assocsSize+"]";
				trans.stl().addContent(STLLevel.INFO, new STLContentString(statistic, statistic));
			}

		} catch (Exception e) {
			// dont throw exception - its only for debugging/monitoring :)
		}

		return HandlerTerminationCondition.CONTINUE;
	}


	/**
	 * Replace all full metadata entries with ObjectRefs.
	 *
	 */
	private Element _replaceWithObjectRef(Element resultE, IdentC ident, long time) throws Exception {
		// In this class every startPart is closed by stopActPart in a finally block, so the log
		// part also ends on an early return or an exception.
		ident.getStl().startPart(this.getClass(), "Create ObjectRef");
		try {

			ident.getStl().debug("_replaceWithObjectRef:");

			NodeList list = resultE.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "RegistryObjectList");

			// With no RegistryObjectList, the response is returned unchanged.
			if (list == null || list.getLength() == 0) {
				return resultE;
			}

			String hometxt = "";
			// With setHomeId on, each ObjectRef gets a home attribute holding the registry's home
			// community ID. Otherwise hometxt stays empty and adds nothing to the element.
			boolean tmp = ident.getAttrValBool(ConfigKeys.setHomeId, false);
			if (tmp) {
				String homeid = ident.getXDSRegistryHomeCommunityID();
				hometxt = "home='" + homeid + "'";
			}

			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			bout.write(QR_Header);

			// Only the first RegistryObjectList is used, and only its direct element children
			// become ObjectRefs; text and other non-element nodes are skipped.
			Element el = (Element) list.item(0);
			list = el.getChildNodes();
			int size = list.getLength();
			int count = 0;

			for (int i = 0; i < size; i++) {

				if (list.item(i).getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}

				Element e = (Element) list.item(i);
				String id = e.getAttribute("id");

				// Each child contributes only its id attribute. For example, two children with ids
				// A and B give two ObjectRef elements and a count of 2.
				_write(bout, " <ns1:ObjectRef id='" + id + "' "+hometxt+"/>");
				count++;
			}

			bout.write(QR_Footer);

			// Header, references and footer are parsed into a new document, so the returned
			// element replaces the original result instead of editing it.
			Element resDoc = new XmlReader().read(bout.toByteArray()).getDocumentElement();

			// query stat's
			try {
				int sum = count;
				String statistic ="Entries ["+sum+"] found.";
				ident.getStl().addContent(STLLevel.INFO, new STLContentString(statistic, statistic));

			} catch (Exception e) {
				// dont throw exception - its only for debugging/monitoring :)
			}

			return resDoc;

		} finally {
			ident.getStl().stopActPart();
		}
	}

	/**
	 * Encodes the text as UTF-8 to match the header and footer bytes, and returns the same stream.
	 */
	private ByteArrayOutputStream _write(ByteArrayOutputStream bout, String txt)
			throws UnsupportedEncodingException, IOException {
		bout.write(new String(txt).getBytes("utf-8"));
		return bout;
	}

	/**
	 * Filtering is skipped when there is no query handler or when the first handler reports the
	 * metadata level as active. The return value tells whether any entry was removed.
	 */
	private boolean _filterVersions(XdsQueryRspParser queryRspParser, IdentC ident, AbstractQuery[] absqh) throws Exception {

		ident.getStl().startPart(this.getClass(), "Filter Versions");
		boolean changed = false;
		try {

			if (absqh == null) {
				return changed;
			}

			ident.getStl().debug("isMetadataLevelActive:" + absqh[0].isMetadataLevelActive());

			if (!absqh[0].isMetadataLevelActive()) {
				changed = _filter(queryRspParser, ident);
			}

			return changed;

		} finally {
			ident.getStl().stopActPart();
		}
	}

	/**
	 * These three IDs, which are also in the fast-path list, exempt a query from the
	 * single-patient check.
	 */
	private boolean _isMPQ(String storedQueryID) {
		if ("urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f".equals(storedQueryID)) {
			return true;
		} else if ("urn:uuid:50d3f5ac-39a2-11de-a1ca-b366239e58df".equals(storedQueryID)) {
			return true;
		} else if ("urn_uuid_HALLO".equals(storedQueryID)) {
			return true;
		}
		return false;
	}

	/**
	 * loop over the metadata entries and check if all patIDs are equal.
	 * ignore deprecated documents and folders
	 */
	private String _checkPatient(XdsContainerBase<?> allEntries, IdentC ident) throws SException {

		// This becomes the reference patient ID: the first non-null patID seen among the checked
		// entries.
		String p_ID = null;

		ident.getStl().debug("check the patID of "+allEntries.size() +" elements");

		for (Iterator iterator = allEntries.iterator(); iterator.hasNext();) {
			XdsObjBase entry = (XdsObjBase) iterator.next();

			String patID = null;

			// object types: 1 = document, 2 = folder, 0 = submission set
			if (entry.getObjType() == 1) {
				// The patient ID is read before the approval test, so a read error throws even for
				// an entry that is then skipped.
				patID = XdsDoc.T_PatId.read(entry, true).value();

				// ignore deprecated objects
				if (!entry.isApproved()) {
					continue;
				}
			} else if (entry.getObjType() == 2) {
				patID = XdsFolder.T_PatId.read(entry, true).value();

				// ignore deprecated objects
				if (!entry.isApproved()) {
					continue;
				}
			} else if (entry.getObjType() == 0) {
				// Submission sets are checked whatever their status.
				patID = XdsSubSet.T_PatId.read(entry, true).value();
			} else {
				ident.getStl().debug("Element from type "+SUtil.classNameFromClass(entry.getClass()) +" doesn't contain a patientID.");
				continue;
			}

			// init mit dem ersten Eintrag
			if (p_ID == null) {
				p_ID = patID;
			}

			// ignore sets without patID
			if (patID == null) {
				continue;
			}

			ident.getStl().debug("p-All ["+p_ID+"], p ["+patID+"] for id ["+entry.getId()+"]");

			// Example: patIDs P1, P1, P2 in that order make P1 the reference and throw
			// IHE_XDSResultNotSinglePatient at the third entry. An empty container returns null.
			if (!p_ID.equals(patID)) {
				throw new SException(SExceptionInfoXDS.IHE_XDSResultNotSinglePatient, "p1 ["+p_ID+"], p2 ["+patID+"] id ["+entry.getId()+"]", this.getClass().getSimpleName() );
			}

		}

		return p_ID;

	}

	/**
	 * Documents, folders and associations are filtered in turn, and submission sets are never
	 * filtered. The method returns true if any of the three removed an entry.
	 */
	private boolean _filter(XdsQueryRspParser queryRspParser, IdentC ident) throws Exception {
		boolean changed = false;

		if (_filter(queryRspParser.getDocs(), queryRspParser, ident)) {
			changed = true;
		}
		if (_filter(queryRspParser.getFolders(), queryRspParser, ident)) {
			changed = true;
		}
		if (_filter(queryRspParser.getAssocs(), queryRspParser, ident)) {
			changed = true;
		}

		return changed;
	}

	/**
	 * Returns only the part after the last colon, so a:b:Approved gives Approved. A status without
	 * a colon is returned as it is.
	 */
	private String _getPrintStatus(XdsObjBase entry) throws SException {
		String status = XdsObjBase.T_Status.read(entry, true).value();
		int index = status.lastIndexOf(":");
		if (index==-1) {
			return status;
		}
		return status.substring(index+1);
	}

	/**
	 * Every approved entry is kept. A non-approved entry is removed in three cases: it is not a
	 * document; it is a document whose lid was recorded by a non-deprecated entry in this
	 * container; or it is a document whose id is not the newest version of its lid in the
	 * database.
	 */
	private boolean _filter(XdsContainerBase<?> allEntries, XdsQueryRspParser queryRspParser, IdentC ident)
			throws Exception {
		ident.getStl().startPart(this.getClass(), "filter "+allEntries.size()+" "+SUtil.classNameFromClass(allEntries.getClass())+" elements.");

		try {
			ident.getStl().debug("start to filter "+allEntries.size()+" "+SUtil.classNameFromClass(allEntries.getClass())+" elements.");

			if (allEntries.size() == 0) {
				return false;
			}

			boolean changed = false;
			StringBuffer sb = new StringBuffer();
			sb.append(allEntries.size() + " "+ SUtil.classNameFromClass(allEntries.getClass())+":\n");

			// fill the mapper
			HashMap<String, String> mappLast = new HashMap<String, String>();
			HashMap<String, String> mapApp = new HashMap<String, String>();

			// fill the approved filter
			for (Iterator iterator = allEntries.iterator(); iterator.hasNext();) {
				XdsObjBase entry = (XdsObjBase) iterator.next();

				String status = _getPrintStatus(entry);
				sb.append("id [" + entry.getId().value() + "] lid [" + entry.getLid().value() + "] version [" + XdsObjBase.T_VersionInfo.read(entry,false).value() + "] status ["+status+"] \n");

				if (entry.isDeprecated()) {
					continue;
				}

				// When lids repeat, the last non-deprecated entry's id wins; only the key is used
				// later.
				mapApp.put(entry.getLid().value(), entry.getId().value());
			}

			sb.append("\n");

			// Do the filter job, remove old docDGs
			for (Iterator<?> entryit = allEntries.iterator(); entryit.hasNext();) {
				XdsObjBase entry = (XdsObjBase) entryit.next();

				// approved objects unveraendert drin lassen
				if (entry.isApproved()) {
					continue;
				}

				// objects other than documents that are not approved are removed
				if (entry.getObjType() != 1) {
					ident.getStl().debug(SUtil.classNameFromClass(entry.getClass())+ " is Deprecated, remove it.");
					// _removeEntry always returns true, so changed can only turn from false to
					// true.
					changed = _removeEntry(sb, queryRspParser, entry, entryit);
				} else if (mapApp.containsKey(entry.getLid().value())) {
					// es existiert ein approved document mit der gleichen lid
					// remove it
					ident.getStl().debug(
							"found approved Element with same lid ["
									+ entry.getLid().value()
									+ "] -> remove Element with id ["
									+ entry.getId() + "] and version ["+ XdsObjBase.T_VersionInfo.read(entry, true) + "]");
					changed = _removeEntry(sb, queryRspParser, entry, entryit);
				} else {

					// keep only the latest version stored in the registry for this lid
					String lastID = mappLast.get(entry.getLid().value());
					if (lastID == null) {
						// Example: database rows with versionName 1, 2 and 3 for lid L give the id
						// of version 3. A non-approved document of L with that id is kept, and any
						// other is removed.
						lastID = _getLastIdForLid(entry, ident, entry.getLid().value());
						mappLast.put(entry.getLid().value(),lastID);
						ident.getStl().debug(
								"add latest Element with id ["
										+ lastID + "] and lid ["
										+ entry.getLid().value()
										+ "] in cache.");
					} else {
						ident.getStl().debug("found latest Element with id ["
								+ lastID + "] and lid ["
								+ entry.getLid().value()
								+ "] in cache.");
					}

					ident.getStl().debug("check if Element with id ["+entry.getId()+"] equals last one wih id ["+lastID+"]");
					if (entry.getId().value().equals(lastID)) {
						ident.getStl()
								.debug("Element with id ["
										+ entry.getId()
										+ "] and version ["+ XdsObjBase.T_VersionInfo.read(entry, true)
										+ "] is the newest one.");
					} else {
						ident.getStl()
								.debug("remove Element with id ["
										+ entry.getId()
										+ "] and version ["+ XdsObjBase.T_VersionInfo.read(entry, true)
										+ "]");
						changed = _removeEntry(sb, queryRspParser, entry, entryit);
					}
				}
			}

			// print the filter actions ...
			ident.getStl().addContent(STLLevel.DEBUG, new STLContentString(sb.toString(),"Filter Version"));

			return changed;
		} finally {
			ident.getStl().stopActPart();
		}
	}

	private boolean _removeEntry(StringBuffer sb, XdsQueryRspParser queryRspParser, XdsObjBase entry, Iterator<?> entryit) throws SException {
		// The removal is written to sb first, so the debug summary lists each removed id, lid and
		// version.
		sb.append("remove -> id [" + entry.getId().value()
				+ "] lid [" + entry.getLid().value()
				+ "] version ["+ XdsObjBase.T_VersionInfo.read(entry,false).value()+ "]\n");

		// The iterator is passed along with the entry to the parser's remove.
		queryRspParser.remove(entry, entryit);

		return true;
	}

	private String _getLastIdForLid(XdsObjBase entry, IdentC ident, String lid) throws SException {
		ident.getStl().startPart(this.getClass(), "queryForLastElement");
		try {

			// Only documents (ExtrinsicObject) and folders (RegistryPackage) can be looked up; any
			// other type throws IHE_XDSRegistryError.
			String type;
			if (entry.getObjType() == 1) {
				type = "ExtrinsicObject";
			} else if (entry.getObjType() == 2) {
				type = "RegistryPackage";
			} else {
				throw new SException(SExceptionInfoXDS.IHE_XDSRegistryError, "Can't check versioning for Element of type "
						+ entry.getClass().getName()+".", "" );
			}
			// The lid is bound as a query parameter, and each row comes back as a map keyed by the
			// requested column names.
			String sql = "select id, versionName from " + type + " where lid = ? ";

			// get rows
			Vector<HashMap<String, String>> v = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(ident, sql, type,  new String[]{ "id", "versionName" }, new String[]{ lid } );

			// filter the result ...
			int lastVersion = 0;
			// The highest numeric versionName wins. A version of 0 or below is never chosen, and
			// with no rows lastID stays null.
			String lastID = null;

			ident.getStl().trace("Result for SQL:"+sql+" -> DB Values:"+v);

			for (HashMap<String, String> hashMap : v) {
				String id = hashMap.get("id");
				String versionName = hashMap.get("versionName");

				// A non-numeric versionName throws NumberFormatException, which the Throwable
				// handler wraps in an SException with IHE_XDSRegistryError.
				int version = Integer.parseInt(versionName);
				if (version > lastVersion) {
					lastID = id;
					lastVersion = version;
				}
			}

			ident.getStl().debug("Last version ["+lastVersion+"] for Lid ["+lid+"] with id ["+lastID+"]");

			return lastID;

		} catch (SException e) {
			// SExceptions pass through unchanged; any other Throwable is wrapped.
			throw e;
		} catch (Throwable e) {
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryError, e.getMessage(), this.getClass().getSimpleName(), e);
		} finally {
			ident.getStl().stopActPart();
		}
	}
}
