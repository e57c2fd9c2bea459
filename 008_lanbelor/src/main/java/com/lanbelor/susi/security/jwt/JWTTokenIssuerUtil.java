/*
 * Builds a signed JWT for the configured issuer from configuration and the current transaction
 * data. createContext first fills a SessionContext with the base claims (IHE flag, issue time,
 * signing credentials, issuer, audience and validity window) and then appends the configured
 * attributes. createToken passes that context to JWTBuilder and returns the decoded token. Each
 * step opens a log part on the shared STL and closes it on success and on failure, and the one
 * resolver request built in the constructor is reused for every value resolved from the
 * configuration.
 */
package com.lanbelor.susi.security.jwt;

import com.auth0.jwt.interfaces.DecodedJWT;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.jwtutils.builders.JWTAttribute;
import com.lanbelor.jwtutils.builders.JWTBuilder;
import com.lanbelor.jwtutils.builders.RSACredentials;
import com.lanbelor.jwtutils.builders.SessionContext;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.cfg.AssertionLifeTimeCalculator;
import com.lanbelor.susi.security.cfg.JWTTokenAttributeResource;
import com.lanbelor.susi.security.cfg.JWTTokenIssuerCfg;
import com.lanbelor.susi.security.cfg.JWTTokenItem;
import com.lanbelor.susi.security.cfg.JWTTokenItems;
import com.lanbelor.susi.security.cfg.resolver.JWTTokenResolverRq;
import com.lanbelor.susi.security.saml.SAMLAttributeValueResourceContainer;
import com.lanbelor.translog.log.msg.STL;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Optional;

import org.joda.time.DateTime;

public class JWTTokenIssuerUtil
{
	private JWTTokenIssuerCfg             cfg              = null;
	/**
	 * Error location given to the SExceptions raised here, formed as the current log part's ident,
	 * a slash and the configuration key.
	 */
	private String                        location         = null;
	private SusiTransactionData           transactionData  = null;
	private STL                           stl              = null;
	private JWTTokenResolverRq            resolverRq       = null;

	public JWTTokenIssuerUtil(JWTTokenIssuerCfg cfg, SusiTransactionData transactionData, STL stl)
	{
		this.cfg = cfg;
		this.stl = stl;
		this.location = stl.getActPart().getIdent().toString() + "/" + cfg.getKey();

		this.transactionData = transactionData;
		// Carries the configuration's two input-assertion flags and is shared by every issuer,
		// audience and attribute resolution.
		this.resolverRq = new JWTTokenResolverRq(cfg.allowInputAssertionReceivedFromSTS(), cfg.allowInputAssertionUnvalidated(), null, null);
	}

	public DecodedJWT createToken() throws SException
	{
		return createToken(createContext());
	}
	
	/**
	 * The log part is closed before the decoded token is read, so the ID registration and the
	 * debug message fall outside it. Any failure in the builder, not only an SException, is
	 * wrapped as UnableToCreateAssertionFromContext with its message and the location.
	 */
	public DecodedJWT createToken(SessionContext ctx) throws SException
	{
		stl.startPart(this.getClass(), "createBuilderFromContext");

		JWTBuilder tokenBuilder;

		try
		{
			tokenBuilder = new JWTBuilder(ctx);

			stl.stopActPart();
		}
		catch (Exception e)
		{
			stl.stopActPart();
			throw new SException(SExceptionInfoSTS.UnableToCreateAssertionFromContext, e.getMessage(), location, e);
		}
		
		DecodedJWT token = tokenBuilder.getDecodedJwt();
		stl.addIndexIDs(token.getId());

		if (stl.shouldLog().debug())
			stl.debug("JWT Token with ID '" + token.getId() + "' successfully created");

		return token;
	}

	/**
	 * Does the same as createToken but returns the builder itself without decoding it, and the
	 * wrapped exception carries no separate message.
	 */
	public JWTBuilder createJWTBuilder(SessionContext ctx) throws SException
	{
		stl.startPart(this.getClass(), "createAssertionFromContext");

		try
		{
			JWTBuilder jwtBuilder = new JWTBuilder(ctx);

			stl.stopActPart();
			return jwtBuilder;
		}
		catch (Exception e)
		{
			stl.stopActPart();
			throw new SException(SExceptionInfoSTS.UnableToCreateAssertionFromContext, location, e);
		}
	}
	
	public SessionContext createContext() throws SException
	{
		SessionContext ctx = createBaseContext();
		
		return addAttributes(ctx);
	}
	
