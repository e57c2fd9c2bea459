/*
 * Checks the home community ID carried in a SAML attribute of a SOAP security transaction against
 * configuration, either against a set of known communities or against the one local community.
 * classLoaded resolves the attribute resource, the Communities set, the local Community and the
 * checkKnown mode from the handler hierarchy, and rejects a configuration that lacks what the
 * chosen mode needs. execute then resolves the value for each request, strips the configured
 * prefixes and throws an unknown-community SException on a mismatch; otherwise it returns
 * CONTINUE.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.Communities;
import com.lanbelor.config.interfaces.Community;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.cfg.SAMLAttributeResource;
import com.lanbelor.susi.security.cfg.resolver.SAMLResolverRq;
import com.lanbelor.susi.security.cfg.values.SAMLStringAttribute;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;

public class CheckHomeCommunityID extends SOAPExecutionHandler<SusiSoapSecurityTransactionInstance> {
	
	/**
	 * Cast to SAMLStringAttribute when the class loads, and resolved against the transaction data
	 * on every execute call.
	 */
	private SAMLAttributeResource hcIDinAssertion = null;
	
	private Communities communities = null;
	private Community localCommunity = null;
	private boolean checkKnown = false;
	
	/**
	 * Used as a regular expression, not as literal text; the default "urn:|oid:|uuid:" removes
	 * every occurrence of any of the three, so "urn:oid:1.2.3" becomes "1.2.3".
	 */
	private String idPrefixRplc;

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		
		hcIDinAssertion = (SAMLStringAttribute) handler().getCINotNull("hcIDinAssertion");

		communities = (Communities) handler().filter().resolveHierarchical(new COBIteratorFilterClass(Communities.class));
		
		localCommunity = (Community) handler().filter().resolveHierarchical(new COBIteratorFilterClass(Community.class));
		// A directly configured Community wins; the local community of the Communities set is used
		// only when none is found.
		if(localCommunity == null && communities != null)
			localCommunity = communities.localCommunity();
		
		checkKnown = handler().getAttrValBool("checkKnown", false);
		// These two checks keep execute from dereferencing null: the known branch needs
		// communities and the local branch needs localCommunity.
		if(checkKnown && communities==null)
			throw new CodeSystemException("if checkKnown==true - communities must not be null");
		if(!checkKnown && localCommunity==null)
			throw new CodeSystemException("if checkKnown==false - localCommunity must not be null");
		
		idPrefixRplc = handler().getAttrVal("idPrefixRplc", "urn:|oid:|uuid:");
	}
	
	@Override
	public HandlerTerminationCondition execute(com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance trans) throws SException {
		trans.stl().debug("start to validate received HCID against configured");
		
		// The resolver's first flag comes from allowInputAssertionReceivedFromSTS, which falls
		// back to allowInputAssertionUnvalidated, which falls back to false.
		SAMLResolverRq resolverRq = new SAMLResolverRq( hcIDinAssertion.getAttrValBool("allowInputAssertionReceivedFromSTS", hcIDinAssertion.getAttrValBool("allowInputAssertionUnvalidated", false)),
		   										 	 	true,
		   										 	 	null, 
		   										 	 	null);
		String hcIDOrg = hcIDinAssertion.resolveValue(trans.data(), resolverRq, trans.stl());
		// A null or empty pattern leaves the received value unchanged.
		String hcID = (idPrefixRplc==null || idPrefixRplc.length()==0) ? hcIDOrg : hcIDOrg.replaceAll(idPrefixRplc , "");
		
		
		trans.stl().debug("HCID :"+hcID);
		
		if(checkKnown) {
			trans.stl().debug("checkKnown == TRUE - start to check if the received community is a KNOWN community");
								
			// The raw value is looked up first and the stripped one second, so a set keyed in
			// either form still matches.
			Community c = communities.community(hcIDOrg);
			if( c == null ) 
				c = communities.community(hcID);
			if( c == null )
				throw new SException(SExceptionInfoXDS.IHE_XDSUnknownCommunity, hcIDOrg+" - is not KNOWN community",handler().buildCfgHierarchyInfo());
			
			trans.stl().info("received community is a KNOWN community :"+hcIDOrg);
		}else {
			trans.stl().debug("checkKnown == FALSE - start to check if the received community is the LOCAL community");
			
			// The local ID is stripped with the same pattern so that both sides compare in the
			// same form: local "urn:oid:1.2.3" and received "oid:1.2.3" both become "1.2.3" and
			// match.
			String localHcid = (idPrefixRplc==null || idPrefixRplc.length()==0) ? localCommunity.communityID() :  localCommunity.communityID().replaceAll(idPrefixRplc , "");
			
			if( ! localHcid.equals(hcID)) {
				throw new SException(SExceptionInfoXDS.IHE_XDSUnknownCommunity, hcIDOrg+" - is not the LOCAL community ["+localCommunity.communityID()+"]",handler().buildCfgHierarchyInfo());
			}
			trans.stl().info("received community matches LOCAL community :"+localCommunity);				
		}
		
		return HandlerTerminationCondition.CONTINUE;
	}

}
