/*
 * Reads the issuer settings shared by token issuers: the key-info and input-assertion flags with
 * their defaults, the lifetime calculator and the issuer keystore, then loads the certificate list
 * from that keystore. Subclasses call super.afterInitCS first, as the JWT issuer does, because the
 * getters only return what this step stored. Initialisation fails unless the keystore exists and
 * gives both a certificate and a key for its alias.
 */
package com.lanbelor.susi.security.cfg;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.susi.core.SusiObject;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class TokenIssuerBaseCfg extends SusiResourceImpl
{
	private static final long serialVersionUID = 1L;

	private transient KeyStoreCfg 					issuerKeyStoreCfg 					= null;
	
	private boolean											useCertificateChain					= true;
	private boolean 											useKeyNamesInKeyInfo;
	private boolean 											useKeyValuesInKeyInfo;
	private boolean 											useDetailsInKeyInfo					= false;
	/**
	 * Starts empty and mutable. afterInitCS either replaces it with the keystore's chain or
	 * appends the single alias certificate to it.
	 */
	private List<X509Certificate> 						certificates 							= new ArrayList<X509Certificate>();

	private AssertionLifeTimeCalculator 			lifeTimeCalculator 					= null;

	private boolean 											allowInputAssertionReceivedFromSTS 	= false;
	private boolean 											allowInputAssertionUnvalidated 		= false;
	
	/**
	 * Holds -1 unless the 'proxyRestrictionCount' attribute is set.
	 */
	private int 												proxyRestrictionCount 				= -1;

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();
		
		useCertificateChain = this.getAttrValBool("useCertificateChain", true);
		useKeyNamesInKeyInfo = this.getAttrValBool("useKeyNamesInKeyInfo", false);
		useKeyValuesInKeyInfo = this.getAttrValBool("useKeyValuesInKeyInfo", false);
		useDetailsInKeyInfo = this.getAttrValBool("useDetailsInKeyInfo", false);
		
		proxyRestrictionCount = this.getAttrValInt("proxyRestrictionCount", -1);
		allowInputAssertionReceivedFromSTS = this.getAttrValBool("allowInputAssertionReceivedFromSTS", false);
		allowInputAssertionUnvalidated = this.getAttrValBool("allowInputAssertionUnvalidated", false);
		
		// No null check follows this lookup, so lifeTimeCalculator() returns whatever this lookup
		// gave.
		lifeTimeCalculator = (AssertionLifeTimeCalculator) filter().resource("AssertionLifeTimeCalculator");

		// The keystore is resolved hierarchically under 'TokenIssuerKeyStore'. If none is found,
		// initialisation stops here with the hierarchy info in the message.
		this.issuerKeyStoreCfg = (KeyStoreCfg) filter.resolveHierarchical("TokenIssuerKeyStore");
		if (this.issuerKeyStoreCfg == null)
			throw new CodeSystemException(
					"no issuerKeyStoreCfg found in TokenIssuerCfg with cfgKey 'TokenIssuerKeyStore' for :"
							+ buildCfgHierarchyInfo());
		// The keystore may not have been initialised yet, so its own afterInitCS runs here once,
		// before its certificate and key are read.
		if (!((CodeObject) this.issuerKeyStoreCfg).isAfterInitCsCalled())
			((CodeObject) this.issuerKeyStoreCfg).afterInitCS();
		
		try
		{
			// With useCertificateChain, which defaults to true, the list becomes the keystore's
			// full chain for the alias; otherwise it holds just the alias certificate.
			if (useCertificateChain)
			{
				this.certificates = this.issuerKeyStoreCfg.keystoreAliasCertificateChain();
				if (this.issuerKeyStoreCfg.keyStoreAliasCertificate() == null)
					throw new CodeSystemException(
							"keystoreAliasCertificateChain of issuerKeyStoreCfg in TokenIssuerCfg is null - for alias :"
									+ this.issuerKeyStoreCfg.keyStoreAlias() + ", TokenIssuerCfg :"
									+ buildCfgHierarchyInfo() + ", TokenIssuerKeyStore :"
									+ ((SusiObject) this.issuerKeyStoreCfg).buildCfgHierarchyInfo());
			}
			else
			{
				this.certificates.add(this.issuerKeyStoreCfg.keyStoreAliasCertificate());
				if (this.issuerKeyStoreCfg.keyStoreAliasCertificate() == null)
					throw new CodeSystemException(
							"keystoreAliasCertificate of issuerKeyStoreCfg in TokenIssuerCfg is null - for alias :"
									+ this.issuerKeyStoreCfg.keyStoreAlias() + ", TokenIssuerCfg :"
									+ buildCfgHierarchyInfo() + ", TokenIssuerKeyStore :"
									+ ((SusiObject) this.issuerKeyStoreCfg).buildCfgHierarchyInfo());
			}
			
			if (this.issuerKeyStoreCfg.keyStoreAliasCertificate() == null)
				throw new CodeSystemException(
						"keyStoreAliasCertificate of issuerKeyStoreCfg in TokenIssuerCfg is null - for alias :"
								+ this.issuerKeyStoreCfg.keyStoreAlias() + ", TokenIssuerCfg :"
								+ buildCfgHierarchyInfo() + ", TokenIssuerKeyStore :"
								+ ((SusiObject) this.issuerKeyStoreCfg).buildCfgHierarchyInfo());
			
			if (this.issuerKeyStoreCfg.keyStoreAliasKey() == null)
				throw new CodeSystemException(
						"keyStoreAliasKey of issuerKeyStoreCfg in TokenIssuerCfg is null - for alias :"
								+ this.issuerKeyStoreCfg.keyStoreAlias() + ", TokenIssuerCfg :"
								+ buildCfgHierarchyInfo() + ", TokenIssuerKeyStore :"
								+ ((SusiObject) this.issuerKeyStoreCfg).buildCfgHierarchyInfo());
		}
		catch (Exception e)
		{
			// Every exception raised in the block above, including the CodeSystemExceptions thrown
			// there, is wrapped in a new CodeSystemException.
			throw new CodeSystemException(e);
		}
	}

	public int proxyRestrictionCount()
	{
		return this.proxyRestrictionCount;
	}

	public boolean useKeyNamesInKeyInfo()
	{
		return this.useKeyNamesInKeyInfo;
	}

	public boolean useKeyValuesInKeyInfo()
	{
		return this.useKeyValuesInKeyInfo;
	}

	public boolean useDetailsInKeyInfo()
	{
		return this.useDetailsInKeyInfo;
	}

	public List<X509Certificate> certificates()
	{
		return this.certificates;
	}

	public KeyStoreCfg issuerKeyStoreConfig()
	{
		return this.issuerKeyStoreCfg;
	}

	public AssertionLifeTimeCalculator lifeTimeCalculator()
	{
		return this.lifeTimeCalculator;
	}
	
	public boolean allowInputAssertionReceivedFromSTS()
	{
		return allowInputAssertionReceivedFromSTS;
	}

	public boolean allowInputAssertionUnvalidated()
	{
		return allowInputAssertionUnvalidated;
	}
	
}
