/*
 * Handles an imaging document set retrieve by sending DICOM C-Move requests, one per requested
 * series, to a destination AE title. The destination comes from the transaction context or from a
 * rendering transfer syntax entry. retrieve rejects other request types, then
 * _handleTransferSyntax validates and counts the requested images through _getImageCount and picks
 * up the study UID and destination. _toCMove then builds a CMoveSCU for each series from the
 * configured endpoint, over a plain or TLS connection. Progress is kept in a shared StatusInfo
 * record keyed by study UID, which retrieve closes as failed or succeeded at the end. classLoaded
 * must run first, since it reads the endpoint and transfer syntax settings that _toCMove uses.
 */
package com.lanbelor.xds.handler.xdsi.handler;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.susi.core.resource.dcm.DcmEndpointImpl;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.handler.XdsRetrieveHandler;
import com.lanbelor.xds.handler.xdsi.dicom.CMoveSCU;
import com.lanbelor.xds.handler.xdsi.impl.StatusInfo;
import com.lanbelor.xds.parser.XdsRetrieveRqParser;
import com.lanbelor.xds.parser.obj.XdsISeriesItem;
import com.lanbelor.xds.parser.obj.XdsIStudyItem;
import com.lanbelor.xds.parser.obj.XdsRetrieveItem;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

//  Attributes:
//  - cmoveSCP
//  - doCMoveOnStudyLevel
//  - allowedElgaRetrieveTransferSyntax
//  - extendRequestedTx
public class XDSICMoveHandler extends XdsRetrieveHandler {
	
	/**
	 * Prefix that marks a requested transfer syntax as a rendering request; the dotted parts after
	 * it carry rows, frame number and destination AE title, as parsed in _handleTransferSyntax.
	 */
	protected static final String elgaJPEGTransferSyntax = "1.2.40.0.34.11.4000.9";
	
