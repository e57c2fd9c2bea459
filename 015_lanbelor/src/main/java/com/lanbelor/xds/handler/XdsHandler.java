/*
 * Base SOAP execution handler for XDS transactions. When the class is loaded, it resolves the
 * community configuration and a client endpoint from the handler's configuration hierarchy, and
 * its other methods look things up in that configuration. The NN accessors return the local
 * community, a community by ID, a domain, the local registry endpoint, or a repository or XDS-I
 * source by unique ID. Instead of returning null, they throw SException with the configuration
 * hierarchy info. Until classLoaded has run, the fields are null and those accessors throw. Other
 * helpers inspect SAML assertions, read cached treatment assertions, extract the patient ID, copy
 * errors from a forwarded response, and check a document's author institution against a SAML
 * organization ID.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.cache.access.ObjectMapCacheAccess;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.Communities;
import com.lanbelor.config.interfaces.Community;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.xds.XdsISourceResource;
import com.lanbelor.config.interfaces.xds.XdsRepositoryResource;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.security.handler.SOAPExecutionHandler;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.xds.parser.XdsParser;
import com.lanbelor.xds.util.XdsPidResolver;
import com.lanbelor.xds.parser.XdsPatientIDResolver;
import com.lanbelor.xds.parser.XdsStatusParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.service.XdsService;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.List;
import java.util.Map;

public abstract class XdsHandler extends SOAPExecutionHandler<XdsTransactionInstance> {
	private Communities 	communities	= null;
	private Community 	localCommunity	= null;
	private WSE 			clientWse		= null;
	
	public XdsHandler() {
	}

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		
		// Communities is found by class filter, while the client endpoint is found by the
		// configured name "clientWse".
		communities = (Communities)handler().filter().resolveHierarchical(new COBIteratorFilterClass(Communities.class));
		clientWse = (WSE)handler().filter().resolveHierarchical("clientWse");
		
		// A Community configured directly in the hierarchy wins, and the local community of
		// Communities is used only when no direct Community is found.
		localCommunity = (Community)handler().filter().resolveHierarchical(new COBIteratorFilterClass(Community.class));
		if (localCommunity == null && communities != null) {
			localCommunity = communities.localCommunity();
		}
		
		System.out.println("localCommunity is :"+localCommunity);
	}
	
	public final Communities communities() {
		return communities;
	}
	
	/**
	 * If a Community was configured directly, it is returned even without Communities. With
	 * neither, the error is NOCommunitiesConfigurationFound. With Communities but no local
	 * community, the error is NoLocalCommunityConfigured.
	 */
	public final Community localCommunityNN() throws SException {
		if (communities() == null && localCommunity == null) {
			throw new SException(SExceptionInfoXDS.NOCommunitiesConfigurationFound, handler().buildCfgHierarchyInfo());
		} else if (localCommunity == null) {
				throw new SException(SExceptionInfoXDS.NoLocalCommunityConfigured, handler().buildCfgHierarchyInfo());
		}
		return localCommunity; 
	}	
	
	/**
	 * SExceptions from the lookup propagate unchanged. Any other exception is wrapped as
	 * UnableToLocateCommunityForID, keeping its message and cause.
	 */
	public final Community communityNN(String id) throws SException {
		if (communities() == null) {
			throw new SException(SExceptionInfoXDS.NOCommunitiesConfigurationFound, handler().buildCfgHierarchyInfo());
		}
		try {
			return communities().communityNN(id);
		} catch (Exception e) {
			if (e instanceof SException) {
				throw (SException)e;
			}
			throw new SException(SExceptionInfoXDS.UnableToLocateCommunityForID, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}
	}
		
	/**
	 * Requires a Communities configuration, although the lookup itself uses the given community.
	 * Non-SException failures are wrapped with UnableToLocateCommunityForID.
	 */
	public final Domain domain(Community com, String domain) throws SException {
		if (communities() == null) {
			throw new SException(SExceptionInfoXDS.NOCommunitiesConfigurationFound, handler().buildCfgHierarchyInfo());
		}
		try {
			return com.domains().domain(domain);
		} catch (Exception e) {
			if (e instanceof SException) {
				throw (SException)e;
			}
			throw new SException(SExceptionInfoXDS.UnableToLocateCommunityForID, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}
	}	
	

	
	/**
	 * Fails first through localCommunityNN when there is no local community, then when that
	 * community has no registry endpoint.
	 */
	public final WSE xdsRegistryWSELocalCommunityNN() throws SException {
		WSE wse = localCommunityNN().xdsRegistryWSE();
		if (wse == null) {
			throw new SException(SExceptionInfoXDS.NoXdsRegistryEndpointForLocalCommunity, handler().buildCfgHierarchyInfo());
		}
		return wse;
	}
	
	/**
	 * These overloads resolve against the local community and fail if none is configured.
	 */
	public final XdsRepositoryResource resolveXdsRepository(XdsTransactionInstance trans, String repoUid) throws SException {
		return resolveXdsRepository(trans, repoUid, localCommunityNN());
	}
	
	public final XdsISourceResource resolveXdsIRepository(XdsTransactionInstance trans, String repoUid) throws SException {
		return resolveXdsIRepository(trans, repoUid, localCommunityNN());
	}	
	
	/**
	 * An empty repository list always fails. A null uid is accepted only when exactly one
	 * repository exists, and that repository is returned. Otherwise the uid must match, or
	 * IHE_XDSUnknownRepositoryId is thrown. For example, two repositories and a null uid give
	 * MissingRepositoryUid.
	 */
	public final XdsRepositoryResource resolveXdsRepository(XdsTransactionInstance trans, String repoUid, Community community) throws SException {
		Community localCommunity = community;
		if (localCommunity.repositories().size() == 0) {			
			throw new SException(SExceptionInfoXDS.NoXdsRepositoryForLocalCommunity, handler().buildCfgHierarchyInfo());
		}
		if (repoUid == null) {
			if (localCommunity.repositories().size() > 1) {
				throw new SException(SExceptionInfoXDS.MissingRepositoryUid, "multiple repositories configured but no repository uniqueID provided", handler().buildCfgHierarchyInfo());
			}
			trans.stl().debug("NO repository uniqueID provided but only one repository configured - return configured XdsRepositoryResource");
			return localCommunity.repositories().get(0);
		}
		
		XdsRepositoryResource repo = localCommunity.repository(repoUid);
		if (repo == null) {
			throw new SException(SExceptionInfoXDS.IHE_XDSUnknownRepositoryId, "NO repository configured with repository unique ID :"+repoUid+" for community "+localCommunity, handler().buildCfgHierarchyInfo());
		}
		return repo;
	}
	
	/**
	 * Applies the same rules as the repository resolver, but over the community's XDS-I sources.
	 * It reuses the repository exception infos and names xdsisources in the messages.
	 */
	public final XdsISourceResource resolveXdsIRepository(XdsTransactionInstance trans, String repoUid, Community community) throws SException {
		Community localCommunity = community;
		if (localCommunity.xdsisources().size() == 0) {			
			throw new SException(SExceptionInfoXDS.NoXdsRepositoryForLocalCommunity, "xdsisources", handler().buildCfgHierarchyInfo());
		}
		if (repoUid == null) {
			if (localCommunity.xdsisources().size() > 1) {
				throw new SException(SExceptionInfoXDS.MissingRepositoryUid, "multiple xdsisources configured but no xdsisources uniqueID provided", handler().buildCfgHierarchyInfo());
			}
			trans.stl().debug("NO xdsisources uniqueID provided but only one xdsisources configured - return configured XdsISourceResource");
			return localCommunity.xdsisources().get(0);
		}
		
		XdsISourceResource repo = localCommunity.xdsisource(repoUid);
		if (repo == null) {
			throw new SException(SExceptionInfoXDS.IHE_XDSUnknownRepositoryId, "NO xdsisources configured with repository unique ID :"+repoUid+" for community "+localCommunity, handler().buildCfgHierarchyInfo());
		}
		return repo;		
		
	}	
	
	public final WSE clientWse() {
		return clientWse;
	}
	
	/**
	 * Returns true as soon as an assertion's PatientAssertion value is exactly "true", while null
	 * or any other text counts as false. A non-null forceAssertion is the only one checked, and
	 * the container is ignored.
	 */
	public final boolean hasPatientAssertion(XdsTransactionInstance trans, WrappedSAMLAssertion forceAssertion) throws SException {
		List<WrappedSAMLAssertion> assertions = trans.assertionContainerNN().list();
		String isPatientAssetion;
		/** check all assertions, or only the given 'forceAssertion' assertion */
		if (forceAssertion == null) {
			for (WrappedSAMLAssertion assertion: assertions) {
				isPatientAssetion = assertion.valuesResolverValue("PatientAssertion", trans.data(),false);
				if (isPatientAssetion != null && isPatientAssetion.equals("true")) {	return true;	}
			}
		} else{
			isPatientAssetion = forceAssertion.valuesResolverValue("PatientAssertion", trans.data(),false);
			if (isPatientAssetion != null && isPatientAssetion.equals("true")) {	return true;	}
		}
		return false;
	}
	
	protected final List<WrappedSAMLAssertion> communityAssertionsFromTransactionData(XdsTransactionInstance trans) throws SException {
		@SuppressWarnings("unchecked")
		List<WrappedSAMLAssertion> communityAssertions = (List<WrappedSAMLAssertion>)trans.data().getCachedObject("TreatmentAssertions");
		if (communityAssertions == null) {
			throw new SException(SExceptionInfoXDS.TreatmentAssertionListIsNullInTransactionDatas, handler().buildCfgHierarchyInfo());
		}
		return communityAssertions;
	}	
	
	protected final String patIDFromRequest(final XdsParser parser, final XdsService service, final String extraPatIDTag) throws SException {
		// The resolver is built from the service's metadata cache, using the parser's log, plus
		// the optional extra patient ID tag. The parser then uses it to extract the patient ID.
		return parser.getPatientID(new XdsPidResolver(service.metadataCacheNN(parser.stl()), false, extraPatIDTag, handler().buildCfgHierarchyInfo()));
	}
	
	/**
	 * On a failed response, each registry error is added as a partial exception when the response
	 * reports partial success, and as a full exception otherwise. On success the parsed response
	 * is only logged, and only when debug logging is on.
	 */
	public static void addReceivedErrorsToTransaction(XdsStatusParser parser, SusiSoapTransactionInstance trans) {		
		if (!parser.success()) {
			trans.stl().warn("the XDS response of the forwarded message is not success");
			trans.stl().error("<<"+parser.statusStr()+">> ["+parser.status()+"]");
			// This exception is only logged and never thrown, so processing continues and the
			// transaction collects the errors.
			new SException(SExceptionInfoXDS.ReceivedFailedResponse4ForwardXdsRequest,trans.actHandlerExecuted().buildCfgHierarchyInfo()).log(trans.stl());
			for (SException e : parser.registryErrors()) {
				if (parser.partialSuccess()) {
					trans.addPartialException(e);
				} else {
					trans.addException(e);
				}
			}
		} else {
			if (trans.stl().shouldLog().debug()) {
				trans.stl().debug(parser.toString());
			}
		}			
	}
	
	protected void checkOnDocSAMLOrg(XdsTransactionInstance trans, String orgIDSAML, XdsDoc doc, String whatMethod, String whatDoc, SExceptionInfo e, boolean allowNullDisplayInOrg, String idPrefixRplcOrg) throws SException {
		// The document's author institution is compared with the SAML organization ID, optionally
		// allowing a null display value and replacing an ID prefix.
		AuthorMatch found = XdsCheckAutorInSaml.checkAuthor(orgIDSAML, XdsDoc.T_AuthorInstitution.read(doc,true), trans.stl(), "SAML XSPA OrgID", "deleteDoc", allowNullDisplayInOrg, idPrefixRplcOrg, false, e);
		// On no match, a warning is logged and an SException is thrown with the supplied info. On
		// a match, the permit decision is logged at debug.
		if (!found.isTrue()) {
			trans.stl().warn(whatMethod+" - DENY "+whatDoc+" '"+doc.getId().value()+"' author '"+XdsDoc.T_AuthorInstitution.read(doc,true)+"' does NOT matches SAML XSPA OrgID :"+orgIDSAML);	
			throw new SException(e, whatMethod+" - DENY "+whatDoc+" '"+doc.getId().value()+"' DOC author does NOT matche SAML XSPA OrgID :"+orgIDSAML, handler().buildCfgHierarchyInfo());
		} else {
			trans.stl().debug(whatMethod+" - << PERMIT >> "+whatDoc+" '"+doc.getId().value()+"' author matches SAML XSPA OrgID :"+orgIDSAML);
		}		
	}
	
}
