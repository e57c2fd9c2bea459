/*
 * Stamps a home community identifier onto XDS query and retrieve responses during the response
 * phase. execute skips submit transactions and request-phase use. It takes the identifier from the
 * handler's homeCommunityID attribute, or from the local community when that attribute is absent,
 * and passes it with the response parser to addHomeCommunityID. For ObjectRef queries a home
 * attribute is written straight into the ObjectRef DOM elements, while other queries get the
 * attribute plus a tag-map value on each parsed document, submission set, folder and association.
 * Retrieve items lacking an identifier get a HomeCommunityId element, and an item carrying a
 * different one raises an exception.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.XdsParser;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.XdsRetrieveRspParser;
import com.lanbelor.xds.parser.obj.XdsContainerBase;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsRetrieveItemRsp;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Adds the home community id to query and retrieve responses. <br/>
 * If the query return type is ObjectRef, the home community id attribute is added to each ObjectRef element. <br/>
 */
public final class XdsAddHomeCommunityID extends XdsHandler
{
	/**
	 * Every path here returns CONTINUE; misplaced use is only logged, while a home mismatch in a
	 * retrieve response propagates as an SException from addHomeCommunityID.
	 */
	@Override
	public HandlerTerminationCondition execute (XdsTransactionInstance trans) throws SException
	{
		trans.stl().info ("add home communityID for action :" + trans.data().soapActionRqStr());
		
		if (trans.isSubmitAction())
		{
			trans.stl().info ("ignore handler :" + handler().buildCfgHierarchyInfo() + " for submit transactionF");
			return HandlerTerminationCondition.CONTINUE;
		}
		// The handler edits response content, so in a request phase it logs a critical message and
		// leaves the transaction untouched instead of failing it.
		if (!trans.isResponsePhase())
		{
			trans.stl().critical ("you are using the 'XdsAddHomeCommunityID' handler in a request phase " +
				"for a query transaction - use the handler in the response phase - do not execute handler"); 
			return HandlerTerminationCondition.CONTINUE;
		}			
		
		// A configured homeCommunityID overrides the local community; localCommunityNN is
		// consulted only when the attribute is absent.
		String hcID = handler().getAttrVal ("homeCommunityID", null);
		if (hcID == null)
		{
			trans.stl().trace ("homeCommunityID from handler config is nul - use configured local community to get hcID");
			hcID = localCommunityNN().communityID();
		}
		else
		{
			trans.stl().trace ("homeCommunityID from handler config is NOT null - do not use configured local community to get hcID");
		}
		
		// The cast requires the action's response parser to be an XdsParser; addHomeCommunityID
		// then dispatches on its concrete type and does nothing for other parser types.
		XdsParser parser = (XdsParser) trans.rspParserForAction();
		addHomeCommunityID (parser, hcID, trans);
		
        // The flag is set for every parser that is not a retrieve parser, so query responses
        // edited above are marked via forceRspSaveChanges.
        if (!(parser instanceof XdsRetrieveRspParser))
        {
            trans.stl().trace ("set forceRspSaveChanges flag for XdsQueryRspParser");
            trans.data().forceRspSaveChanges (true);   
        }
		
		return HandlerTerminationCondition.CONTINUE;
	}


	
    /**
     * True only when the stored query's return type equals ObjectRef ignoring case, so "objectref"
     * also matches; a missing parser or query, or any exception, yields false and sends the query
     * down the parsed-object path.
     */
    private static boolean _isObjectRefQuery (XdsTransactionInstance trans)
    {
        try
        {
            if (trans.queryRequestParser() == null || trans.queryRequestParser().getQueryRq() == null)
            {
                trans.stl().debug("Can't check SQ ReturnType.");
                return false;
            }
            
            String returnType = trans.queryRequestParser().getQueryRq().getReturnType();
            trans.stl().debug("_isObjectRefQuery:"+returnType);
            if (!"ObjectRef".equalsIgnoreCase(returnType))
                return false;
            
            return true;
        }
        catch (Exception e)
        {
            trans.stl().warn(e);
            return false;
        }
    }
    

