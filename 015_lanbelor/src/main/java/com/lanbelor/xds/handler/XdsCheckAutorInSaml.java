/*
 * Checks that the organization ID in a SAML assertion's XSPA organization attribute appears among
 * the AuthorInstitution values of an XDS submit request. It checks the first submission set and
 * every document, and throws an exception at the first mismatch. Settings read in classLoaded
 * choose which assertion is used, which parts are checked, whether a request without documents
 * passes, and an optional regex removed from both IDs before comparing. The static checkAuthor
 * overloads do the matching: one compares a single org ID with a list of authors, and the other
 * runs that comparison, without throwing, for each author institution of another document.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoEnforce;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.hl7.XONObj;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.saml.SAMLAssertionReader;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.obj.XdsSubSets;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

public class XdsCheckAutorInSaml extends XdsSubmitRqHandler
{
	private boolean validateSubSet;
	private boolean validateDoc;
	private boolean ignoreMissingDoc;
	private boolean allowNullDisplay;
	private String assertionType;
	private String idPrefixRplc;
	
	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();
		validateSubSet=handler().getAttrValBool("validateSubSet", true);
		validateDoc=handler().getAttrValBool("validateDoc", true);
		ignoreMissingDoc=handler().getAttrValBool("ignoreMissingDoc", true);
		allowNullDisplay=handler().getAttrValBool("allowNullDisplay", false);
		assertionType=handler().getAttrVal("assertionType");
		idPrefixRplc=handler().getAttrVal("idPrefixRplc");
		// Both flags default to true, so turning off validateSubSet also needs ignoreMissingDoc
		// set to false; otherwise a request without documents could pass with no author compared
		// at all.
		if (ignoreMissingDoc && !validateSubSet)
			throw new CodeSystemException("ignoreMissingDoc can only be true if validateSubSet is also true");
	}
	
	@Override
	protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException
	{
		trans.stl().debug("CheckXdsPIDinAssertion start to check if the PID "
			+ "in the XDS submission equals to the PID in the Assertion"
			+ "validateSubSet:"+validateSubSet
			+", validateDoc:"+validateDoc
			+", ignoreMissingDoc:"+ignoreMissingDoc
			+", assertionType:"+assertionType
			+", allowNullDisplay:"+allowNullDisplay
			);
	
		/////// get assertion //////////////////////////////////////////////////////
		WrappedSAMLAssertion saml;
		
		// A comma-separated list such as "a,b" is split into {"a","b"} for assertionNN; without
		// assertionType the container's singleAssertion() is used.
		if (assertionType!=null)
			saml = trans.assertionContainerNN().assertionNN(assertionType.split(","));
		else
			saml = trans.assertionContainerNN().singleAssertion();
		
		String xspaOrgID = SAMLAssertionReader.XSPA_ORG_ID.read(saml,true);
		trans.stl().debug("XSPA_ORG_ID :"+xspaOrgID);
	
		//=||=================================================================================
		//=|| check subSet
		//=||=================================================================================
		XdsSubmitRqParser parser = trans.submitRequestParser();
		
		if (validateSubSet)
		{
			XdsSubSets subSets = parser.getSubSets();
			if (subSets.size()==0)
				throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"no SubSet found", handler().buildCfgHierarchyInfo());

			// Only the first submission set is compared, and because throwError is true a mismatch
			// throws instead of returning.
			XdsValueStringList authors=XdsSubSet.T_AuthorInstitution.read(subSets.get(0),true);
			checkAuthor(xspaOrgID,authors, trans.stl(),"SUBSET","XSPA_ORG_ID",allowNullDisplay,idPrefixRplc,true,SExceptionInfoXDS.DocumentSubmitDenied);
		}
		if (validateDoc)
		{
			//=||=================================================================================
			//=|| get documents
			//=||=================================================================================
			XdsDocs docs = parser.getDocs();
			if (docs.size()==0)
			{
				// Reached only after the submission set check has passed, since classLoaded
				// rejects ignoreMissingDoc without validateSubSet.
				if (ignoreMissingDoc)
				{
					trans.stl().debug("validateDoc is true but no doc received - ignoreMissingDoc is also true - subSet validated - succeed");
					return HandlerTerminationCondition.CONTINUE;
				}
				else
					throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"no docs found", handler().buildCfgHierarchyInfo());
			}
			// Each document is checked on its own, and the first document whose authors lack the
			// assertion org ID ends the loop with an exception.
			for (XdsDoc doc : docs)
			{	
				XdsValueStringList authors=XdsDoc.T_AuthorInstitution.read(doc,true);
				checkAuthor(xspaOrgID,authors, trans.stl(), "DOC", "XSPA_ORG_ID ",allowNullDisplay,idPrefixRplc,true,SExceptionInfoXDS.DocumentSubmitDenied);
			}	

		}

		
			
		return HandlerTerminationCondition.CONTINUE;
	}
	
	/*
	 *  get orgID of other doc and test
	 */
	public static AuthorMatch checkAuthor (STL stl, String whatToCheck, String valueFrom,boolean allowNullDisplay, String idPrefixRplc,boolean throwError,XdsValueStringList authorsDoc,XdsDoc otherDoc,SExceptionInfo e )
			throws SException
	{
		// Looks for any author institution of otherDoc whose org ID matches one of authorsDoc,
		// skipping institutions without an org ID with a warning. The inner call never throws, so
		// the result is the first match or, if none matched, a non-matching AuthorMatch.
		XdsValueStringList authorsBppc=XdsSubSet.T_AuthorInstitution.read(otherDoc,true);
			
		AuthorMatch found=new AuthorMatch(false,null);
	
		for (String institution:authorsBppc.value())
		{
			XONObj xon = new XONObj(institution);
			String orgIDOrg = xon.getOrgID(allowNullDisplay);
			if (orgIDOrg==null)
			{
				stl.warn("having doc with no authorInstID - allowNullDisplay :"+allowNullDisplay+" - ignore author.. ");
				continue;
			}		
			found = checkAuthor(orgIDOrg,authorsDoc, stl, whatToCheck, valueFrom,allowNullDisplay,idPrefixRplc,false,e);
			
			if (found.isTrue())
			{
				stl.debug("author in doc :"+orgIDOrg+" does match authors of doc :"+otherDoc.getId());
				break;
			}
			if (stl.shouldLog().trace())
				stl.trace("author in doc :"+orgIDOrg+" does not match authors of doc :"+otherDoc.getId());
		}
		return found;	
	}
	
	/*
	 *  test orgIdToCheck against the orgIDs of the given authors
	 */
	public static AuthorMatch checkAuthor (String orgIdToCheck, XdsValueStringList authors, STL stl, String whatToCheck, String valueFrom,boolean allowNullDisplay, String idPrefixRplc,boolean throwError,SExceptionInfo e)
			throws SException
	{
		// The checked ID and each author's org ID both have idPrefixRplc removed as a regular
		// expression before comparing. For example, with "urn:oid:" both "urn:oid:1.2.3" and
		// "1.2.3" become "1.2.3" and match. The first matching raw author string is kept in the
		// AuthorMatch, and authors without an org ID are skipped.
		AuthorMatch found = new AuthorMatch(false,null);
		String orgIDReceived = idPrefixRplc==null?orgIdToCheck:orgIdToCheck.replaceAll(idPrefixRplc,"");;
		
		for (String author:authors.value())
		{
	
			XONObj xon = new XONObj(author);
			String orgIDOrg = xon.getOrgID(allowNullDisplay);
			if (orgIDOrg==null)
				continue;
			String orgID = idPrefixRplc==null?orgIDOrg:orgIDOrg.replaceAll(idPrefixRplc,"");;
			
			if ((orgID!=null)&& (orgID.equals(orgIDReceived)))
			{
				found = new AuthorMatch(true,author);
				break;
			}
		}
		if (found.isTrue()==false)
		{
			// With throwError the SException is wrapped in an InternalExternalException that
			// carries the caller's SExceptionInfo; otherwise the caller gets the non-matching
			// AuthorMatch.
			if (throwError)
				throw new InternalExternalException (
					new SException(SExceptionInfoEnforce.AuthorInstitutionSubSetDoesNotMatchAssertionOrgID,"received AuthorInstitution in "+whatToCheck+"--- NOT matches --- author from "+valueFrom,""+stl.getActIdent())
				,e);
		}	
		stl.debug("received AuthorInstitution in "+whatToCheck+(found.isTrue()?"<< EQUALS >> to ":"--- NOT matches ---")+" author from "+valueFrom+"  ==>"+orgIdToCheck);
		return found;	
	}	
}