	protected boolean doCMoveOnStudyLevel = false;
	
	
	/**
	 * Endpoint of the C-Move SCP taken from the 'cmoveSCP' code item; null when that item is
	 * absent or inactive.
	 */
	private DcmEndpointImpl moveDcme = null;
	/**
	 * Allowed transfer syntax UIDs, handed to every CMoveSCU built in _toCMove.
	 */
	private List<String> elgaRetrieveTransferSyntaxL = null;
	private boolean extendRequestedTx = false;
	
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		moveDcme = (DcmEndpointImpl)_getCfgValue("cmoveSCP");
		doCMoveOnStudyLevel = handler().getAttrValBool("doCMoveOnStudyLevel",false);
		// The default is given as one comma-joined string of transfer syntax UIDs and applies when
		// the attribute is not configured.
		elgaRetrieveTransferSyntaxL = handler().getAttrValStrgList("allowedElgaRetrieveTransferSyntax", "1.2.840.10008.1.2,"
				+ "1.2.840.10008.1.2.1,"
				+ "1.2.840.10008.1.2.1.99,"
				+ "1.2.840.10008.1.2.4.50,"
				+ "1.2.840.10008.1.2.4.51,"
				+ "1.2.840.10008.1.2.4.57,"
				+ "1.2.840.10008.1.2.4.70,"
				+ "1.2.840.10008.1.2.4.80,"
				+ "1.2.840.10008.1.2.4.81,"
				+ "1.2.840.10008.1.2.4.90,"
				+ "1.2.840.10008.1.2.4.91,"
				+ "1.2.840.10008.1.2.4.92,"
				+ "1.2.840.10008.1.2.4.93,"
				+ "1.2.840.10008.1.2.4.100,"
				+ "1.2.840.10008.1.2.4.101,"
				+ "1.2.840.10008.1.2.4.102,"
				+ "1.2.840.10008.1.2.4.103,"
				+ "1.2.840.10008.1.2.4.104,"
				+ "1.2.840.10008.1.2.4.105,"
				+ "1.2.840.10008.1.2.4.106,"
				+ "1.2.840.10008.1.2.4.107,"
				+ "1.2.840.10008.1.2.4.108,"
				+ "1.2.840.10008.1.2.5");
		// Defaults to true, so each CMoveSCU is built with extension enabled unless configured
		// off.
		extendRequestedTx = handler().getAttrValBool("extendRequestedTx",true);
	}
	
	public final List<String> getElgaRetrieveTransferSyntaxL(){
		return elgaRetrieveTransferSyntaxL;
	}
	
	public final boolean isExtendRequestedTx(){
		return extendRequestedTx;
	}
	
	/**
	 * Returns the code item only when it exists and is active, otherwise null, so callers need not
	 * check either state themselves.
	 */
	protected Object _getCfgValue(String key) throws CodeSystemException{
		boolean ciExists = handler().ciExists(key);
		if(!ciExists) return null;
		CodeItem o =handler().getCI(key);
		if(!o.isActive()) return null;
		return o;
	}
	
	
	
	/**
	 * The destination AE title comes from the transaction's context extension;
	 * _handleTransferSyntax may replace it with one given inside a rendering transfer syntax.
	 */
	protected String _getMoveAET(XdsTransactionInstance trans){
		trans.stl().debug("_getMoveAET contextExt:"+trans.data().contextExt());
		
		return trans.data().contextExt();
	}
	
	@Override
	public HandlerTerminationCondition retrieve(XdsTransactionInstance trans) throws SException {
		trans.stl().debug("start C-Move Handler.");
		
		try {
			XdsRetrieveRqParser parser = trans.retrieveRequestParser();
			// Any other retrieve type ends in the outer catch, which logs it and marks the status
			// failed; the handler still returns CONTINUE.
			if(!parser.type().equals(XdsRetrieveRqParser.XdsRetrievType.RetrieveImagingDocumentSetRequest)){
				throw new SException(SExceptionInfoSoap.SoapActionNotSupported,
						"only support RetrieveImagingDocumentSetRequest - received:"+trans.data().soapActionRqStr(), handler().buildCfgHierarchyInfo());
			}

			// With an empty allowed list and false passed here, non-rendering entries add nothing;
			// only image count, study UID and destination from txdata are used. It throws if any
			// study, series, document or repository UID is blank.
			TransferSyntaxData txdata = _handleTransferSyntax(trans, _getMoveAET(trans),
					new ArrayList<String>(), false, false);
			String contextText = "Start to CMove StudyInstanceUID:" + txdata.styUID + " with " + txdata.imgCnt
					+ " Dicom Instances to Destination: " + txdata.destinationAET + "\n ContextID:" + trans.stl().contextID();
			trans.stl().addContent(STLLevel.INFO,
					new STLContentString(contextText, "Start CMove Dicom Study"));
			// Shared progress record for the first study's UID, handed to every C-Move so the
			// moves can update its counters.
			StatusInfo.StatusData statusData = StatusInfo.getInstance().getStatusData(txdata.styUID, trans);
			Exception isError = null;
			List<XdsIStudyItem> studies = parser.studies();
			// One C-Move per series carries all document UIDs of that series; a failing series
			// does not stop the others, and isError keeps only the last error.
			for (XdsIStudyItem study : studies) {
				for (XdsISeriesItem series : study.series()) {
					List<String> sopL = new ArrayList<String>();
					for (XdsRetrieveItem item : series.items()) {
						sopL.add(item.docUid());
					}
					Exception moveE=_toCMove(true, txdata.destinationAET, study.studyInstanceUID(),
							series.seriesInstanceUID(), sopL, trans, statusData);
					if (moveE != null)
						isError = moveE;
				}
			}
			// Logging failures are caught here so they cannot skip closing the status below.
			try {
				contextText = "CMove of StudyInstanceUID:" + txdata.styUID + " with " + txdata.imgCnt
						+ " Dicom Instances to Destination " + txdata.destinationAET + " finished." + " \n ContextID:"
						+ trans.stl().contextID();
				String ctxt= "\n Status:\n" + statusData;
				if (isError != null) {
					ctxt=ctxt.concat("\n CMove-Error: " + isError.getMessage());
				}
				contextText = contextText.concat(ctxt);
				trans.stl().addContent(STLLevel.INFO, new STLContentString(contextText, "Finished CMove Dicom Study"));
			} catch (Exception e) {
				trans.stl().warn("STLContent warn: " + e.getMessage(), e);
			}
			// Status is closed under the first study's UID even when several studies were moved; as a
			// success only once every requested image of it is moved or failed (an import moves one per request).
			if (isError != null) {
				StatusInfo.getInstance().stopFailedTransaction(trans.retrieveRequestParser().studies().get(0).studyInstanceUID(), isError.getMessage(), trans);
			} else if (statusData == null || statusData.imageMove + statusData.failedImageMove >= statusData.requestedImageCount) {
				StatusInfo.getInstance().stopSuccessTransaction(trans.retrieveRequestParser().studies().get(0).studyInstanceUID(),trans);
			}
						
		} catch (Exception e) {
			trans.stl().error(e);
			// Falls back to an empty UID when the request has no studies, so closing the status
			// does not itself fail.
			List<XdsIStudyItem> failedStudies = trans.retrieveRequestParser().studies();
			String failedStyUID = failedStudies.isEmpty() ? "" : failedStudies.get(0).studyInstanceUID();
			StatusInfo.getInstance().stopFailedTransaction(failedStyUID, e.getMessage(), trans);
		}
		return HandlerTerminationCondition.CONTINUE;
	}

	/**
	 * Returns the failure instead of throwing so retrieve can go on with the next series; returns
	 * null when the move is skipped or succeeds.
	 */
	protected Exception _toCMove(boolean doCMove, String destinationAET, String styUID,String serUID,List<String> sopL, XdsTransactionInstance trans,StatusInfo.StatusData statusData)  {
		if(!doCMove){
			trans.stl().info("doCMove is set to ["+doCMove+"]");
			return null;
		}
			
		trans.stl().info("C-Move destinationAET:"+destinationAET);
		
		// A null or empty destination is not an error: nothing is moved and null is returned.
		if(destinationAET == null || destinationAET.length() < 1){
			trans.stl().warn("No destinationAET given -> no C-Move initiated.");
			return null;
		}
		
		trans.stl().info(new Object[] {"C-Move to ["+destinationAET+"]", "CMove to ["+destinationAET+"]"});
		
		try {
			CMoveSCU mscu = null;
					
			// Non-TLS endpoint: the four security arguments are passed as null.
			if (!moveDcme.isSecure()) {
				mscu = new CMoveSCU(moveDcme.getCallingAET(), moveDcme.getCalledAET(),
						moveDcme.host(), moveDcme.port(),
						null,null,null,null,isExtendRequestedTx(),getElgaRetrieveTransferSyntaxL(),trans.stl());

			} else {
				trans.stl().info("set security.");
				
				// TLS: key and trust managers are built from the endpoint's client-side key store
				// and trust store with the configured algorithm.
				SSLConfig sslConfig = moveDcme.sslConfig(SSLConfigType.Client);
				KeyManager[] keymanagers = sslConfig.keyStore().createKeyManagers(sslConfig.algorithm());
				TrustManager[] trustmanagers = sslConfig.trustStore().createTrustManagers(sslConfig.algorithm());
												
				mscu = new CMoveSCU(moveDcme.getCallingAET(), moveDcme.getCalledAET(),
						moveDcme.host(), moveDcme.port(),
						sslConfig.cipherSuites(), sslConfig.tlsVersion(),
						keymanagers, trustmanagers,isExtendRequestedTx(),getElgaRetrieveTransferSyntaxL(),trans.stl());
			}

			mscu.doCMove(destinationAET, styUID, serUID, 
					sopL,
					trans.stl(),statusData);
			
			// Records the destination used in the transaction cache under 'DOC_cmove_aet'; a later
			// series overwrites it.
			trans.data().storeCachedObject("DOC_cmove_aet", destinationAET);
			trans.stl().addContent(STLLevel.DEBUG, new STLContentString("C-Move Study "+styUID+" Series:"+serUID+" and "+sopL.size()+" images from Cache to "+destinationAET+" \n Status:"+StatusInfo.getInstance().getStatusData(styUID,trans),"dicom c-move"));

		} catch (Exception e) {
			trans.stl().addContent(STLLevel.DEBUG, new STLContentString("C-Move Failed Study "+styUID+" Series:"+serUID+" and "+sopL.size()+" images from Cache to "+destinationAET+" \n Status:"+StatusInfo.getInstance().getStatusData(styUID,trans),"dicom c-move failed."));
			trans.stl().warn(e);
		    
			return e;
		}
		return null;
	}

	/**
	 * Result of _handleTransferSyntax; rows, columns and frameNr stay null and isJpegRequested
	 * false unless a rendering prefix was found, and styUID holds the first study's UID.
	 */
	protected class TransferSyntaxData{
		public String rows = null;
		public String columns = null;
		public String frameNr = null;
		public String destinationAET = null;
		public boolean isJpegRequested = false;
		public List<String> newTransferSyntaxUIDList=new ArrayList<String>();
		public int imgCnt = 0;
		public String styUID = "";
	}
	
	/**
	 * Builds the exception for the caller to throw; its source is always reported as
	 * '_getImageCount'.
	 */
	private static  SException _createExpetion(String msg, XdsTransactionInstance trans) throws SException {
    	return new SException(SExceptionInfoSoap.SoapProcessingFailed,msg,"_getImageCount");
    }
	
	/**
	 * Counts items over all studies and series, throwing on the first UID that is null, blank or
	 * the text 'NULL' in any case after trimming; e.g. two series of three items each give 6.
	 */
	public static int _getImageCount(XdsTransactionInstance trans) throws SException{
		int cnt = 0;
		XdsRetrieveRqParser parser = trans.retrieveRequestParser();
		for(XdsIStudyItem study:parser.studies()){
			if(study.studyInstanceUID() == null ||
			   study.studyInstanceUID().trim().length() == 0 ||
					   study.studyInstanceUID().trim().equalsIgnoreCase("NULL")) throw _createExpetion("Empty studyInstanceUID ["+study.studyInstanceUID()+"] in request dedected.",trans);
			for(XdsISeriesItem series:study.series()){
				
				if(series.seriesInstanceUID() == null ||
				   series.seriesInstanceUID().trim().length() == 0 
				   || series.seriesInstanceUID().trim().equalsIgnoreCase("NULL")) throw _createExpetion("Empty seriesInstanceUID ["+series.seriesInstanceUID()
				+"] in request dedected.",trans);
				
				for(XdsRetrieveItem item:series.items()){
					
					if(item.docUid() == null ||
					   item.docUid().trim().length()== 0
					   || item.docUid().trim().equalsIgnoreCase("NULL")) throw _createExpetion("Empty DocumentUniqueId ["+item.docUid()
					+"] in request dedected.",trans);
					
					if(item.repoUid() == null ||
					   item.repoUid().trim().length()== 0 
					   || item.repoUid().trim().equalsIgnoreCase("NULL")) throw _createExpetion("Empty RepositoryUniqueId ["+item.repoUid()
					+"] in request dedected.",trans);
					
					
					cnt++;
					
				}
			}
		}
		return cnt;
	}
	
	/**
	 * Validates and counts images first, then takes the first study's UID, so a request without
	 * studies throws IndexOutOfBoundsException here.
	 */
	protected TransferSyntaxData _handleTransferSyntax(XdsTransactionInstance trans, String destinationAET, List<String> elgaRetrieveTransferSyntaxL, boolean extendRequestedTx, boolean isImport) throws SException{
		TransferSyntaxData txData = new TransferSyntaxData();
		txData.destinationAET = destinationAET;
		XdsRetrieveRqParser parser = trans.retrieveRequestParser();
		int imgCnt = _getImageCount(trans);
		txData.imgCnt = imgCnt;
		
		String styUID = parser.studies().get(0).studyInstanceUID();
		txData.styUID = styUID;
		List<String> parserTrxListtmp= parser.transferSyntaxUIDList();
		txData.newTransferSyntaxUIDList=new ArrayList<String>();
		for(String transferSyntax:parserTrxListtmp){
			
			// Example: '1.2.40.0.34.11.4000.9.128.2.DEST' becomes '.128.2.DEST', and split yields
			// ['', '128', '2', 'DEST'], giving rows and columns 128, frameNr 2 and destination
			// DEST; a bare prefix keeps 256 by 256.
			if(transferSyntax.startsWith(elgaJPEGTransferSyntax)){
				txData.isJpegRequested = true;
				// remaining parts: .rows.frameNr.destinationAET
				transferSyntax = transferSyntax.replaceAll(elgaJPEGTransferSyntax, "");
				txData.rows = "256";
				txData.columns = "256";
				String[] split = transferSyntax.split("\\.");
				if (split != null) {
					if (split.length >= 2) {
						txData.rows = split[1];
						txData.rows = txData.rows.trim();
						if (txData.rows != null && txData.rows.length() > 0) {
							trans.stl().info("rendered with rows [" + txData.rows + "]");
						}
						// Columns always follow rows, so the rendered size is square.
						txData.columns = txData.rows;
					}
					if (split.length >= 3) {
						txData.frameNr = split[2];
						txData.frameNr = txData.frameNr.trim();
						if (txData.frameNr != null && txData.frameNr.length() > 0) {
							trans.stl().info("rendered with frameNr [" + txData.frameNr + "]");
						}
					}
					if (split.length >= 4) {
						txData.destinationAET = split[3];
						txData.destinationAET = txData.destinationAET.trim();
						if (txData.destinationAET != null
								&& txData.destinationAET.length() > 0) {
							trans.stl().info("rendered with destinationAET [" + txData.destinationAET + "]");
						}
					}
				}
			}
			else{
				//check if transferSyntax is supported by ELGA
				if(extendRequestedTx){
					//first add all TX (not in ELGA list) to the request.
					for(String oldtransferSyntax:parserTrxListtmp){
						// With extension on, the first non-rendering entry keeps every requested
						// UID outside the allowed list, appends the whole allowed list and
						// returns, so later entries are not examined; e.g. request [A, X] with
						// only A allowed yields [X] followed by the allowed list.
						if(elgaRetrieveTransferSyntaxL.contains(oldtransferSyntax)) continue;
						txData.newTransferSyntaxUIDList.add(oldtransferSyntax);
					}
					trans.stl().info("extendRequestedTx ["+extendRequestedTx+"] -> return all configured TX ('allowedElgaRetrieveTransferSyntax')");
					txData.newTransferSyntaxUIDList.addAll(elgaRetrieveTransferSyntaxL);
					return txData;
				}
				// Without extension, only requested UIDs found in the allowed list are kept, in
				// request order.
				if(elgaRetrieveTransferSyntaxL.contains(transferSyntax)) txData.newTransferSyntaxUIDList.add(transferSyntax);
			}
		}
		
		return txData;
	}
	
}
