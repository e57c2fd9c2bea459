/*
 * Collects the active Community children and adds lookup keys for each to the self index, so
 * community(id) can find a community by its ID, by a domain ID, by a repository unique ID or by
 * the value of an indexed property. It also settles a single local community, taken from a
 * localCommunity flag on a child or a localCommunity attribute on this node, and marks it through
 * CommunityCfgImpl.localCommunity(true). Lookups work only after afterInitCS has run.
 */
package com.lanbelor.susi.core.resource.community;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.config.interfaces.Communities;
import com.lanbelor.config.interfaces.Community;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.xds.XdsRepositoryResource;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommunitiesCfgImpl extends SusiResourceImpl implements Communities {

	private static final long serialVersionUID = 1L;

	/**
	 * Accepts Community objects whose "active" attribute is not false; a missing attribute counts
	 * as active.
	 */
	public static final COBIteratorFilter COB_FILTER_COMMUNITIES = new COBIteratorFilter() {
		public boolean matches(CodeObject c) {
			return c instanceof Community && c.getAttrValBool("active", true);
		}
	};

	private transient List<Community> communities;
	private Community localCommunity = null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();

		communities =
				new IteratorCOBImpl<Community>(COB_FILTER_COMMUNITIES, getChilds()) {
				}.getList();
		try {
			for (Community community : communities) {
				// The map is created anew for each community, so it only stops one community from
				// adding the same key twice; a key shared by two communities is passed to
				// selfIndex twice, and the result depends on selfIndex.
				Map<String, Community> checkDuplicateIndex = new HashMap<String, Community>();
				// A null ID, domain ID or repository ID aborts the loop; the catch below wraps the
				// exception in CodeSystemException.
				if (community.communityID() == null) {
					throw new Exception("communityID is null of community :" + community);
				}
				if (checkDuplicateIndex.get(community.communityID()) == null) {
					selfIndex(community.communityID(), (CodeObject) community);
					checkDuplicateIndex.put(community.communityID(), community);
				}
				// At most one child may carry the flag; a second flagged child stops
				// initialization.
				if (((CodeObject) community).getAttrValBool("localCommunity", false)) {
					if (localCommunity != null) {
						throw new Exception("Two communities with 'localCommunity' flag true found");
					} else {
						localCommunity = community;
					}
				}
				if (community.domains() != null) {
					for (Domain dom : community.domains().list()) {
						// Domains of type PI, HC_ID or NON_INDEX are not used as lookup keys;
						// every other domain maps its domain ID to this community.
						if (!dom.hasType(Domain.DomainType.PI)
								&& !dom.hasType(Domain.DomainType.HC_ID)
								&& !dom.hasType(Domain.DomainType.NON_INDEX)) {
							if (dom.domain() == null) {
								throw new Exception("domainID is null of domain :" + dom);
							}
							if (checkDuplicateIndex.get(dom.domain()) == null) {
								selfIndex(dom.domain(), (CodeObject) community);
								checkDuplicateIndex.put(dom.domain(), community);
							}
						}
					}
				}
				for (XdsRepositoryResource repo : community.repositories()) {
					if (repo.uniqueID() == null) {
						throw new Exception("uniqueID is null of repo :" + repo);
					}
					if (checkDuplicateIndex.get(repo.uniqueID()) == null) {
						selfIndex(repo.uniqueID(), (CodeObject) community);
						checkDuplicateIndex.put(repo.uniqueID(), community);
					}
				}

				// Only property values that are CodeObjects with "index" not false are indexed, by
				// their value; plain String values are skipped.
				Iterator<String> it = community.properties().keySet().iterator();
				while (it.hasNext()) {
					Object obj = community.property(it.next());
					if (obj instanceof CodeObject) {
						CodeObject co = (CodeObject) obj;
						if (co.getAttrValBool("index", true)) {
							if (checkDuplicateIndex.get(co.getValue()) == null) {
								selfIndex(co.getValue(), (CodeObject) community);
								checkDuplicateIndex.put(co.getValue(), community);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			throw new CodeSystemException(e);
		}
		// The attribute is resolved through community(), so it may name any indexed key, such as a
		// domain ID, and not only a community ID. If it points to a different community than the
		// flagged child, initialization fails.
		String localCommunityId = getAttrVal("localCommunity", null);
		if (localCommunityId != null) {
			Community lCom = community(localCommunityId);
			if (lCom == null) {
				throw new CodeSystemException("localCommunity with ID '" + localCommunityId + "' NOT found");
			}
			if (localCommunity != null && !localCommunity.communityID().equals(lCom.communityID())) {
				throw new CodeSystemException("localCommunity ID reference '" + lCom.communityID()
						+ "' does point to a different community than the localCommunity flag in :"
						+ localCommunity.communityID());
			} else {
				localCommunity = lCom;
			}
		}
		// The flag is also stored on the community itself, so its localCommunity() reports true.
		if (localCommunity != null) {
			((CommunityCfgImpl) localCommunity).localCommunity(true);
		}
	}

	public List<Community> list() {
		return communities;
	}

	/**
	 * Returns null for a key that is not indexed; the NN variants below throw SException instead.
	 */
	public Community community(String id) {
		return (Community) getSelfIndexed(id);
	}

	public Community localCommunity() {
		return localCommunity;
	}

	public Community communityNN(String id) throws Exception {
		Community lC = community(id);
		if (lC == null) {
			throw new SException(SExceptionInfo.UnableToLocateCommunityForID, id, buildCfgHierarchyInfo());
		}
		return lC;
	}

	public Community localCommunityNN() throws Exception {
		Community lC = localCommunity();
		if (lC == null) {
			throw new SException(SExceptionInfo.NoLocalCommunityConfigured, buildCfgHierarchyInfo());
		}
		return lC;
	}
}
