package com.lanbelor.xds.handler.xdsi.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.handler.XdsRetrieveHandler;
import com.lanbelor.xds.parser.XdsRetrieveRqParser;
import com.lanbelor.xds.parser.obj.XdsISeriesItem;
import com.lanbelor.xds.parser.obj.XdsIStudyItem;
import com.lanbelor.xds.parser.obj.XdsRetrieveItem;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This handler has to placed after the actual Retrieve Handler.<br><br>
 * Retrieve actual transaction info from {@link XdsRetrieveRqParser}<br>
 * Write found info into actual STL: {@value com.lanbelor.translog.log.obj.STLLevel#DEBUG}<br>
 * <li><i>DOC_requested_series_count</i> - int - in the retrieve transaction requested series count.</li>
 * <li><i>DOC_requested_image_count</i> - int - in the retrieve transaction requested images count.</li>
 * <li><i>DOC_studyInstanceUID</i> - String - started retrieve of this study UID.</li>
 * <li><i>DOC_retrieveLocationUId</i> - String - the retrieve transaction repository unique IDs.</li>
 * <li><i>DOC_homeCommunityId</i> - String - the retrieve transaction home community ID.</li>
 * <li><i>DOC_reqTrx</i> - String - the retrieve list of requested transfer syntaxes.</li>
 * <br>
 * <br>
 * <b> HandlerCfgKeys </b>
 * <br>
 * <table border=1 cellSpacing=0 cellPadding=0 caption="Handler Configuration" >
 * <thead>
 * <tr>
 *  <th>Key</th>
 *  <th>Type</th>
 *  <th>Value(s)</th>
 *  <th>Description</th>
 *  <th>Example/Default</th>
 *  <th>Mandatory</th>
 * </tr>
 * </thead>
 * <tbody>
 *  </tbody>
 * </table>
 * <br>
 * <br>
 * Inheriting Handler Configuration from Handler:<br>
 * - {@link XdsRetrieveHandler}
 */
public class XDSIReportingHandler extends XdsRetrieveHandler {

	/* (non-Javadoc)
	 * @see com.lanbelor.xds.XdsHandler#classLoaded()
	 */
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
	}
	

	/* (non-Javadoc)
	 * @see com.lanbelor.xds.handler.XdsRetrieveHandler#retrieve(com.lanbelor.xds.transaction.XdsTransactionInstance)
	 */
	@Override
	public HandlerTerminationCondition retrieve(XdsTransactionInstance trans) throws SException {
		
		// Any failure below is caught, logged to the STL and followed by CONTINUE, so this
		// reporting step never stops the retrieve chain.
		trans.stl().debug("start Reporting Handler.");
		try {
			XdsRetrieveRqParser parser					= trans.retrieveRequestParser();
			if(!parser.type().equals(XdsRetrieveRqParser.XdsRetrievType.RetrieveImagingDocumentSetRequest)){
				// This throw is caught by the catch below, so an unsupported request type is only
				// logged as an error and nothing is stored.
				throw new SException(SExceptionInfoSoap.SoapActionNotSupported, "only support RetrieveImagingDocumentSetRequest - received:"+trans.data().soapActionRqStr(),handler().buildCfgHierarchyInfo());
			}
			
			
			// Repository and home community IDs keep first-seen order, and contains() drops
			// repeats; study UIDs are not de-duplicated.
			List<String>	repUIDL		= new ArrayList<String>();
			List<String>	hcUIDL		= new ArrayList<String>();
			int				picCnt		= 0;
			int				serCnt		= 0;
			int				styCnt		= 0;
			String			rpStyUID	= "";
			
			
			/* ***********************************************
			 * iterate over all entries and grap needed info
			 * ***********************************************/
			List<XdsIStudyItem>	studies = parser.studies();
			for (XdsIStudyItem study : studies) {
				styCnt++;
				// A comma goes before every study UID except the first, so studies "1.2" and "1.3"
				// give "1.2,1.3" with no space.
				if(styCnt>1) rpStyUID= rpStyUID.concat(",");
				rpStyUID= rpStyUID.concat(study.studyInstanceUID());
				for (XdsISeriesItem series : study.series()) {
					serCnt++;
					for (XdsRetrieveItem item : series.items()) {
						// Counts every requested item, including ones that repeat a repository or
						// community ID.
						picCnt++;
						if(!repUIDL.contains(item.repoUid()))	repUIDL.add(item.repoUid());
						if(!hcUIDL.contains(item.hcID()))		hcUIDL.add(item.hcID());
					}
				}
			}
			
			
			// List.toString gives "[a, b]", so stripping the brackets leaves "a, b", comma plus
			// space, unlike the study UID list; an empty list gives "".
			String 				repUIDS	= repUIDL.toString().replace("[","");
								repUIDS	= repUIDS.replace("]","");
			String 				hcUIDS	= hcUIDL.toString().replace("[","");
								hcUIDS	= hcUIDS.replace("]","");

			String 				reqTrx = SUtil.list2Str(parser.transferSyntaxUIDList());
			
			// -1 is logged when no response size has been recorded on the STL yet.
			trans.stl().debug("DOC_retrieve_size:"+((trans.stl().getRspSize()!=null)?(Serializable)trans.stl().getRspSize().value():"-1"));
			trans.stl().debug("DOC_retrieveLocationUId:"+repUIDS);
			trans.stl().debug("DOC_homeCommunityId:"+hcUIDS);
			trans.stl().debug("DOC_requested_image_count:"+picCnt);
			trans.stl().debug("DOC_requested_series_count:"+serCnt);
			trans.stl().debug("DOC_studyInstanceUID:"+rpStyUID);
			trans.stl().debug("DOC_reqTrx:"+reqTrx);
			
			trans.data().storeCachedObject("DOC_retrieveLocationUId",			repUIDS);
			trans.data().storeCachedObject("DOC_homeCommunityId",				hcUIDS);
			trans.data().storeCachedObject("DOC_requested_image_count",			picCnt);
			trans.data().storeCachedObject("DOC_requested_series_count",		serCnt);
			trans.data().storeCachedObject("DOC_studyInstanceUID",				rpStyUID);
			// Unlike the counts, which are cached as Integer, the size is cached as a String, and
			// it is "-1" when unknown.
			trans.data().storeCachedObject("DOC_retrieve_size",		""+((trans.stl().getRspSize()!=null)?(Serializable)trans.stl().getRspSize().value():"-1"));
			trans.data().storeCachedObject("DOC_reqTrx",		reqTrx);
			
		} catch (Exception e) {
			trans.stl().error(e);
		}

		return HandlerTerminationCondition.CONTINUE;
	}




}
