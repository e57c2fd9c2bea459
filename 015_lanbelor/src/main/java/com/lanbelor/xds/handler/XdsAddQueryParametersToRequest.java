package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterActive;
import com.lanbelor.codesystem.model.COBIteratorFilterElementName;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.parser.XdsQueryRqParser;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.parser.tags.XdsTagClassificationList;
import com.lanbelor.xds.parser.tags.XdsTagStringList;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handler adds AddSlot elements to query parameters for FindDocuments and GetAll query SOAP messages
 * and removes the slots configured by RemoveSlot elements.
 * <pre> 
 * Configuration example:
 * &lt;SusiService&gt;
 * ...
 *   &lt;Handler name="AddQueryParametersToFindRequestHandler" class="com.lanbelor.xds.handler.XdsAddQueryParametersToRequest" failOnUnknownTag="false"&gt;
 *     &lt;AddSlot key="$XDSFolderPatientID" value="${oid}"&gt;
 *   &lt;/Handler&gt;
 * ...
 * &lt;/SusiService&gt;
 * A comma separated value is added as a list of values.
 * </pre>	
 */
public class XdsAddQueryParametersToRequest extends XdsHandler
{
	
	/**
	 * Filled in classLoaded from the AddSlot children and null until then.
	 */
	private List<CodeObject> addSlots = null;
	
	/**
	 * Filled in classLoaded from the RemoveSlot children and null until then.
	 */
	private List<CodeObject> removeSlots = null;
	
	//==============================
	// C O M M O N   I N T E R F A C E 
	//==============================
	
	/**
	 * Adds query parameters depending on the configuration
	 */
	@Override
	public HandlerTerminationCondition execute (XdsTransactionInstance trans) throws SException
	{
		// Only use this handler for non-response objects and queries
		if (trans.isResponsePhase() || !trans.isQueryAction())
		{
			// This is logged as an error, but the chain continues.
			trans.stl().error("Handler not used for responses or handler only accepts XDS queries!");
			return HandlerTerminationCondition.CONTINUE; // don't throw exception here
		}	
		
		// Get handler attributes
		boolean failOnUnknowTag = handler().getAttrValBool ("failOnUnknownTag", false);
				
		// Get query parser
		XdsQueryRqParser parser = trans.queryRequestParser();
		
        // ADD ALL THE DEFINED ADDSLOT ELEMENTS
        for (CodeObject slotCfg : addSlots)
        {
            List<String> values = new ArrayList<String>();
            String slot;
            String value;
            try
            {
                slot = slotCfg.getAttrValNotNull ("key");
                //now check if values list
                value = slotCfg.getAttrValNotNull ("value");
                // "a,b" becomes ["a","b"]. Because split drops trailing empty strings, "a," gives
                // ["a"] and "," gives an empty list. The list from Arrays.asList is fixed-size.
                if (value.contains(","))
                {
                	//its a list
                	values = Arrays.asList(value.split(","));
                }
                else
                {
                	//not a list
                	values.add (value);
                }
            }
            catch (CodeSystemException e)
            {
                throw new SException (SExceptionInfo.UnableToAccessConfigEntry, e.getMessage(), slotCfg.buildCfgHierarchyInfo(), e);                            
            }
            
            trans.stl().debug ("add slot :" + slot + ", with value :" + ((values != null && !values.isEmpty()) ? Arrays.toString(values.toArray()) : value) );
            // An empty list ends the handler here, which skips the remaining AddSlot entries and
            // all RemoveSlot entries.
            if (values.isEmpty())
            {
            	trans.stl().error ("I have no slot value(s) to add to the query, configure some or remove handler");
            	return HandlerTerminationCondition.CONTINUE;
            }

            // The GetAll and FindDocuments checks are independent, so both blocks run if both are
            // true.
            if (parser.isGetAllRq())
            {
                XdsTagBase readerObj = getTagFromXdsQueryReaderMap (slot, parser.getGetAllRq(), failOnUnknowTag, trans);
                // An unknown tag with failOnUnknownTag=false also returns here, which skips the
                // remaining AddSlot and all RemoveSlot entries.
                if (readerObj == null)
                	return HandlerTerminationCondition.CONTINUE;
                
                // For GetAll, only classification lists take the whole list. FindDocuments below
                // also accepts string lists.
                if (readerObj instanceof XdsTagClassificationList)
                {
                    parser.getGetAllRq().addSlot (slot, values); 
                }
                else
                {
                    //for other tag types we simply take the first element of the list and add it as a single String value
                    parser.getGetAllRq().addSlot (slot, values.get(0));
                }
            }                      
            if (parser.isFindDocsRq())
            {
                XdsTagBase readerObj = getTagFromXdsQueryReaderMap (slot, parser.getFindDocsRq(), failOnUnknowTag, trans);
                if (readerObj == null)
                	return HandlerTerminationCondition.CONTINUE;
                
                if ((readerObj instanceof XdsTagClassificationList)||(readerObj instanceof XdsTagStringList))
                {
                	trans.stl().debug(slot + " is multi-value");
                    parser.getFindDocsRq().addSlot (slot, values);
                }
                else
                {
                	trans.stl().debug(slot + " is single-value");
                	//for other tag types we simply take the first element of the list and add it as a single String value
                    parser.getFindDocsRq().addSlot (slot, values.get(0));
                }               
            }
        }
        
        // REMOVE THE ADDITIONAL DEFINED REMOVESLOT ELEMENTS
        for (CodeObject slotCfg : removeSlots)
        {
            String slot;
            try
            {
                // A RemoveSlot needs only a key attribute.
                slot = slotCfg.getAttrValNotNull ("key");
            }
            catch (CodeSystemException e)
            {
                throw new SException (SExceptionInfo.UnableToAccessConfigEntry, e.getMessage(), slotCfg.buildCfgHierarchyInfo(), e);                            
            }
            
            trans.stl().debug ("remove slot:" + slot);
            if (parser.isGetAllRq())
            {
                try
                {
                    // Unlike adding, an unknown tag here always throws UnknownXdsTag, whatever
                    // failOnUnknownTag is set to.
                    parser.getGetAllRq().removeSlot (parser.getGetAllRq().getTagFromReaderMap (slot), trans.stl());
                }
                catch (Exception e)
                {
                    throw new SException (SExceptionInfoXDS.UnknownXdsTag, e.getMessage(), slotCfg.buildCfgHierarchyInfo(), e);
                }
            }
            
            if (parser.isFindDocsRq())
            {
                try
                {
                    parser.getFindDocsRq().removeSlot (parser.getFindDocsRq().getTagFromReaderMap (slot), trans.stl());
                }
                catch (Exception e)
                {
                    throw new SException (SExceptionInfoXDS.UnknownXdsTag, e.getMessage(), slotCfg.buildCfgHierarchyInfo(), e);
                }
            }
        }        
        
		return HandlerTerminationCondition.CONTINUE;
	}	
	
