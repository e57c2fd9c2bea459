// Stand-in for the STS (a remote ELGA style security token service); not product code, see README "Stand-ins".
package standin.wst;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.Communities;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.AssertionValidator;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.cfg.TokenIssuerCfg;
import com.lanbelor.susi.security.handler.WSTBaseExecutionHandler;
import com.lanbelor.susi.security.saml.SAMLAttributeValueResourceContainer;
import com.lanbelor.susi.security.saml.TokenIssuerUtil;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.susi.security.wst.WSTBaseRSTReader;
import com.lanbelor.wstrust.WSTClaimTSConstants;
import com.lanbelor.wstrust.WSTrustContext;

import java.net.URI;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.opensaml.core.xml.XMLObject;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.soap.wssecurity.KeyIdentifier;
import org.opensaml.soap.wssecurity.SecurityTokenReference;
import org.opensaml.soap.wstrust.CancelTarget;
import org.opensaml.soap.wstrust.Code;
import org.opensaml.soap.wstrust.RenewTarget;
import org.opensaml.soap.wstrust.RequestSecurityToken;
import org.opensaml.soap.wstrust.ValidateTarget;

/**
 * STAND-IN for the STS, the last handler of a transaction of a WSTService: answers the WS-Trust 1.3 request with the
 * RSTRC that WSTrustRSTRC_ResponseBuilder writes (WSTBaseExecutionHandler.setRSTRCSoapResponse).
 * <ul>
 * <li>Issue: an assertion of the TokenIssuer child (TokenIssuerUtil, signed with its key store) for the lifetime of the
 * RST; with the attribute communitiesClaim, one for each community ID (comma separated) of that claim, the ID in the
 * SAMLAttributeResourceContainer under "community", and in the RSTR the URL of the community's WSE xcaRsp
 * (Communities).</li>
 * <li>Renew: the same for a target that Validate finds valid.</li>
 * <li>Cancel: the target is cancelled (until the stand-in ends).</li>
 * <li>Validate: status valid, or invalid with the reason: cancelled, or the failure of AssertionValidator against the
 * TokenValidatorTrustStore.</li>
 * </ul>
 * A target is an assertion, or a reference to one in the wsse:Security header (extracted before).
 */
public class StsStandInHandler extends WSTBaseExecutionHandler<SusiSoapSecurityTransactionInstance> {

	private static final Set<String> CANCELLED = ConcurrentHashMap.newKeySet();

