/*
 * Chooses the web service endpoint and SOAP action to which the current transaction is forwarded.
 * classLoaded reads the configuration once: whether to match by repository unique id, an optional
 * fixed endpoint and a default forward action. Each call to execute then routes the transaction. A
 * fixed endpoint wins outright. Otherwise, non-multipart cross gateway requests go to the
 * community's response bridge if one is set, or else to the local registry under a mapped action.
 * Multipart requests go to the bridge, an imaging repository or an XDS repository picked by
 * repository unique id. The result is stored with setForwardTo, and execute always returns
 * CONTINUE.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.Community;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.xds.XdsISourceResource;
import com.lanbelor.config.interfaces.xds.XdsRepositoryResource;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.parser.XdsRetrieveRqParser;
import com.lanbelor.xds.parser.obj.XdsISeriesItem;
import com.lanbelor.xds.parser.obj.XdsIStudyItem;
import com.lanbelor.xds.parser.obj.XdsRetrieveItem;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.util.XdsCheckUtil;

public final class XdsLocalCommunityWseSetup extends XdsHandler
{
	/**
	 * When true, the repository unique id collected from the request is passed to repository
	 * resolution; when false, null is passed instead of the id.
	 */
	private boolean checkRepositoryUid = true;
	
	/**
	 * Endpoint looked up through the handler's filter; when it is found, execute skips all
	 * community-based routing.
	 */
	private WSE cfgWse = null;
	
	/**
	 * Default forward action, null unless configured; execute copies it to a local and only
	 * overrides the copy.
	 */
	private String forwardAction = null;
	
	@Override
	public void classLoaded() throws CodeSystemException 
	{
		super.classLoaded();
		
		this.checkRepositoryUid = super.handler().getAttrValBool("checkRepositoryUid", true);
		this.cfgWse = (WSE) handler().filter().findObject(new COBIteratorFilterClass(WSE.class), false, true);
		this.forwardAction = handler().getAttrVal("forwardAction", null);
	}
	
	@Override
	public HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException 
	{
		WSE wse = null;
		// Working on a local copy keeps one transaction's mapped action out of later transactions
		// handled by this same instance.
		String forwardAction = this.forwardAction;
		
		if (this.cfgWse != null)
		{ 
			trans.stl().debug("use configured WSE: " + this.cfgWse.url());
			
			wse = this.cfgWse;
		}
		else
		{
			Community localCommunity = localCommunityNN(); 
			// A null bridge means cross gateway actions are translated to local registry or
			// repository actions instead of being bridged.
			WSE rspBridge = localCommunity.xcaRspBridgeWSE();
			
			if (trans.stl().shouldLog().debug())
			{
				trans.stl().debug("handle action: " + trans.data().soapActionRqStr() +
						" for local community: " + localCommunity);
			}
			
			// Example: a non-multipart CrossGatewayQuery with no bridge becomes
			// RegistryStoredQuery and is forwarded to the local registry endpoint below.
			if (trans.shouldBeMultiplartTransaction() == false)
			{
				if
				(
					trans.data().soapActionRqStr().equals("urn:ihe:iti:2007:CrossGatewayQuery") ||
					trans.data().soapActionRqStr().equals("urn:ihe:iti:2017:CrossGatewayUpdateDocumentSet") ||
					trans.data().soapActionRqStr().equals("urn:ihe:iti:2015:CrossGatewayDocumentProvide")
				)
				{
					if (rspBridge == null)
					{
						// map the cross gateway action to the corresponding local registry action
						forwardAction = trans.data().soapActionRqStr().equals("urn:ihe:iti:2007:CrossGatewayQuery")?
						"urn:ihe:iti:2007:RegistryStoredQuery" : ((trans.isUpdateAction())? 
						("urn:ihe:iti:2010:UpdateDocumentSet") : ("urn:ihe:iti:2007:RegisterDocumentSet-b"));
						
						if (trans.stl().shouldLog().debug())
						{
							trans.stl().debug("map action from '" + trans.data().soapActionRqStr() +
									"' <TO> '" + forwardAction + "'");
						}
					}
					else
					{
						
						if (trans.stl().shouldLog().debug())
						{
							trans.stl().debug("is NO multipart transaction - xcaRspBridge configured - " +
									"bridge cross gateway transaction");
						}
						
						wse = rspBridge;
					}
				}
				
				// Also reached for non-multipart actions outside the three listed, which keep the
				// configured default action.
				if (wse == null)
				{
					
					if (trans.stl().shouldLog().debug())
					{
						trans.stl().debug("is NO multipart transaction - NO xcaRspBridge configured - " +
								"forward to XDS registry of local community");
					}
					
					wse = this.xdsRegistryWSELocalCommunityNN();
				}
			}
			else
			{
				// Stays null when the request carries no retrieve items or is neither retrieve nor
				// submit.
				String repoUid = null;
				
				
				// Imaging retrieves never use the bridge; they always go through the imaging
				// repository resolution further down.
				if (trans.data().soapActionRqStr().equals("urn:ihe:rad:2011:CrossGatewayRetrieveImagingDocumentSet"))
				{
					trans.stl().debug("IS XCA Imaging multipart transaction - forward to XDSI of local community");
					
					forwardAction = "urn:ihe:rad:2009:RetrieveImagingDocumentSet";
				}
				else
				{
					trans.stl().debug("IS XCA multipart transaction - forward to XDS repository or rspBridge of local community");
					
					// Only these two actions can be bridged; other multipart actions keep the
					// default action and go to a repository.
					if ( 
						trans.data().soapActionRqStr().equals("urn:ihe:iti:2007:CrossGatewayRetrieve") ||
						trans.data().soapActionRqStr().equals("urn:ihe:iti:2015:CrossGatewayDocumentProvide")
					)
					{
						if (rspBridge == null)
						{
							forwardAction = trans.data().soapActionRqStr().equals("urn:ihe:iti:2007:CrossGatewayRetrieve")?
							"urn:ihe:iti:2007:RetrieveDocumentSet" : 
							"urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b";
							
							if (trans.stl().shouldLog().debug())
							{
								trans.stl().debug("map action from '" + trans.data().soapActionRqStr() +
										"' <TO> '" + forwardAction + "'");
							}
						}
						else
						{
							trans.stl().debug("is multipart transaction - xcaRspBridge configured - " +
									"bridge cross gateway transaction");
							
							wse = rspBridge;
						}
					}
				}
				
				// all retrieve items of one request must address the same repository
				if (trans.isRetrieveAction() == true) 
				{
					if (trans.retrieveRequestParser().type().equals(XdsRetrieveRqParser.XdsRetrievType.RetrieveImagingDocumentSetRequest))
					{
						trans.stl().trace("handle RetrieveImagingDocumentSetRequest");
						
						for (XdsIStudyItem study : trans.retrieveRequestParser().studies())
						{
							for (XdsISeriesItem series : study.series())
							{
								for (XdsRetrieveItem item : series.items())
								{
									// The first item fixes the expected id and any later mismatch
									// aborts the request; for ids A, A, B the exception carries "A
									// / B".
									if (repoUid == null)
									{
										repoUid = item.repoUid();
									}
									else
									{
										if (!repoUid.equals(item.repoUid()))
										{
											throw new InternalExternalException(new SException(SExceptionInfoXDS.ReceivedDifferentRepoUidsInOneRetrieveRq, 
													repoUid  + " / " + item.repoUid(), handler().buildCfgHierarchyInfo()), 
													SExceptionInfoXDS.IHE_XDSRepositoryError);
										}
									}
								}
							}
						}
						
						// The imaging source is resolved here directly, so the repository lookup
						// at the end is skipped for this case.
						XdsISourceResource resource = this.resolveXdsIRepository(trans, (this.checkRepositoryUid)? (repoUid) : (null));
		    			wse = resource.wse();
		    			
		    			trans.stl().trace("RetrieveImagingDocumentSetRequest for repoUID: " + repoUid + ", from: " + wse);
					}
					else
					{
						trans.stl().trace("handle RetrieveDocumentSetRequest");
						
						// Plain retrieves only collect the id here; their endpoint is chosen by
						// the repository lookup after this block.
						for (XdsRetrieveItem item : trans.retrieveRequestParser().items())
	    				{
	    					if (repoUid == null)
	    					{
	    						repoUid = item.repoUid();
	    					}
	    					else
	    					{
	    						if (!repoUid.equals(item.repoUid()))
	    						{
	    							throw new InternalExternalException(new SException(SExceptionInfoXDS.ReceivedDifferentRepoUidsInOneRetrieveRq, 
	    									repoUid  + " / " + item.repoUid(), handler().buildCfgHierarchyInfo()), 
	    									SExceptionInfoXDS.IHE_XDSRepositoryError);
	    						}
	    					}
	    				}
					}
				}
				else if (trans.isSubmitAction())
				{
					// When the bridge was already chosen, no repository is resolved, so the submit
					// request's repository id is neither read nor checked.
					if (this.checkRepositoryUid == true && wse == null)
					{
						repoUid = trans.submitRequestParser().repositoryUid();
						
						trans.stl().debug("submit - checkRepositoryUid is true - repoUid is: " + repoUid);
						
						XdsCheckUtil.checkSameRepositoryUid(trans.submitRequestParser(), trans);
					}
					else
					{
						trans.stl().debug("checkRepositoryUid is false or rspGwBridge is used - forward request to singel repository or to rspGwBridge");
					}
				}
				
				
				// For a retrieve the repository's retrieve endpoint is taken, for a submit its
				// submit endpoint; for any other action wse stays null.
				if (wse == null)
				{
					XdsRepositoryResource resource = this.resolveXdsRepository(trans, (this.checkRepositoryUid)? (repoUid) : (null));
					
					if (trans.isRetrieveAction())
					{
						wse = resource.getRetrieveDocumentEndpoint();
					}
					else if (trans.isSubmitAction())
					{
						wse = resource.getSubmitDocumentEndpoint();
					}
				}
			}
		}
		
		trans.stl().info("WSE to forward transaction '" + trans.data().soapActionRqStr() + "' is: " + wse.toString());
		
		trans.setForwardTo(wse, forwardAction, null, null);
		
		return HandlerTerminationCondition.CONTINUE;
	}
}