    /**
     * Works directly on the response DOM: it finds the first rim:3.0 RegistryObjectList under the
     * SOAP body root and sets home on matching children. A missing body, list or children ends the
     * method silently, and any exception is logged as a warning rather than thrown.
     */
    private static void _addHomeID (String homeid, XdsTransactionInstance trans) throws SException {
        try
        {
            if (trans.data() == null || trans.data().soapRspBodyRootElem() == null)
            {
                trans.stl().debug("Can't add home community ID to ObjectRef. No soapRspBodyRootElem found.");
                return;
            }
            
            org.w3c.dom.Element elem = trans.data().soapRspBodyRootElem();
            
            NodeList nl = elem.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "RegistryObjectList");
            if (nl == null || nl.getLength() == 0)
                return;
            
            // Only the first RegistryObjectList is used, and only its direct children are visited,
            // not deeper descendants.
            elem = (org.w3c.dom.Element) nl.item(0);
            nl = elem.getChildNodes();
            if (nl == null || nl.getLength() == 0)
                return;
            
            int size = nl.getLength();
            for (int i = 0; i < size; i++)
            {
                Node n = nl.item(i);
                String name = n.getNodeName();
                // A substring test, so a prefixed name such as rim:ObjectRef also matches;
                // whitespace text nodes are named #text and fail it, so the cast below only sees
                // matching nodes.
                if (name != null && name.indexOf("ObjectRef") != -1)
                {
                    org.w3c.dom.Element el = (org.w3c.dom.Element)n;
                    el.setAttribute("home", homeid);        
                    trans.stl().debug("Set HOME ["+homeid+"] to ObjectRef with id ["+el.getAttribute("id")+"].");
                }
            }
        }
        catch (Exception e)
        {
            trans.stl().warn(e);
        }
    }
    
    /**
     * Query responses are only edited; retrieve responses are edited and also validated against
     * hcID.
     */
    public static void addHomeCommunityID (XdsParser parser, String hcID, XdsTransactionInstance trans) throws SException {
        
        if (parser instanceof XdsQueryRspParser)
        {
            // for ObjectRef queries the home is only added to the ObjectRef elements
            if (_isObjectRefQuery(trans))
            {
                trans.stl().debug ("add home community ID '" + hcID + "' to ObjectRef. ");
                _addHomeID (hcID, trans);
            }
            else
            {            
                trans.stl().debug ("add home community ID '" + hcID + "' to documents, submissionSets, folders and assocs.");
                // All four collections are stamped in turn; an empty container contributes
                // nothing.
                addHome ((XdsContainerBase<?>)((XdsQueryRspParser)parser).getDocs(), hcID, trans.stl());
                addHome ((XdsContainerBase<?>)((XdsQueryRspParser)parser).getSubSets(), hcID, trans.stl());
                addHome ((XdsContainerBase<?>)((XdsQueryRspParser)parser).getFodlers(), hcID, trans .stl());
                addHome ((XdsContainerBase<?>)((XdsQueryRspParser)parser).getAssocs(), hcID, trans.stl());
            }
        }
        else if (parser instanceof XdsRetrieveRspParser)
        {
        	List<XdsRetrieveItemRsp> items = ((XdsRetrieveRspParser)parser).items();
        	for (XdsRetrieveItemRsp item : items)
        	{
        		// The in-memory value and a new xds-b HomeCommunityId element are both set. Per
        		// DOM insertBefore, the element lands just ahead of the repository unique id
        		// element, or is appended at the end if repoUidXmlRef returns null.
        		if (item.hcID() == null)
        		{
        			Element hcid = item.xmlRef().getOwnerDocument().createElementNS (
        				"urn:ihe:iti:xds-b:2007", "HomeCommunityId");
        			
        			trans.stl().debug ("add home community ID '" + hcID + "' to XdsRetrieveItemRsp :" + item.docUid());
        			item.hcid (hcID);
        			hcid.setTextContent (hcID);
        			item.xmlRef().insertBefore (hcid, item.repoUidXmlRef());
        		}
        		else
        		{
        			// The existing value must match exactly (case-sensitive); otherwise
        			// WrongHcIDReceived aborts the handler, and items earlier in the list may
        			// already have been changed.
        			if (!item.hcID().equals (hcID))
					{
						throw new SException (SExceptionInfoXDS.WrongHcIDReceived, 
							"returned item home :" + item.hcID() + ", should be :" + hcID, "XdsAddHomeCommunityID");
					}
        		}
        	}
        }
    }
	
    /**
     * Sets the T_Home attribute on each object's XML element and stores an XdsValueString bound to
     * that same element in the tag map under the same id, so the DOM and the parsed view agree;
     * any earlier tag-map entry for that id is replaced.
     */
    private static void addHome (XdsContainerBase<?> xContainer, String hcID, STL stl) throws SException
    {
        Iterator<?> iterator = xContainer.iterator();
        while (iterator.hasNext())
        {
            XdsObjBase obj = (XdsObjBase) iterator.next();
            obj.getXmlRef().setAttribute (XdsObjBase.T_Home.getId(), hcID);
            XdsValueString o = new XdsValueString (hcID);
            o.setXmlRef (obj.getXmlRef());
            obj.getTagMap().put (XdsObjBase.T_Home.getId(), o);
        }
    }    
}
