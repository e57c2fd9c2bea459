/*
 * Decides, for a Rad69 retrieve, whether the requested images are to be stored in the cache, by
 * comparing each item's home community id with the configured own id. The decision is left as
 * "0"/"1" string flags in the transaction's cached objects for later handlers to read. Requests of
 * any other retrieve type are rejected.
 */
package com.lanbelor.xds.handler.xdsi.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.handler.XdsRetrieveHandler;
import com.lanbelor.xds.parser.XdsRetrieveRqParser;
import com.lanbelor.xds.parser.obj.XdsISeriesItem;
import com.lanbelor.xds.parser.obj.XdsIStudyItem;
import com.lanbelor.xds.parser.obj.XdsRetrieveItem;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

public class StoreOnlyExternalRequestedImages2CacheHandler extends XdsRetrieveHandler
{
    /**
     * Keys of the cached-object flags written below; the two always get opposite values.
     */
    public final static String StoreRequestedImages2Cache = "StoreRequestedImages2Cache";
    public final static String Rad69ToWadoRequest = "Rad69ToWadoRequest";
    
    /**
     * Filled from the handler attribute "ownHcID" in classLoaded and compared with every item's
     * hcID.
     */
    private String ownHcID = "";
    
    @Override
    public void classLoaded() throws CodeSystemException
    {
        super.classLoaded();
        ownHcID = handler().getAttrValNotNull("ownHcID");
    }
    
    @Override
    public HandlerTerminationCondition retrieve(XdsTransactionInstance trans) throws SException
    {
        
        XdsRetrieveRqParser parser = trans.retrieveRequestParser();
        
        // Any type other than RetrieveImagingDocumentSetRequest ends the call with
        // SoapActionNotSupported, naming the SOAP action actually received.
        if (!parser.type().equals(XdsRetrieveRqParser.XdsRetrievType.RetrieveImagingDocumentSetRequest))
        {
            throw new SException(
                    SExceptionInfoSoap.SoapActionNotSupported, 
                        "only support RetrieveImagingDocumentSetRequest" +  
                                " - received:" + trans.data().soapActionRqStr(), 
                                handler().buildCfgHierarchyInfo()  );  
        }
        
        /*
         * only if rad69 called from outside of this organisation has to be stored into cache
         */

        
        for (XdsIStudyItem study :  parser.studies())
        {
            for (XdsISeriesItem series : study.series())
            {
                for (XdsRetrieveItem item : series.items())
                {
                    String docHcID = item.hcID();
                    // The first item whose hcID is null, blank after trimming, or equal to the own
                    // id marks the whole request as local, even if other items are external; with
                    // items "B" and own id, in any order, the local branch wins as soon as the own
                    // one is reached.
                    if (docHcID == null || docHcID.trim().length()==0 || ownHcID.equals(docHcID) )
                    {
                        // Local outcome: retrieve locally, do not cache, and convert the request
                        // to WADO.
                        trans.data().storeCachedObject("DOC_retrieveLocal", "1");
                        
                        trans.stl().info("Rad69 Request HcID ["+docHcID+"], own HomeCommunity ["+ownHcID+"] -> "+StoreRequestedImages2Cache+" [0].");
                        trans.data().storeCachedObject(StoreRequestedImages2Cache, "0");
                        trans.data().storeCachedObject(Rad69ToWadoRequest, "1");
                        return HandlerTerminationCondition.CONTINUE;
                    }
                    
                }
            }
        }
        
        // Reached only when every item carries a non-blank foreign hcID, or when the request holds
        // no items at all, so an empty request is treated as external.
        trans.stl().info("Rad69 Request HcID <>  own HomeCommunity ["+ownHcID+"] -> "+StoreRequestedImages2Cache+" [1].");
        trans.data().storeCachedObject(StoreRequestedImages2Cache, "1");
        trans.data().storeCachedObject(Rad69ToWadoRequest, "0");
        return HandlerTerminationCondition.CONTINUE;
        
    }

}
