/*
 * Works out the policy for an XDS query or retrieve by finding the request's patient ID, querying
 * a registry for that patient's approved BPPC documents of the configured class code, and reading
 * the policy ID from the newest one. classLoaded reads the registry endpoint, code item, global-ID
 * flag and any SAMLAssertionValue children once. execute picks the parser and patient ID,
 * getPatientPolicy runs the registry query and picks the document, and cachePolicy stores the
 * result under policyCacheKey(). Some stored queries skip the registry and cache the default
 * policy, others return without caching anything. Non-XDS transactions and parsers other than
 * query or retrieve are rejected with an SException.
 */
package com.lanbelor.xds.handler.enforce.resolve;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorClassType;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.cfg.resolver.SAMLAssertionValue;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.parser.XdsParser;
import com.lanbelor.xds.parser.XdsQueryRqParser;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.XdsRetrieveRqParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.obj.values.XdsValueDate;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.CodeSchema;
import com.lanbelor.xds.query.stored.parameter.DocumentEntryPatientId;
import com.lanbelor.xds.service.XdsService;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.util.XdsPidResolver;

import jakarta.xml.soap.SOAPMessage;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * 
 * handler to get patient id (patientid) value from incoming XDS query or retrieve request, check for BPPC, retrieved approved one
 * or use default policy if not found...
 * 
 * puts it into the transaction cache -> used by SAMLPDPHandler etc.
 * 
 *  
 */
public class ResolvePolicyFromBPPC extends ResolvePolicyBase<SusiSoapSecurityTransactionInstance>
{	
	/**
	 * May stay null when not configured. getPatientPolicy then falls back to the local community's
	 * XDS registry endpoint.
	 */
	private WSE bppcWse=null;
	/**
	 * Supplies the "code", "scheme" and "policyScheme" attributes for the BPPC query. It is
	 * reached through bppcCodeNN, which throws when it is unset.
	 */
	private CodeItem bppcCode=null;
	/**
	 * Stays null when the handler has no SAMLAssertionValue children. It is passed as-is to
	 * obtainValuesToMapInPolicies in cachePolicy.
	 */
	private Vector<SAMLAssertionValue> sAMLAssertionValueResolverV=null;
	/**
	 * From attribute "addGlobalPatientID", default false. When true, it takes precedence over the
	 * retrieve-specific cache lookup in execute.
	 */
	private boolean useGlobalPatID=false;

	public ResolvePolicyFromBPPC()
	{
		super();
	}

	
	/**
	 * method called when class loaded
	 */
	@Override
	public void classLoaded() throws CodeSystemException 
	{
		super.classLoaded();
		bppcWse=(WSE)handler().filter().resolveHierarchical("bppcWse");
		bppcCode=(CodeItem)handler().filter().resolveHierarchical("bppcCode");
		useGlobalPatID=handler().getAttrValBool("addGlobalPatientID", false);
		IteratorClassType<SAMLAssertionValue> itSAMLAssertionValueResolver= new IteratorClassType<>
		(
            SAMLAssertionValue.class,
            handler().getChilds()
        );
		if(itSAMLAssertionValueResolver!=null && itSAMLAssertionValueResolver.hasNext())
		{
			// The vector is created only when at least one child exists, so with no children the
			// field remains null rather than empty.
			sAMLAssertionValueResolverV=new Vector<SAMLAssertionValue>();
		}
        while(itSAMLAssertionValueResolver.hasNext())
        {
            SAMLAssertionValue sm=itSAMLAssertionValueResolver.next();
            sAMLAssertionValueResolverV.addElement(sm);
        }

	}

