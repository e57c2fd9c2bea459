/*
 * Serves a RAD-69 retrieve either through the parent handler's WADO path or through a
 * fill-and-serve cache path, chosen by three flags in the transaction data. On the cache path,
 * retrieve walks studies, series and items. For each series, _queryCache collects the SOP instance
 * UIDs the cache already holds, and _load fetches the rest from the other community as one
 * streamed multipart response, handing each part to _store, which rewrites the patient
 * identification and writes the instance to the cache. Every requested item is then read back from
 * the cache and attached to the SOAP response. The endpoints are read in classLoaded, which has to
 * run before retrieve.
 */
package com.lanbelor.xds.handler.xdsi.wado;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.susi.core.resource.dcm.DcmEndpointImpl;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.soap.MyMimeBodyPartInputStream;
import com.lanbelor.susi.soap.msg.SOAPMessageAttachmentStreamer;
import com.lanbelor.xds.handler.XDSI2WadoHandler;
import com.lanbelor.xds.handler.xdsi.dicom.CFind;
import com.lanbelor.xds.handler.xdsi.dicom.QuidoQuery;
import com.lanbelor.xds.handler.xdsi.handler.StoreOnlyExternalRequestedImages2CacheHandler;
import com.lanbelor.xds.handler.xdsi.impl.ComputeDiff;
import com.lanbelor.xds.handler.xdsi.impl.DicomInstanceManibulator;
import com.lanbelor.xds.handler.xdsi.impl.InputDataSource;
import com.lanbelor.xds.handler.xdsi.impl.LoadDiffFromElgaStream;
import com.lanbelor.xds.handler.xdsi.impl.LoadFromCacheRenderd;
import com.lanbelor.xds.handler.xdsi.impl.LoadFromCacheWado;
import com.lanbelor.xds.handler.xdsi.impl.PatientIdentification;
import com.lanbelor.xds.handler.xdsi.impl.PatientUpdateHL7;
import com.lanbelor.xds.handler.xdsi.impl.ReportInfo;
import com.lanbelor.xds.handler.xdsi.impl.StatusInfo;
import com.lanbelor.xds.handler.xdsi.impl.StlThread;
import com.lanbelor.xds.handler.xdsi.impl.StoreInstanceDicom;
import com.lanbelor.xds.handler.xdsi.impl.StoreInstanceStow;
import com.lanbelor.xds.handler.xdsi.impl.XdsIDiffer;
import com.lanbelor.xds.handler.xdsi.impl.storeI;
import com.lanbelor.xds.parser.XdsRetrieveRqParser;
import com.lanbelor.xds.parser.obj.XdsISeriesItem;
import com.lanbelor.xds.parser.obj.XdsIStudyItem;
import com.lanbelor.xds.parser.obj.XdsRetrieveItem;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import jakarta.activation.DataHandler;

import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Answers a RAD-69 retrieve. A request of the own community (the flags StoreOnlyExternalRequestedImages2CacheHandler
 * caches: DOC_retrieveLocal, Rad69ToWadoRequest), or one without those flags, is answered over WADO from the PACS
 * (XDSI2WadoHandler). A request for another community's images (StoreRequestedImages2Cache) is answered from the cache
 * PACS: per series the cache is asked what it holds (QIDO qidoWSE, or C-FIND cfindSCP), the missing instances are
 * loaded from the other community (elgaWSE) in one streamed retrieve and stored into the cache (C-STORE cstoreSCP, or
 * STOW-RS stowWSE) with the patient identification of the cache; then every instance is answered from the cache
 * (WADO-URI wadoWSE, or rendered as JPEG from renderedWSE when an ELGA JPEG transfer syntax is asked for).
 */
public class XDSI2WadoStreamHandler extends XDSI2WadoHandler {

	/**
	 * Namespace of the response elements and of each attachment's reference.
	 */
	private static final String XDSB = "urn:ihe:iti:xds-b:2007";
	/**
	 * A requested transfer syntax starting with this prefix switches answers to rendered images;
	 * any text after one separator character gives the row count.
	 */
	private static final String ELGA_JPEG = "1.2.40.0.34.11.4000.9";

	private DocumentBuilderFactory documentFactory = null;
	private WSE wadoWSE = null;
	private WSE qidoWSE = null;
	private WSE renderedWSE = null;
	private WSE stowWSE = null;
	private WSE elgaWSE = null;
	private DcmEndpointImpl cfindSCP = null;
	private DcmEndpointImpl cstoreSCP = null;

