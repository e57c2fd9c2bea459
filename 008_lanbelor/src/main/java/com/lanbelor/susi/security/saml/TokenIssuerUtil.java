/*
 * Builds a SAML 2.0 assertion for one configured token issuer. createBaseContext fills a
 * SessionContext with certificates, key, authentication, subject, issuer, audience, validity
 * window, delegation, proxy restriction and algorithms. addAttributes then adds the configured
 * attributes, and createAssertion hands the context to AssertionBuilder; the no-argument
 * createAssertion runs this whole path. Every configured item is resolved through the one
 * SAMLResolverRq built in the constructor, which shares the attribute container cached in the
 * transaction data. Each public step opens its own STL log part and closes it on success and on
 * failure.
 */
package com.lanbelor.susi.security.saml;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.saml.assertion.builders.AssertionBuilder;
import com.lanbelor.saml.assertion.builders.GeneralSAMLException;
import com.lanbelor.saml.assertion.builders.SessionContext;
import com.lanbelor.saml.assertion.builders.attributes.Attribute;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.cfg.AssertionLifeTimeCalculator;
import com.lanbelor.susi.security.cfg.SAMLAssertionItem;
import com.lanbelor.susi.security.cfg.SAMLAttributeResource;
import com.lanbelor.susi.security.cfg.TokenIssuerCfg;
import com.lanbelor.susi.security.cfg.TokenIssuerCfg.SAMLAssertionItems;
import com.lanbelor.susi.security.cfg.resolver.SAMLResolverRq;
import com.lanbelor.translog.log.msg.STL;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.opensaml.saml.saml2.core.Assertion;

public class TokenIssuerUtil
{

    /**
     * Built once per instance and passed to every resolveValue, resolveValueList and attribute
     * create call, so all items resolve against the same attribute values.
     */
    private SAMLResolverRq resolverRq;

    private TokenIssuerCfg cfg;

    /**
     * Has the form "<current log part ident>/<cfg key>" and goes into exception messages to name
     * the failing issuer.
     */
    private String location;

    private SusiTransactionData transactionData;

    private STL stl;

    public TokenIssuerUtil(TokenIssuerCfg cfg, SusiTransactionData transactionData, STL stl)
    {
        this.cfg = cfg;
        this.stl = stl;
        this.location = stl.getActPart().getIdent().toString() + "/" + cfg.getKey();
        this.transactionData = transactionData;

        SAMLAttributeValueResourceContainer samlAttributes = new SAMLAttributeValueResourceContainer();
        // Reuses the transaction's cached attribute container only when it has the right type;
        // otherwise the resolver gets a new empty container, which this code does not put into the
        // cache.
        Object o = transactionData.getCachedObject("SAMLAttributeResourceContainer");
        if (o != null && o instanceof SAMLAttributeValueResourceContainer)
            samlAttributes = (SAMLAttributeValueResourceContainer)o;

        // Passes the issuer's two input-assertion flags and the chosen attribute container to the
        // resolver; the third argument is left null.
        this.resolverRq = new SAMLResolverRq(cfg.allowInputAssertionReceivedFromSTS(), cfg.allowInputAssertionUnvalidated(), null, samlAttributes);

    }

    public Assertion createAssertion() throws SException
    {
        return createAssertion(createContext());
    }

    public Assertion createAssertion(SessionContext ctx) throws SException
    {
        // The log part covers only the builder construction and is closed in both branches, so
        // getAssertion and the debug line run outside it.
        stl.startPart(getClass(), "createAssertionFromContext");

        AssertionBuilder assertionBuilder;
        
        try
        {
            assertionBuilder = new AssertionBuilder(ctx);
            stl.stopActPart();
        }

        catch (Exception e)
        {
            stl.stopActPart();
            // The failure keeps the cause, its message and the issuer location.
            throw new SException(SExceptionInfoSTS.UnableToCreateAssertionFromContext, e.getMessage(), location, e);
        }

        Assertion ass = assertionBuilder.getAssertion();
        
        // Adds the new assertion's ID to the log's index IDs.
        stl.addIndexIDs(ass.getID());

        if (stl.shouldLog().debug())
            stl.debug("SAML2 Assertion with ID '" + ass.getID() + "' successfully created");

        return ass;
    }
    