	/**
	 * method triggered on handler invocation for given transaction
	 * 
	 * @param trans -> transaction object
	 * @return termination condition after execution 
	 * 
	 */
	@Override
	public HandlerTerminationCondition execute(SusiSoapSecurityTransactionInstance trans) throws SException 
	{
        String patID=null;
		if(trans instanceof XdsTransactionInstance)
		{
			XdsParser parser=((XdsTransactionInstance)trans).rqParserForAction();
			if(parser instanceof XdsQueryRqParser)
			{
				String sqID=((XdsQueryRqParser)parser).getQueryRq().getStoredQueryID();
				// For these two stored queries the parser is swapped for the response parser, so
				// the patient ID is later read from the query result. An empty result returns
				// CONTINUE without caching a policy.
				if("urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4".equals(sqID) || "urn:uuid:bab9529a-4a10-40b3-a01f-f68a615d247a".equals(sqID)) 
				{
                    Object o = ((XdsTransactionInstance)trans).rspParserForAction();
                    if (o instanceof XdsQueryRspParser) 
					{
                    	trans.stl().debug("It's a GetDocuments or GetDocumentsAndAssociations query use the result for getting the PatientID.");
                		parser=(XdsParser)o;
                    	if (!parser.resultFound()) 
						{
                        	trans.stl().debug("Query returns an empty response.");
                        	return HandlerTerminationCondition.CONTINUE;
                    	}                    
                	} 
					else 
					{
                    	throw new SException(SExceptionInfoXDS.UnsupportedAction,"can't cast to XdsQueryRspParser ", handler().buildCfgHierarchyInfo());
                	}
				}	
				else if("urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f".equals(sqID))
				{
					trans.stl().debug("It's a FindDocumentsForMultiplePatients query use a default policy");
					// Multi-patient queries have no single patient ID, so the default policy is
					// cached without a registry query.
					return cachePolicy(defaultPolicy(),trans);
				}
				else if("urn:uuid:a7ae438b-4bc2-4642-93e9-be891f7bb155".equals(sqID))
				{
					// These listed stored query IDs return immediately and leave the policy cache
					// untouched.
					return HandlerTerminationCondition.CONTINUE;
				}
				else if("urn:uuid:51224314-5390-4169-9b91-b1980040715a".equals(sqID))
				{
					return HandlerTerminationCondition.CONTINUE;					
				}
				else if("urn:uuid:5737b14c-8a1a-4539-b659-e03a34a5e1e4".equals(sqID) || "urn:uuid:10cae35a-c7f9-4cf5-b61e-fc3278ffb578".equals(sqID))
				{
					return HandlerTerminationCondition.CONTINUE;
				}
				else if("urn:uuid:50d3f5ac-39a2-11de-a1ca-b366239e58df".equals(sqID))
				{
					trans.stl().debug("It's a FindFoldersForMultiplePatients query use a default policy");
					return cachePolicy(defaultPolicy(),trans);
				}
				else if("urn:uuid:b909a503-523d-4517-8acf-8e5834dfc4c7".equals(sqID)) 
				{
                    Object o = ((XdsTransactionInstance)trans).rspParserForAction();
                    if(o instanceof XdsQueryRspParser) 
					{
                    	trans.stl().debug("It's a GetFolderAndContents query use the result for getting the PatientID.");
                		parser=(XdsParser)o;
                    	if (!parser.resultFound()) 
						{
                        	trans.stl().debug("Query returns an empty response.");
                        	return HandlerTerminationCondition.CONTINUE;
                    	}                    
                	} 
					else 
					{
                    	throw new SException(SExceptionInfoXDS.UnsupportedAction,"can't cast to XdsQueryRspParser ", handler().buildCfgHierarchyInfo());
                	}
				}	
			}	
			else if(parser instanceof XdsRetrieveRqParser) 
			{
                // A retrieve does not return here; it falls through to the patient-ID lookup
                // below.
                trans.stl().debug("Its a Document Retrieve use the Cache for getting the patID.");
            } 
			else 
			{
                throw new SException(SExceptionInfoXDS.UnsupportedAction,
                		"only XDS Query and Retrieve supported. Got the following Parser: [" + parser+"]",handler().buildCfgHierarchyInfo());                        
			}				
			// The service's metadata cache feeds the XdsPidResolver, so any other service class is
			// rejected before the lookup.
			if(!(trans.service() instanceof XdsService)) 
			{
				throw new SException(SExceptionInfoSTS.WrongServiceClassInstance,"only support XdsService - received :"+trans.service().getClass().getName(),handler().buildCfgHierarchyInfo());
			}
			// Order of choice: the global-ID flag wins for every request type, then retrieves use
			// the document unique ID cache, and all other requests use the T_PatId key.
			if(useGlobalPatID) 
			{
				// Get the Patient ID from the request/response
				trans.stl().debug("useGlobalPatID is true, try to get patid with key:GlobalPatientID");
                patID = parser.getPatientID(new XdsPidResolver(((XdsService)trans.service()).metadataCacheNN(parser.stl()), false, "GlobalPatientID",handler().buildCfgHierarchyInfo()));
			} 
			else if(parser instanceof XdsRetrieveRqParser)
			{
				trans.stl().debug("try to get patID from cache.");
				patID=_getPatIDforDocUniqueID((XdsTransactionInstance)trans);
			}
			else 
			{
				trans.stl().debug("useGlobalPatID is false, try to get patid with key:"+XdsDoc.T_PatId.getId());
                patID = parser.getPatientID(new XdsPidResolver(((XdsService)trans.service()).metadataCacheNN(parser.stl()), false, XdsDoc.T_PatId.getId(),handler().buildCfgHierarchyInfo()));
			}
			return getPatientPolicy(patID,trans);
		}
		// Reached only when the transaction is not an XdsTransactionInstance.
		throw new SException(SExceptionInfoXDS.UnsupportedAction,"only XdsTransactionInstance supported",handler().buildCfgHierarchyInfo());
	}
	