	private TokenIssuerCfg issuerCfg;
	private String communitiesClaim;
	private Communities communities;
	private TrustStoreCfg trustStore;

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		issuerCfg = (TokenIssuerCfg) handler().filter().findObject(new COBIteratorFilterClass(TokenIssuerCfg.class), false, true);
		communitiesClaim = handler().getAttrVal("communitiesClaim", null);
		communities = handler().resolveHierarchical("Communities");
		trustStore = (TrustStoreCfg) handler().filter().resolveHierarchical("TokenValidatorTrustStore");
	}

	@Override
	public HandlerTerminationCondition execute(SusiSoapSecurityTransactionInstance trans) throws SException {
		WSTBaseRSTReader rst = new WSTBaseRSTReader(trans.data(), trans.stl(), trans.location());
		String dialect = trans.transaction().getAttrVal("wsTrustDialect");
		WSTrustContext ctx = new WSTrustContext();
		ctx.setTokenType(rst.getTokenType());
		ctx.setRequestType(rst.getRequestType());
		ctx.setDialect(dialect);
		if (WSTClaimTSConstants.URI_RequestTypeIssue.equals(rst.getRequestType())) {
			issue(trans, rst, ctx, dialect);
		} else {
			WrappedSAMLAssertion target = trans.assertionContainerNN().getReferencedAssertion(target(rst.getRst()), trans.stl());
			String invalid = invalidReason(target);
			trans.stl().info(rst.getRequestType() + " of assertion '" + target.assertionID() + "' " + (invalid == null ? "(valid)" : "(" + invalid + ")"));
			if (WSTClaimTSConstants.URI_RequestTypeCancel.equals(rst.getRequestType())) {
				CANCELLED.add(target.assertionID());
			} else if (WSTClaimTSConstants.URI_RequestTypeValidate.equals(rst.getRequestType())) {
				ctx.setStatus(invalid == null ? Code.VALID : Code.INVALID, invalid);
			} else if (invalid == null) {
				issue(trans, rst, ctx, dialect);
			} else {
				throw new InternalExternalException(new SException(SExceptionInfoWST.NoValidAssertionToRead, invalid, trans.location()),
						SExceptionInfoWST.WST_RequestFailed);
			}
		}
		setRSTRCSoapResponse(ctx, trans);
		return HandlerTerminationCondition.CONTINUE;
	}

	private void issue(SusiSoapSecurityTransactionInstance trans, WSTBaseRSTReader rst, WSTrustContext ctx, String dialect) throws SException {
		SAMLAttributeValueResourceContainer values = (SAMLAttributeValueResourceContainer) trans.data().getCachedObject("SAMLAttributeResourceContainer");
		if (values == null) {
			trans.data().storeCachedObject("SAMLAttributeResourceContainer", values = new SAMLAttributeValueResourceContainer());
		}
		if (rst.created() != null)
			values.put(SAMLAttributeValueResourceContainer.CREATED_WST, rst.created());
		if (rst.expires() != null)
			values.put(SAMLAttributeValueResourceContainer.EXPIRES_WST, rst.expires());
		if (communitiesClaim == null) {
			ctx.addIssuedToken(issue(trans, null), null);
			return;
		}
		String ids = rst.getWSTClaimType(URI.create(communitiesClaim), dialect, true, SExceptionInfoWST.NoValidAssertionToRead);
		for (String id : ids.split(",")) {
			WSE endpoint;
			try {
				endpoint = communities.communityNN(id.trim()).xcaRspWSE();
			} catch (Exception e) {
				throw new InternalExternalException(new SException(SExceptionInfoWST.NoValidAssertionToRead, "unknown community " + id, trans.location(), e),
						SExceptionInfoWST.WST_InvalidRequest);
			}
			values.put("community", id.trim());
			ctx.addIssuedToken(issue(trans, id.trim()), endpoint == null ? null : endpoint.url());
		}
	}

	private Assertion issue(SusiSoapSecurityTransactionInstance trans, String community) throws SException {
		Assertion assertion = new TokenIssuerUtil(issuerCfg, trans.data(), trans.stl()).createAssertion();
		trans.stl().info("issued assertion '" + assertion.getID() + "'" + (community == null ? "" : " for community " + community));
		return assertion;
	}

	/** null for a valid assertion, else why it is not */
	private String invalidReason(WrappedSAMLAssertion target) throws SException {
		if (CANCELLED.contains(target.assertionID()))
			return "cancelled";
		try {
			new AssertionValidator(target.assertion()).validate(trustStore.trustedCertificates(), 0, List.of());
			return null;
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	/**
	 * The content of the cancel, validate or renew target of the request: an Assertion, or the KeyIdentifier of its
	 * SecurityTokenReference (a String); null if it has none.
	 */
	static Object target(RequestSecurityToken rst) {
		for (XMLObject o : rst.getUnknownXMLObjects()) {
			XMLObject t = o instanceof CancelTarget c ? c.getUnknownXMLObject()
					: o instanceof ValidateTarget v ? v.getUnknownXMLObject() : o instanceof RenewTarget r ? r.getUnknownXMLObject() : null;
			if (t instanceof Assertion)
				return t;
			if (t instanceof SecurityTokenReference str) {
				for (XMLObject k : str.getUnknownXMLObjects()) {
					if (k instanceof KeyIdentifier)
						return ((KeyIdentifier) k).getValue();
				}
			}
		}
		return null;
	}
}