	public XDSI2WadoStreamHandler() {
		// One namespace-aware factory builds every response document of this handler.
		documentFactory = DocumentBuilderFactory.newInstance();
		documentFactory.setNamespaceAware(true);
	}

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		// Each endpoint is optional: a missing or inactive code item leaves its field null. A null
		// cfindSCP selects QIDO instead of C-FIND, and a null stowWSE selects C-STORE instead of
		// STOW-RS.
		wadoWSE = (WSE) _getCfgValue("wadoWSE");
		qidoWSE = (WSE) _getCfgValue("qidoWSE");
		renderedWSE = (WSE) _getCfgValue("renderedWSE");
		stowWSE = (WSE) _getCfgValue("stowWSE");
		elgaWSE = (WSE) _getCfgValue("elgaWSE");
		cfindSCP = (DcmEndpointImpl) _getCfgValue("cfindSCP");
		cstoreSCP = (DcmEndpointImpl) _getCfgValue("cstoreSCP");
	}

	/** null when the code item is missing or inactive */
	private Object _getCfgValue(String key) throws CodeSystemException {
		if (!handler().ciExists(key))
			return null;
		CodeItem o = handler().getCI(key);
		return o.isActive() ? o : null;
	}

	@Override
	public HandlerTerminationCondition retrieve(XdsTransactionInstance trans) throws SException {
		Object local = trans.data().getCachedObject("DOC_retrieveLocal");
		Object toWado = trans.data().getCachedObject(StoreOnlyExternalRequestedImages2CacheHandler.Rad69ToWadoRequest);
		Object toCache = trans.data().getCachedObject(StoreOnlyExternalRequestedImages2CacheHandler.StoreRequestedImages2Cache);
		trans.stl().info("DOC_retrieveLocal [" + local + "] Rad69ToWadoRequest [" + toWado + "] StoreRequestedImages2Cache [" + toCache + "]");
		// The cache path runs only when StoreRequestedImages2Cache is "1" and neither
		// DOC_retrieveLocal nor Rad69ToWadoRequest is "1". Any other combination, including absent
		// flags, goes to the parent handler.
		if ("1".equals(local) || "1".equals(toWado) || !"1".equals(toCache))
			return super.retrieve(trans);

		XdsRetrieveRqParser parser = trans.retrieveRequestParser();
		List<String> trxList = parser.transferSyntaxUIDList();
		String rows = null;
		// The last matching syntax decides. Example: ELGA_JPEG followed by ".512" gives rows
		// "512"; ELGA_JPEG alone, or with only one more character, gives the default "256". If no
		// syntax matches, rows stays null and plain WADO is used.
		for (String ts : trxList)
			if (ts.startsWith(ELGA_JPEG))
				rows = ts.length() > ELGA_JPEG.length() + 1 ? ts.substring(ELGA_JPEG.length() + 1) : "256";
		try {
			// The status starts as Success and is changed below only if some item fails.
			Document rsp = documentFactory.newDocumentBuilder().getDOMImplementation().createDocument(XDSB, "xdsb:RetrieveDocumentSetResponse", null);
			Element registryResponse = rsp.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0", "rs:RegistryResponse");
			registryResponse.setAttribute("status", "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success");
			rsp.getDocumentElement().appendChild(registryResponse);
			// The error list is created on the first failure, so a fully successful response
			// carries none.
			Element errors = null;
			List<SoapAttachment> attachs = new ArrayList<SoapAttachment>();
			List<ReportInfo> answered = new ArrayList<ReportInfo>();
			for (XdsIStudyItem study : parser.studies()) {
				String styUID = study.studyInstanceUID();
				StatusInfo.StatusData sdata = StatusInfo.getInstance().getStatusData(styUID, trans);
				for (XdsISeriesItem series : study.series()) {
					String serUID = series.seriesInstanceUID();
					// A failure while querying or loading a series is only logged. Its items are
					// still read from the cache below, so instances the cache lacks fail one by
					// one and show up as registry errors.
					try {
						Set<String> cached = _queryCache(styUID, serUID, trans);
						List<XdsRetrieveItem> missing = new ArrayList<XdsRetrieveItem>();
						for (XdsRetrieveItem item : series.items())
							if (!cached.contains(item.docUid()))
								missing.add(item);
						trans.stl().info("Series [" + serUID + "]: " + cached.size() + " instances in the cache, " + missing.size() + " to load");
						if (!missing.isEmpty())
							_load(styUID, serUID, missing, trxList, sdata, trans);
					} catch (Exception e) {
						trans.stl().error("loading series [" + serUID + "] into the cache failed", e);
					}
					for (XdsRetrieveItem item : series.items()) {
						try {
							String mimeType;
							InputStream in;
							if (rows != null) {
								LoadFromCacheRenderd loader = new LoadFromCacheRenderd(renderedWSE);
								in = loader.getResult(styUID, serUID, item.docUid(), rows, rows, null, trans);
								mimeType = loader.getMimeType(trans.stl());
							} else {
								LoadFromCacheWado loader = new LoadFromCacheWado(wadoWSE);
								in = loader.getResult(styUID, serUID, item.docUid(), trxList, null, trans, false);
								mimeType = loader.getMimeType(trans.stl());
							}
							DataHandler dh = new DataHandler(new InputDataSource(in, mimeType));
							// The boolean passed to the attachment is true only when useXOP is
							// configured false; it defaults to true.
							attachs.add(new SoapAttachment(dh, mimeType, item.docUid(), XDSB, "Document", handler().getAttrValBool("useXOP", true) == false, "DocumentResponse"));
							// Each item that succeeds adds one DocumentResponse and one
							// ReportInfo, so answered lists exactly the attached items.
							Element documentResponse = (Element) rsp.getDocumentElement().appendChild(rsp.createElementNS(XDSB, "DocumentResponse"));
							_add(documentResponse, "HomeCommunityId", item.hcID());
							_add(documentResponse, "RepositoryUniqueId", item.repoUid());
							_add(documentResponse, "DocumentUniqueId", item.docUid());
							_add(documentResponse, "mimeType", mimeType);
							answered.add(new ReportInfo(styUID, serUID, item));
						} catch (Exception e) {
							trans.stl().error("retrieve from the cache failed!", e);
							if (errors == null)
								errors = (Element) registryResponse.appendChild(createRegistryErrorList(rsp));
							// Each failed item gets one RegistryError that carries its document
							// UID.
							errors.appendChild(createRegistryError(e, "RetrieveImagingDocumentSetError", "urn:oasis:names:tc:ebxml-regrep:ErrorSeverityType:Error", item.docUid(), rsp));
						}
					}
				}
			}
			// Example: with three items and one failing, the status becomes PartialSuccess; if all
			// three fail, it becomes Failure.
			if (errors != null)
				registryResponse.setAttribute("status", attachs.isEmpty() ? "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Failure" : "urn:ihe:iti:2007:ResponseStatusType:PartialSuccess");
			// The answered items are kept in the transaction data together with the response and
			// its attachments.
			trans.data().storeCachedObject(xdsiWado.XDSI2WadoStreamHandleWADOData, answered);
			trans.data().createSetSoapRsp(rsp.getDocumentElement(), trans.stl(), attachs);
		} catch (Exception ex) {
			// An exception outside the per-series and per-item handlers replaces the whole
			// response with a single error response. SException is thrown only if building that
			// error response also fails.
			trans.stl().error(ex);
			try {
				trans.data().createSoapRsp(createRetrieveImagingDocumentSetError(ex, "RetrieveImagingDocumentSetError", "urn:oasis:names:tc:ebxml-regrep:ErrorSeverityType:Error", trans.location()).getDocumentElement(), trans.stl());
			} catch (Exception ex2) {
				throw new SException(com.lanbelor.exception.info.SExceptionInfo.UnexpectedError, ex2.getMessage(), handler().buildCfgHierarchyInfo(), ex2);
			}
		}
		// Both paths continue the handler chain, even after an error response has been set.
		return HandlerTerminationCondition.CONTINUE;
	}

	private static void _add(Element parent, String name, String value) {
		parent.appendChild(parent.getOwnerDocument().createElementNS(XDSB, name)).setTextContent(value);
	}

	/** The SOP instance UIDs of the series the cache holds; the query results stay in the transaction data. */
	private Set<String> _queryCache(String styUID, String serUID, XdsTransactionInstance trans) throws Exception {
		Set<String> uids = new HashSet<String>();
		// C-FIND takes precedence when configured, and the association is released in finally even
		// if a query throws.
		if (cfindSCP != null) {
			CFind query = new CFind(cfindSCP.getCallingAET(), cfindSCP.getCalledAET(), cfindSCP.host(), cfindSCP.port(), null, null, null, null, trans.stl());
			try {
				query.connect();
				// Both branches store study and instance results under the same keys: a list of
				// Attributes for C-FIND, a JSONArray for QIDO.
				trans.data().storeCachedObject(xdsiWado.XDSI2WadoStreamHandlerQIDoDataStudy, query.queryStudy(styUID, null));
				List<Attributes> found = query.queryInstanceBySeriesUID(styUID, serUID, null);
				trans.data().storeCachedObject(xdsiWado.XDSI2WadoStreamHandlerQIDOData, found);
				for (Attributes a : found)
					uids.add(a.getString(Tag.SOPInstanceUID));
			} finally {
				query.disconnect();
			}
			return uids;
		}
		QuidoQuery query = new QuidoQuery(trans, qidoWSE, null);
		trans.data().storeCachedObject(xdsiWado.XDSI2WadoStreamHandlerQIDoDataStudy, query.queryStudy(styUID, true));
		com.lanbelor.json.JSONArray found = query.queryInstanceBySeriesUID(styUID, serUID, false);
		trans.data().storeCachedObject(xdsiWado.XDSI2WadoStreamHandlerQIDOData, found);
		// The QIDO result is re-parsed from its text as org.json, and a null result counts as an
		// empty series. Each entry yields the first value of DICOM JSON tag 00080018, the SOP
		// Instance UID.
		org.json.JSONArray instances = new org.json.JSONArray(found == null ? "[]" : found.toString());
		for (int i = 0; i < instances.length(); i++)
			uids.add(instances.getJSONObject(i).getJSONObject("00080018").getJSONArray("Value").getString(0));
		return uids;
	}

	/** Loads the missing instances of a series from the other community in one streamed retrieve and stores each into the cache. */
	private void _load(String styUID, String serUID, List<XdsRetrieveItem> missing, List<String> trxList, StatusInfo.StatusData sdata, XdsTransactionInstance trans) throws Exception {
		List<String> uids = new ArrayList<String>();
		for (XdsRetrieveItem item : missing)
			uids.add(item.docUid());
		LoadDiffFromElgaStream loader = new LoadDiffFromElgaStream(elgaWSE);
		// The status thread runs during the whole download and store. It is stopped, and the
		// stream closed, in finally even if the retrieve throws.
		StlThread waiting = new StlThread(trans.stl(), StatusInfo.getInstance().getStatusID(styUID, trans), sdata);
		waiting.start();
		try {
			// The first missing item's repository and home community ids serve the whole series
			// request. missing is never empty here, because retrieve calls _load only for a
			// non-empty list.
			loader.getResult(XdsIDiffer.createRetrieveRequest(styUID, serUID, missing.get(0).repoUid(), missing.get(0).hcID(), uids, trxList), trans);
			PushbackInputStream in = (PushbackInputStream) loader.getInputStream(trans.stl());
			// With no input stream, nothing is stored and the items later fail as cache misses.
			if (in != null)
				SOAPMessageAttachmentStreamer.attachments(in, loader.getStreamingBoundary(), (id, type, part, stl) -> _store((MyMimeBodyPartInputStream) part, styUID, serUID, trxList, sdata, trans), trans.stl());
		} finally {
			waiting.doStop();
			loader.closeInputStream();
		}
	}

	/** One loaded instance: the cache's patient identification set, then stored into the cache. */
	private void _store(MyMimeBodyPartInputStream part, String styUID, String serUID, List<String> trxList, StatusInfo.StatusData sdata, XdsTransactionInstance trans) {
		// rpinfo starts with only study and series, so a failure before the SOP UID is read is
		// logged without it.
		ReportInfo rpinfo = new ReportInfo(styUID, serUID);
		try {
			DicomInstanceManibulator dcm = new DicomInstanceManibulator(trxList);
			rpinfo.sopInstUID = dcm.getSOPInstanceUID(part, trans.stl());
			rpinfo.setSopClass(dcm.getSopClass(part, trans.stl()));
			dcm.createAndSetStatusInfo(part, trans, trans.stl());
			// The incoming patient id is copied to the other-patient-ids sequence before
			// PatientIdentification replaces it.
			dcm.copyPatID2OtherPatIdSeqeuence(part, trans.stl());
			ComputeDiff.PatientData patient = new ComputeDiff.PatientData();
			// issuerOfPatientID is never set here, so PatientData prints as the id followed by
			// "^^^null".
			patient.patientID = new PatientIdentification().changePatientID2StyUIDandIssuser2Null(dcm, part, styUID, trans.stl());
			rpinfo.setPatID(patient);
			// Demographics are updated only when the incoming HTTP request has a LastName header.
			if (trans.data().httpRq().getHeader("LastName") != null)
				new PatientUpdateHL7().updatePatientDemographics(part, dcm, patient, trans);
			// Uses STOW-RS when stowWSE is configured; otherwise it uses C-STORE to cstoreSCP,
			// with the attributes and transfer syntax taken from the part.
			storeI store = stowWSE != null ? new StoreInstanceStow(stowWSE)
					: new StoreInstanceDicom(cstoreSCP, dcm.getDicomAttributesTillStyUID(part, trans.stl()), dcm.getTransferSyntax(part, trans.stl()));
			// the boundary frames the STOW-RS request only (that of the loaded response may need quoting)
			store.store(dcm.getManupulatedDicomObjectAsStream(part, trans.stl()), "susi-" + java.util.UUID.randomUUID(), "application/dicom", rpinfo, trans.stl());
			trans.stl().info("stored into the cache: " + rpinfo);
			// The import is counted only after a successful store.
			StatusInfo.getInstance().addImageImport(styUID, trans);
		} catch (Exception e) {
			// Errors are caught per instance, so one bad part does not stop the rest of the
			// stream; failures are counted only when status data exists.
			trans.stl().error("storing [" + rpinfo + "] into the cache failed", e);
			if (sdata != null)
				sdata.addFailedImageImport();
		}
	}
}