	/**
	 * Resolves one attribute for each configured key, in iterator order, and appends them to the
	 * context's attribute list. A resource that yields null adds nothing.
	 */
	public SessionContext addAttributes(SessionContext ctx) throws SException
	{
		stl.startPart(this.getClass(), "addAttributes");
		
		try
		{
			// Attributes are first collected in a local list, so if any resolution throws, the
			// context's attributes are left untouched.
			LinkedList<JWTAttribute>       attributeList     = new LinkedList<JWTAttribute>();
			boolean                        trace             = stl.shouldLog().trace();
			
			if (trace) stl.trace("having '" + cfg.attributeResourceMap().size() + "' attributes to add to SessionContext");
			
			for (Iterator<String> it = cfg.iteratorJWTAttributeKeys(); it.hasNext();)
			{
				JWTTokenAttributeResource ar          = cfg.attributeResource(it.next());
				JWTAttribute<?>           atr         = ar.createAttributeValue(transactionData, resolverRq, stl);
				
				if (atr != null) attributeList.add(atr);
			}
			
			ctx.getAttributes().addAll(attributeList);
		}
		finally
		{
			stl.stopActPart();
		}
		
		return ctx;
	}
	
	public SessionContext createBaseContext() throws SException
	{
		stl.startPart(this.getClass(), "createBaseContext");
		
		try
		{
			stl.debug("createBaseContext using configuration :" + cfg.buildCfgHierarchyInfo());

			SessionContext ctx = new SessionContext();
			
			ctx.setIheIUAExtension(cfg.isIheExtensionEnabled());
			
			/*
			 * Issued at attribute (when token is issued),
			 */
			ctx.setIssuedAt(Optional.of(new Date()));

			// A failure to load credentials ends the method here, before any issuer, audience or
			// validity value is resolved.
			setCertificatesToCtx(ctx);

			setIssuerToCtx(ctx);
			
			setAudienceRestrictionToCtx(ctx);
			
			setTimeValidityToCtx(ctx);

			return ctx;
		}
		finally
		{
			stl.stopActPart();
		}
	}
	
	/**
	 * Passes the optional "WstCreated" and "WstExpires" values from the cached attribute container
	 * to the lifetime calculator; when no container is cached, both arguments are null. The
	 * calculated start and end become not-before and expiration, and the issue time is set again
	 * here, replacing the value set in createBaseContext.
	 */
	private void setTimeValidityToCtx(SessionContext ctx) throws SException
	{
		SAMLAttributeValueResourceContainer container     = (SAMLAttributeValueResourceContainer) transactionData.getCachedObject("SAMLAttributeResourceContainer");
		DateTime                            created       = null;
		DateTime                            expires       = null;
		
		if (container != null)
		{
			created = (DateTime) container.get("WstCreated");
			expires = (DateTime) container.get("WstExpires");
		}
		
		AssertionLifeTimeCalculator.CalucaltedAssertionLiftime lifeTime        = cfg.lifeTimeCalculator().calculateLifeTime(created, expires, stl);

		ctx.setNotBefore(Optional.of(lifeTime.created().toDate() ));
		ctx.setExpirationTime(Optional.of(lifeTime.expires().toDate() ));

		// Issued at attribute (when token is issued)
		ctx.setIssuedAt(Optional.of(new Date()));
		
		if (stl.shouldLog().trace())
		{
			stl.trace("notBefore :" + ctx.getNotBefore());
			stl.trace("notOnOrAfter :" + ctx.getExpirationTime());
			stl.trace("issuedAt :" + ctx.getIssuedAt());
		}
	}

	private void setAudienceRestrictionToCtx(SessionContext ctx) throws SException
	{
		
		// Without an Audience item, the context's audience is not touched. A resolved null becomes
		// an empty Optional.
		JWTTokenItem       item      = cfg.item(JWTTokenItems.Audience);
		
		if (item != null)
			ctx.setAudience(Optional.ofNullable(item.resolveValue(transactionData, resolverRq, stl)));
		

		if (stl.shouldLog().trace())
			stl.trace("AudienceValue :"+ctx.getAudience().orElse(null));
	}
	
	private void setCertificatesToCtx(SessionContext ctx) throws SException
	{
		try
		{
			// issuerCfg() returns cfg, so the certificate alias and the key alias both come from
			// the same key store configuration. Any exception while building the credentials
			// becomes UnableToLoadSSLConfigForTokenIssuer.
			ctx.setCredentials(new RSACredentials(issuerCfg().issuerKeyStoreConfig().keyStoreAliasCertificate(), cfg.issuerKeyStoreConfig().keyStoreAliasKey()));
		} 
		catch (Exception e1) 
		{
			throw new SException(SExceptionInfoSTS.UnableToLoadSSLConfigForTokenIssuer, location);
		}
	}

	private void setIssuerToCtx(SessionContext ctx) throws SException
	{
		// Follows the audience rule: the issuer is left untouched when no Issuer item is
		// configured, and it is empty when the resolved value is null.
		JWTTokenItem       item = cfg.item(JWTTokenItems.Issuer);
		
		if (item != null)
			ctx.setIssuer(Optional.ofNullable(item.resolveValue(transactionData, resolverRq, stl)));
		
		// An issuer that was not resolved is traced as null.
		if (stl.shouldLog().trace())
			stl.trace("issuerValue :"+ctx.getIssuer().orElse(null));
	}

	// **********************************************************************************************************************
	// *** Getters                                                                                                        ***
	// **********************************************************************************************************************
	public JWTTokenIssuerCfg issuerCfg()
	{
		return cfg;
	}
	
	public STL stl()
	{
		return stl;
	}
}