	private HandlerTerminationCondition getPatientPolicy(String patID,SusiSoapSecurityTransactionInstance trans) throws SException
	{
		// A null or empty patient ID cannot drive the registry query, so it fails the request
		// here.
		if(patID==null || patID.length()==0)
		{
			throw new SException(SExceptionInfoSTS.PatientIDIsNull,"Can't fetch PatientID for request:"+trans.data().soapActionRqStr()+" only support XdsService - received :"+trans.service().getClass().getName(),handler().buildCfgHierarchyInfo());
		}
		WSE regWse=bppcWse;
		if(regWse==null)
		{
			trans.stl().debug("bppcWse is null use communities.localCommunity.xdsRegistryWSE");
			try
			{
				regWse=communitiesNN().localCommunityNN().xdsRegistryWSE();
			}
			catch(Exception e)
			{
				// SExceptions from the community lookup are rethrown unchanged. Any other
				// exception is wrapped as a missing local-community registry endpoint.
				if(e instanceof SException)
				{
					throw (SException)e;
				}
				else
				{
					throw new SException(SExceptionInfoXDS.NoXdsRegistryEndpointForLocalCommunity,e.getMessage(),handler().buildCfgHierarchyInfo(),e);
				}
			}
		}
		else
		{
			trans.stl().debug("use configured bppcWse :"+regWse.cfgKey());
		}
		// The endpoint is built with the assertion elements the transaction holds for this WSE, so
		// the registry query carries them.
		XdsB12Endpoint endpoint=new XdsB12Endpoint(regWse,trans.assertionElements4WSE(regWse));
		XdsQualifiedQuery query=new XdsQualifiedQuery(endpoint,trans.stl());
		String bppcClassCode,bppcClassCodeScheme,bppcPolicyScheme;
		// The outgoing query is audited under fixed handler identity strings rather than the
		// caller's identity.
		XdsAuditParameter ap=new XdsAuditParameter("PolicyBPPCHandler-Device","PolicyBPPCHandler-UserId","PolicyBPPCHandler-UserName",null);
		try
		{
			// All three attributes are required. A missing one surfaces as a CodeSystemException,
			// wrapped below as a config-access SException.
			bppcClassCode=bppcCodeNN().getAttrValNotNull("code");
			bppcClassCodeScheme=bppcCodeNN().getAttrValNotNull("scheme");
			bppcPolicyScheme=bppcCodeNN().getAttrValNotNull("policyScheme");
		}
		catch(CodeSystemException e)
		{
			throw new SException(SExceptionInfoSTS.UnableToAccessConfigEntry,e.getMessage(),handler().buildCfgHierarchyInfo(),e);
		}
		trans.stl().debug("query approved BPPC for class code ["+bppcClassCode+"/"+bppcClassCodeScheme+"] and patID :"+patID);
		// Asks for documents of this patient whose class code matches the configured code and
		// scheme, restricted to Approved status. The remaining positional parameters are passed as
		// null.
		SOAPMessage bppcSoapResponse = query.getDocumentsForPatientUnparsed(ap,
				new DocumentEntryPatientId(patID),new CodeQueryParameter(new CodeSchema[]{new CodeSchema(bppcClassCode,bppcClassCodeScheme)},"or"),null,null,null,
				null,null,null,null,null,null,null,new String[]{"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"},null,null,null);
		XdsQueryRspParser bppcParser;
		try 
		{
			bppcParser = new XdsQueryRspParser(trans.data().soapBody(bppcSoapResponse),trans.stl());
		} 
		catch(Exception e) 
		{
			throw new SException(SExceptionInfoXDS.UnableToParseXDSQueryRsp,e.getMessage(),handler().buildCfgHierarchyInfo(),e);
		}
		// Check the response if an exception occurred
		bppcParser.checkQueryRsp(trans.stl(),handler().buildCfgHierarchyInfo());
		String policyID;
		XdsDocs bppcDocuments=bppcParser.getDocs();
		// Sorting runs only when there is more than one document, so that get(0) below picks the
		// newest.
		if(bppcDocuments.size()>1)
		{
			trans.stl().warn("found multiple approved BPPCs for class code ["+bppcClassCode+"/"+bppcClassCodeScheme+"] -  use newest BPPC");
			Collections.sort(
				bppcDocuments,
				new Comparator<XdsDoc>()
				{
					public int compare(XdsDoc v1,XdsDoc v2)
					{
						// A missing creation time counts as 0 and therefore sorts after any dated
						// document.
						Long o1=0L;
						Long o2=0L;
						XdsValueDate vd1,vd2;
						try
						{
							vd1=XdsDoc.T_CreationTime.read(v1,false);
							vd2=XdsDoc.T_CreationTime.read(v2,false);
						}
						catch(SException e)
						{
							// Comparator cannot throw checked exceptions, so a read failure is
							// rethrown unchecked and aborts the sort.
							throw new RuntimeException(e);
						}
						if(vd1!=null && vd1.value()!=null)
						{
							o1=vd1.value().getTime();
						}
						if(vd2!=null && vd2.value()!=null)
						{
							o2=vd2.value().getTime();
						} 
						// Negating the natural order gives descending time. For times 100 and 200,
						// compareTo gives -1, negated to 1, so the 200 document sorts first.
						return o1.compareTo(o2) * -1;
					}
				}
			);
		}
		if(bppcDocuments.size()>0)
		{
			// get the creation time from the XDSDocument, use the newest one
			XdsDoc bppc=bppcDocuments.get(0);
			trans.stl().info("use BPPC :"+bppc.getId().value()+" - with creaDate :"+XdsDoc.T_CreationTime.read(bppc,false));
			// The event code is read with true and filtered to the configured policy scheme.
			// Exactly one matching classification must remain.
			List<XdsValueClassification> policyIDs=XdsDoc.T_EventCode.read(bppc,true).classificationsForScheme(new String[]{bppcPolicyScheme});
			if(policyIDs.size()==0)
			{
				throw new SException(SExceptionInfoSTS.STSNOPolicyFoundInBPPC,"for policyScheme :"+bppcPolicyScheme,handler().buildCfgHierarchyInfo());
			}
			if(policyIDs.size()>1)
			{
				throw new SException(SExceptionInfoSTS.STSMultiplePoliciesFoundInBPPC,"for policyScheme :"+bppcPolicyScheme,handler().buildCfgHierarchyInfo());
			}
			// The classification's node representation becomes the policy ID handed to
			// cachePolicy.
			policyID=policyIDs.get(0).getNodeRepresentation();
			trans.stl().info("used policy :"+policyID);
		}
		else 
		{
			// no approved BPPC found  - use default policy 
			trans.stl().debug("no BPPC found - use defaultPolicy :"+defaultPolicy());
			// No approved BPPC for the patient is not an error; the default policy ID is cached
			// instead.
			policyID=defaultPolicy();
		}
		return cachePolicy(policyID,trans);
	}
	
