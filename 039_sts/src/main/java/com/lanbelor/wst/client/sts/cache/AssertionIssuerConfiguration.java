/*
 * Holds the settings that AssertionCache needs to issue an assertion: the token issuer config, the
 * STS endpoint and the values sent in the generic STS request. The fields can be filled through
 * setters or by parse, which takes typed child elements and attributes from a code-system
 * resource. Values not found by parse keep their defaults: useRST true and a lifetime of 0.
 */
package com.lanbelor.wst.client.sts.cache;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.access.CodeProperty;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.assertion.ClaimType;
import com.lanbelor.susi.security.cfg.TokenIssuerCfg;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.stream.Collectors;

public class AssertionIssuerConfiguration
{
	private TokenIssuerCfg issuerCfg;
	/**
	 * Defaults to true, so the STS exchange happens unless it is switched off; parse also falls
	 * back to true.
	 */
	private boolean useRST = true;
	private WSE stsWse;
	private String dialect;
	private URI tokenType;
	private String assertionType;
	/**
	 * In milliseconds; any value of 0 or below means no created/expires window is sent to the STS.
	 */
	private int assertionLifeTime;
	/**
	 * Stays null unless set here or an additionalClaims property is present during parse.
	 */
	private List<ClaimType> additionalClaimTypes = null;
	
	public TokenIssuerCfg getIssuerCfg() {
		return issuerCfg;
	}
	public void setIssuerCfg(TokenIssuerCfg issuerCfg) {
		this.issuerCfg = issuerCfg;
	}
	public WSE getStsWse() {
		return stsWse;
	}
	public void setStsWse(WSE stsWse) {
		this.stsWse = stsWse;
	}
	public String getDialect() {
		return dialect;
	}
	public void setDialect(String dialect) {
		this.dialect = dialect;
	}
	public URI getTokenType() {
		return tokenType;
	}
	public void setTokenType(URI tokenType) {
		this.tokenType = tokenType;
	}
	public String getAssertionType() {
		return assertionType;
	}
	public void setAssertionType(String assertionType) {
		this.assertionType = assertionType;
	}
	public int getAssertionLifeTime() {
		return assertionLifeTime;
	}
	public void setAssertionLifeTime(int assertionLifeTime) {
		this.assertionLifeTime = assertionLifeTime;
	}
	public List<ClaimType> getAdditionalClaimTypes() {
		return additionalClaimTypes;
	}
	public void setAdditionalClaimTypes(List<ClaimType> additionalClaimTypes) {
		this.additionalClaimTypes = additionalClaimTypes;
	}
	public boolean isUseRST() {
		return useRST;
	}
	public void setUseRST(boolean useRST) {
		this.useRST = useRST;
	}

	/**
	 * A null resource leaves every field untouched. Children are matched by type, and findAny may
	 * return any one of them if several match. A missing issuer or WSE child throws
	 * CodeSystemException.
	 */
	public void parse(CodeObject resource) throws CodeSystemException {
		if (resource != null) {
			issuerCfg = resource.getChilds().stream().filter(TokenIssuerCfg.class::isInstance).map(TokenIssuerCfg.class::cast).findAny().orElseThrow(() -> new CodeSystemException("The Token Issuer can not be null!"));
			stsWse = resource.getChilds().stream().filter(WSE.class::isInstance).map(WSE.class::cast).findAny().orElseThrow(() -> new CodeSystemException("The STS endpoint can not be null!"));
			dialect = resource.getAttrVal("dialect");
			try
			{
				// A syntax error in the tokenType attribute is rethrown as CodeSystemException.
				tokenType = new URI(resource.getAttrVal("tokenType"));
			}
			catch (URISyntaxException e)
			{
				throw new CodeSystemException("URI can not be parsed", e);
			}
			// When the attribute is absent the previous value is kept. Math.toIntExact throws
			// ArithmeticException above Integer.MAX_VALUE ms, about 24.8 days, and that error is
			// wrapped like a parse failure.
			String lifeTime = resource.getAttrVal("assertionLifeTime", null);
			if (lifeTime != null) {
				try
				{
					assertionLifeTime = Math.toIntExact(SUtil.toMillis(lifeTime));
				}
				catch (Exception e)
				{
					throw new CodeSystemException(e);
				}
			}
			useRST = resource.getAttrValBool("useRST", true);
			assertionType = resource.getAttrVal("assertionType");
			CodeProperty additionalClaimsResource = resource.getCP("additionalClaims");
			if (additionalClaimsResource != null) {
				// Only ClaimType children are kept and others are skipped; a property without any
				// gives an empty list rather than null.
				additionalClaimTypes = additionalClaimsResource.getChilds().stream().filter(ClaimType.class::isInstance).map(ClaimType.class::cast).collect(Collectors.toList());
			}
		}
	}

}