    /**
     * Same construction and part name as createAssertion(ctx), but returns the builder itself
     * without calling getAssertion, adding an index ID or debug logging; its exception omits the
     * cause's message text.
     */
    public AssertionBuilder createAssertionBuilder(SessionContext ctx) throws SException
    {
        stl.startPart(getClass(), "createAssertionFromContext");
        try
        {
            AssertionBuilder assertionBuilder = new AssertionBuilder(ctx);
            stl.stopActPart();
            
            return assertionBuilder;
        }

        catch (Exception e)
        {
            stl.stopActPart();
            throw new SException(SExceptionInfoSTS.UnableToCreateAssertionFromContext, location, e);
        }

    }

    /**
     * Attributes are added only after the base context is complete; an SException from either step
     * propagates and no context is returned.
     */
    public SessionContext createContext() throws SException
    {
        SessionContext ctx = createBaseContext();
        return addAttributes(ctx);
    }

    public SessionContext addAttributes(SessionContext ctx) throws SException
    {
        stl.startPart(getClass(), "addAttributes");

        try
        {
            // A fresh list is built on every call and handed to setAttributeList once all
            // resources have run.
            LinkedList<Attribute> attributeList = new LinkedList<Attribute>();
            boolean trace = stl.shouldLog().trace();

            // This counts all configured resources, so it can exceed the number actually added
            // when some resources yield null.
            if (trace)
                stl.trace("having '" + cfg.attributeResourceMap().size() + "' attributes to add to SessionContext");

            SAMLAttributeResource ar;

            // Keys are visited in the order the cfg iterator yields them, and that order becomes
            // the attribute order in the list.
            for (Iterator<String> it = cfg.iteratorSAMLAttributeKeys(); it.hasNext();)
            {
                ar = cfg.attributeResource(it.next());

                Attribute atr = ar.create(transactionData, resolverRq, stl);

                // A resource that yields null adds nothing; with three keys where one returns
                // null, the list ends with two attributes.
                if (atr == null)
                    continue;

                attributeList.add(atr);
            }

            ctx.setAttributeList(attributeList);
        }

        finally
        {
            // Closes the part even when a resource throws; in that case setAttributeList was never
            // called.
            stl.stopActPart();
        }

        return ctx;
    }

    public SessionContext createBaseContext() throws SException
    {
        stl.startPart(getClass(), "createBaseContext");

        SessionContext ctx = null;

        try
        {
            stl.debug("createBaseContext using configuration :" + cfg.buildCfgHierarchyInfo());

            ctx = new SessionContext();

            // Each setter reads its own cfg items and writes its own context fields; the first one
            // to throw skips the rest, and the partly filled context is lost because the exception
            // leaves this method.
            setCertificatesToCtx(ctx);
            setAuthToCtx(ctx);
            setSubjectToCtx(ctx);
            setIssuerToCtx(ctx);
            setAudienceRestrictionToCtx(ctx);
            setTimeValidityToCtx(ctx);
            setDelegationToCtx(ctx);
            setProxyRestrictionCtx(ctx);

            // Signature and digest algorithms are optional; when their item is missing, this code
            // leaves the field untouched.
            SAMLAssertionItem item = cfg.item(SAMLAssertionItems.SignatureMethod);

            if (item != null)
                ctx.setSignatureAlgorithm(item.resolveValue(transactionData, resolverRq, stl));

            item = cfg.item(SAMLAssertionItems.DigestAlgorithm);

            if (item != null)
                ctx.setDigestReferenceAlgorithm(item.resolveValue(transactionData, resolverRq, stl));

            if (stl.shouldLog().trace())
                stl.trace("signatureAlgorithm :" + ctx.getSignatureAlgorithm());
        }

        finally
        {
            stl.stopActPart();
        }

        return ctx;
    }