	private HandlerTerminationCondition cachePolicy(String policyID,SusiSoapSecurityTransactionInstance trans) throws SException
	{
		// A non-null map from the SAMLAssertionValue resolvers is cached together with the policy.
		// Otherwise the policy is cached with the transaction's patient-assertion flag.
		HashMap<String,String> map=obtainValuesToMapInPolicies(trans,sAMLAssertionValueResolverV,null);
		if(map!=null)
		{
			trans.stl().info("SAMLAssertionValueResolver map:"+map);
			trans.data().storeCachedObject(policyCacheKey(),toPolicyCacheInstance(policyID,trans.stl(),map));
		}
		else
		{
			// Both branches overwrite the same cache key, so only one policy instance per
			// transaction remains there.
			trans.data().storeCachedObject(policyCacheKey(),toPolicyCacheInstance(policyID,trans.stl(),trans.hasPatientAssertion(null)));
		}
		trans.stl().debug(handler().buildCfgHierarchyInfo()+" stored policy in transaciton cache with key:"+policyCacheKey());
		return HandlerTerminationCondition.CONTINUE;
	}
	
	/**
	 * Fails with UnexpectedError when no "bppcCode" was resolved at class load.
	 */
	public CodeItem bppcCodeNN() throws SException
	{
		if(bppcCode==null)
		{
			throw new SException(SExceptionInfoSTS.UnexpectedError,"no bppcCode configured",handler().buildCfgHierarchyInfo());
		}
		return bppcCode;
	}
}