	/**
	 * Returns null when the slot has no tag and failOnUnknownTag is false, and throws
	 * UnknownXdsTag when it is true.
	 */
	private XdsTagBase getTagFromXdsQueryReaderMap (String slot, XdsObjBase queryObj, boolean failOnUnknownTag, XdsTransactionInstance trans) throws SException
	{	    
        try
        {
            return queryObj.getTagFromReaderMap (slot);
        }
        catch (Exception e)
        {            
            if (failOnUnknownTag)
            {
                throw new SException (SExceptionInfoXDS.UnknownXdsTag, e.getMessage(), trans.location(), e);
            }
            else
            {
                trans.stl().warn("XDS Tag not found in query obj + "+queryObj.getClass()+" for slot "+slot+" and failOnUnknownTag="+failOnUnknownTag, e);
            }
        }		
        
		return null;
	}	
    
    /**
     * Builds both slot lists once, when the class is loaded. Only children passing the
     * element-name filter and the active filter are kept.
     */
    @Override
    public void classLoaded() throws CodeSystemException
    {
       super.classLoaded();
       addSlots = new IteratorCOBImpl (handler().getChilds(),  new COBIteratorFilter[]
            {
                new COBIteratorFilterElementName ("AddSlot"),
                new COBIteratorFilterActive ()
            }).getList();
       
       removeSlots = new IteratorCOBImpl (handler().getChilds(),  new COBIteratorFilter[]
                {
                    new COBIteratorFilterElementName ("RemoveSlot"),
                    new COBIteratorFilterActive ()
                }).getList();
    }
	
	
}