    private void setTimeValidityToCtx(SessionContext ctx) throws SException
    {
        // WstCreated and WstExpires come from the cached attribute container; without a container
        // both stay null and the calculator receives two nulls.
        SAMLAttributeValueResourceContainer container = (SAMLAttributeValueResourceContainer)transactionData.getCachedObject("SAMLAttributeResourceContainer");

        DateTime created = null;
        DateTime expires = null;

        if (container != null)
        {
            created = (DateTime)container.get("WstCreated");
            expires = (DateTime)container.get("WstExpires");
        }

        // The calculator fixes the final window from these possibly null inputs: its created value
        // becomes NotBefore and its expires value becomes NotOnOrAfter.
        AssertionLifeTimeCalculator.CalucaltedAssertionLiftime lifeTime = cfg.lifeTimeCalculator().calculateLifeTime(created, expires, stl);

        ctx.setNotBefore(lifeTime.created());
        ctx.setNotOnOrAfter(lifeTime.expires());

        if (stl.shouldLog().trace())
        {
            stl.trace("notBefore :" + ctx.getNotBefore());
            stl.trace("notOnOrAfter :" + ctx.getNotOnOrAfter());
        }
    }

    private void setAudienceRestrictionToCtx(SessionContext ctx) throws SException
    {
        SAMLAssertionItem item = cfg.item(SAMLAssertionItems.AudienceRestriction);

        if (item != null)
        {
            // Each resolved value is appended to the context's list in resolved order; duplicates
            // are kept and entries already in the list stay.
            List<String> arItems = item.resolveValueList(transactionData, resolverRq, stl);

            if (stl.shouldLog().trace())
                stl.trace("having :" + arItems.size() + ", audience restrictions");

            for (String cp : arItems)
            {
                if (stl.shouldLog().trace())
                    stl.trace("adding AudienceRestriction '" + cp + "'");

                ctx.getAudienceRestrictionList().add(cp);
            }
        }

    }

    private void setAuthToCtx(SessionContext ctx) throws SException
    {
        try
        {
            // AuthInstant is always the current time converted to UTC, whatever the configuration
            // says.
            ctx.setAuthInstant(new DateTime().toDateTime(DateTimeZone.UTC));

            if (stl.shouldLog().trace())
                stl.trace("AuthInstant :" + ctx.getAuthnInstant());
        }

        catch (GeneralSAMLException e)
        {
            throw new SException(SExceptionInfoSTS.UnableToSetAuthInstant, location, e);
        }

        // The optional AuthnMehtod item must resolve to a string that java.net.URI accepts; a
        // value containing a space, such as "a b", throws URISyntaxException and is reported as
        // WrongUriSyntaxForRSTR with the item's config path.
        SAMLAssertionItem item = cfg.item(SAMLAssertionItems.AuthnMehtod);

        if (item != null)
        {
            try
            {
                ctx.setAuthnMethod(new URI(item.resolveValue(transactionData, resolverRq, stl)));
            }

            catch (URISyntaxException e)
            {
                throw new SException(SExceptionInfoWST.WrongUriSyntaxForRSTR, item.buildCfgHierarchyInfo(), e);
            }
        }

        // The optional context class reference follows the same URI rule and the same failure
        // report.
        item = cfg.item(SAMLAssertionItems.AuthnContextClassRef);

        if (item != null)
        {
            try
            {
                ctx.setAuthenticationContextClassRef(new URI(item.resolveValue(transactionData, resolverRq, stl)));
            }

            catch (URISyntaxException e)
            {
                throw new SException(SExceptionInfoWST.WrongUriSyntaxForRSTR, item.buildCfgHierarchyInfo(), e);
            }
        }

        if (stl.shouldLog().trace())
        {
            stl.trace("authnInstance :" + ctx.getAuthnInstant());
            stl.trace("authnMethod :" + ctx.getAuthMethod());
            stl.trace("authenticationContextClassRef :" + ctx.getAuthenticationContextClassRef());
        }
    }

    private void setCertificatesToCtx(SessionContext ctx) throws SException
    {
        try
        {
            // More than one certificate only triggers a warning; all of them are still placed on
            // the context.
            if (cfg.certificates().size() > 1)
                stl.warn("having more than one certificate for the TokenIssuer '" + cfg.buildCfgHierarchyInfo()
                        + "' - this will most likely create problems while validating the assertion");

            ctx.setCertificates(cfg.certificates());
            // The signing private key is taken from the issuer's key store configuration through
            // its alias key.
            ctx.setPrivateKey(cfg.issuerKeyStoreConfig().keyStoreAliasKey());

            if (stl.shouldLog().trace())
            {
                stl.trace("countCertificates :" + cfg.certificates().size());
                stl.trace("useDetailsInKeyInfo :" + cfg.useDetailsInKeyInfo());
                stl.trace("useKeyNamesInKeyInfo :" + cfg.useKeyNamesInKeyInfo());
                stl.trace("useKeyValuesInKeyInfo :" + cfg.useKeyValuesInKeyInfo());
            }

            ctx.setUseDetailsInKeyInfo(cfg.useDetailsInKeyInfo());
            ctx.setUseKeyNamesInKeyInfo(cfg.useKeyNamesInKeyInfo());
            ctx.setUseKeyValuesInKeyInfo(cfg.useKeyValuesInKeyInfo());
        }

        catch (Exception e1)
        {
            // Any exception in this block, from the certificates, the key store or the key-info
            // flags, is reported as UnableToLoadSSLConfigForTokenIssuer with the location.
            throw new SException(SExceptionInfoSTS.UnableToLoadSSLConfigForTokenIssuer, location);
        }
    }

    private void setSubjectToCtx(SessionContext ctx) throws SException
    {
        // The three subject items are each optional; only the format is parsed as a URI, with the
        // same WrongUriSyntaxForRSTR failure, while the confirmation method and name ID value are
        // set as plain strings.
        SAMLAssertionItem item = cfg.item(SAMLAssertionItems.SubjectNameIDFormat);

        if (item != null)
        {
            try
            {
                ctx.setSubjectFormat(new URI(item.resolveValue(transactionData, resolverRq, stl)));
            }

            catch (URISyntaxException e)
            {
                throw new SException(SExceptionInfoWST.WrongUriSyntaxForRSTR, item.buildCfgHierarchyInfo(), e);
            }
        }

        item = cfg.item(SAMLAssertionItems.SubjectConfMethod);

        if (item != null)
            ctx.setSubjectConfirmationMethod(item.resolveValue(transactionData, resolverRq, stl));

        item = cfg.item(SAMLAssertionItems.SubjectNameIDValue);

        if (item != null)
            ctx.setSubject(item.resolveValue(transactionData, resolverRq, stl));

        if (stl.shouldLog().trace())
        {
            stl.trace("subjectFormat :" + ctx.getSubjectFormat());
            stl.trace("subjectConfirmationMethod :" + ctx.getSubjectConfirmationMethod());
        }

    }

    private void setProxyRestrictionCtx(SessionContext ctx)
    {
        // A count of zero or more turns proxy restriction on with that count, so 0 gives a
        // restriction with count 0; a negative count such as -1 adds none.
        if (cfg.proxyRestrictionCount() >= 0)
        {
            ctx.setProxyRestriction(true);
            ctx.setProxyRestrictionCount(cfg.proxyRestrictionCount());

            if (stl.shouldLog().trace())
                stl.trace("add proxyRestriction Count :" + cfg.proxyRestrictionCount());
        }

        else
        {
            if (stl.shouldLog().trace())
                stl.trace("NO proxyRestriction added - proxyRestrictionCount from cfg is :" + cfg.proxyRestrictionCount());
        }
    }

    private void setDelegationToCtx(SessionContext ctx) throws SException
    {
        SAMLAssertionItem itemNID = cfg.item(SAMLAssertionItems.DelegationNameID);

        // Without a DelegationNameID item no delegation field is set at all, even if other
        // delegation items are configured.
        if (itemNID == null)
        {
            if (stl.shouldLog().trace())
                stl.trace("NO DelegationNameID configured for this issuer - do not add delegation to the session context");

            return;
        }

        ctx.setDelegationNameID(itemNID.resolveValue(transactionData, resolverRq, stl));

        SAMLAssertionItem item = cfg.item(SAMLAssertionItems.DelegationNameIDFormat);

        if (item != null)
            ctx.setDelegationNameIDFormat(item.resolveValue(transactionData, resolverRq, stl));

        item = cfg.item(SAMLAssertionItems.DelegationConfMethod);

        // Once a name ID is configured, a confirmation method is required; its absence fails the
        // whole context build after the name ID and format were already set on ctx.
        if (item == null)
            throw new SException(SExceptionInfoSTS.DelegationNameIDConfiguredForTokenIssuerButNoDelegationConfMethodConfigured, cfg.buildCfgHierarchyInfo());

        ctx.setDelegationConfirmationMethod(item.resolveValue(transactionData, resolverRq, stl));

        // The delegation instant is the current time in the JVM default zone, while AuthInstant is
        // converted to UTC.
        ctx.setDelegationInstant(new DateTime());

        if (stl.shouldLog().trace())
        {
            stl.trace("delegationNameID :" + ctx.getDelegationNameID());
            stl.trace("delegationNameIDFormat :" + ctx.getDelegationNameIDFormat());
            stl.trace("delegationConfMethod :" + ctx.getDelegationConfirmationMethod());
            stl.trace("delegationInstant :" + ctx.getDelegationInstant());
        }
    }

    private void setIssuerToCtx(SessionContext ctx) throws SException
    {
        // All five issuer items are optional and are set as resolved strings, without URI parsing.
        SAMLAssertionItem item = cfg.item(SAMLAssertionItems.IssuerValue);

        if (item != null)
            ctx.setIssuerValue(item.resolveValue(transactionData, resolverRq, stl));

        item = cfg.item(SAMLAssertionItems.IssuerFormat);

        if (item != null)
            ctx.setIssuerFormat(item.resolveValue(transactionData, resolverRq, stl));

        item = cfg.item(SAMLAssertionItems.IssuerNameQualifier);

        if (item != null)
            ctx.setIssuerNameQualifier(item.resolveValue(transactionData, resolverRq, stl));

        item = cfg.item(SAMLAssertionItems.IssuerSPNameQualifier);

        if (item != null)
            ctx.setIssuerSPNameQualifier(item.resolveValue(transactionData, resolverRq, stl));

        item = cfg.item(SAMLAssertionItems.IssuerSPProvidedId);

        if (item != null)
            ctx.setIssuerSPProvidedId(item.resolveValue(transactionData, resolverRq, stl));

        if (stl.shouldLog().trace())
        {
            stl.trace("issuerValue :" + ctx.getIssuerValue());
            stl.trace("issuerFormat :" + ctx.getIssuerFormat());
            stl.trace("issuerNameQualifier :" + ctx.getIssuerNameQualifier());
            stl.trace("issuerSPNameQualifier :" + ctx.getIssuerSPNameQualifier());
            stl.trace("IssuerSPProvidedId :" + ctx.getIssuerSPProvidedId());
        }

    }

    /**
     * Returns the resolver's instance data map cast to SAMLAttributeValueResourceContainer; a map
     * of any other type raises ClassCastException here.
     */
    public SAMLAttributeValueResourceContainer valuesContainer()
    {
        return (SAMLAttributeValueResourceContainer)resolverRq.instanceDataMap();
    }

    public TokenIssuerCfg issuerCfg()
    {
        return cfg;
    }
    
    public STL stl()
    {
        return stl;
    }
    
}
