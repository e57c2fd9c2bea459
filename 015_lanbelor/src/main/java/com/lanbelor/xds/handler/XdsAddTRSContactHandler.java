/*
 * Before forwarding an XDS SOAP call to the configured web service endpoint, ensures a contact
 * exists on a TRS server for the resolved patient and organization. classLoaded reads the
 * contactConfiguration resource once: validity window, active status code, TRS endpoint, value
 * resolvers and a required cache provider. execute collects SAML assertion elements for the TRS
 * endpoint, resolves the contact attributes and builds a TRSSoapClient. contactExists consults a
 * cache keyed by resource and organization, asking the TRS server only when no fresh entry is
 * held. If none is found, or the first forward throws, createContact adds a contact, caches its
 * time, and the call is forwarded.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.cache.access.ObjectCacheAccess;
import com.lanbelor.cache.entry.ObjectCacheEntry;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.wst.client.trs.TRSSoapClient;
import com.lanbelor.wstrust.claims.TRContainer;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.util.DateFormater;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.w3c.dom.Element;

/**
 * super.execute performs the actual forwarding, which this class may run once or, when the first
 * attempt fails, a second time after creating a contact.
 */
public class XdsAddTRSContactHandler extends ForwardXdsSoapToWse
{
    /**
     * Status filter passed to listContactsGDA when activeContactStatus is not configured.
     */
    private static final String           DEFAULT_ACTIVE_CONTACT_CODE = "ListActiveContact";
    
    private WSE                           trsWse                      = null;
    private ValueResolverBase<?>                trTypeResolver              = null;
    private ValueResolverBase<?>                identMethodResolver         = null;
    private ValueResolverBase<?>                organizationIdResolver      = null;
    private ValueResolverBase<?>                resourceIdResolver          = null;
    private ValueResolverBase<?>                trDateResolver              = null;
    private String                        validContactStatus          = null;
    /**
     * Width of the window in which a contact counts as valid; set in classLoaded.
     */
    private long                          validityMillis              = 0;
    /**
     * Holds, per resource and organization key, the DateTime of the last known valid contact.
     */
    private SusiBaseCacheProvider          contactCacheProvider        = null;
    
    @Override
    public void classLoaded () throws CodeSystemException
    {
        super.classLoaded();
        
        // Every setting below comes from the contactConfiguration child resource of the handler's
        // filter.
        SusiResource contactConfiguration = handler().filter().resource("contactConfiguration");
        
        // validityDays converted to milliseconds plus 2000; the default of 28 days gives
        // 2,419,200,000 + 2,000 = 2,419,202,000 ms.
        this.validityMillis = TimeUnit.DAYS.toMillis(contactConfiguration.getAttrValInt("validityDays", 28)) + 2000;
        this.validContactStatus = contactConfiguration.getAttrVal("activeContactStatus", DEFAULT_ACTIVE_CONTACT_CODE);
       
        this.trsWse = contactConfiguration.filter().wsEndoint("trsEndpoint");

        // These three resolvers are required; the date and resource resolvers below are optional,
        // and null makes execute fall back to the current time or the parsed patient id.
        this.trTypeResolver = (ValueResolverBase<?>) contactConfiguration.getCPNotNull("trTypeResolver");
        this.identMethodResolver = (ValueResolverBase<?>) contactConfiguration.getCPNotNull("identMethodResolver");
        this.organizationIdResolver = (ValueResolverBase<?>) contactConfiguration.getCPNotNull("organizationIdResolver");
        this.trDateResolver = (ValueResolverBase<?>) contactConfiguration.getCP("trDateResolver");
        this.resourceIdResolver = (ValueResolverBase<?>) contactConfiguration.getCP("resourceIdResolver");
        
        // findAny takes some child that is a SusiBaseCacheProvider; with several such children,
        // which one is picked is not specified.
        this.contactCacheProvider = (SusiBaseCacheProvider) contactConfiguration.getChilds().stream().filter(SusiBaseCacheProvider.class::isInstance).findAny().orElse(null);
        
        // Failing here at load time lets execute and the helper methods use the provider without
        // null checks.
        if (contactCacheProvider == null)
            throw new CodeSystemException("ContactCache can not be NULL!");
    }
    
    @Override
    public HandlerTerminationCondition execute (SusiSoapTransactionInstance trans) throws SException
    {
        trans.stl().info(CommandUtils.currentTime() + ": Parsing Assertion for Endpoint: "+this.trsWse.url());
        // Assertions are fetched for the TRS endpoint; none at all stops the transaction before
        // any TRS call or forward.
        List<WrappedSAMLAssertion> assertionWrappers = SusiSoapSecurityTransaction.assertions4WSE(this.trsWse, trans);
        
        if (assertionWrappers == null || assertionWrappers.size() == 0)
            throw new SException(SExceptionInfoWSSE.MinimumNumberOfRequiredAssertionsUndershot, "No Valid assertion to use", trans.transaction().buildCfgHierarchyInfo());
        
        trans.stl().info(CommandUtils.currentTime() + ": "+assertionWrappers.size()+" Assertions found");
        // Only the raw assertion elements are handed to the TRS client, so they are copied into an
        // array in list order.
        Element[] assertions = new Element[assertionWrappers.size()];
        
        for (int i = 0; i < assertionWrappers.size(); i++)
        {
            assertions[i] = assertionWrappers.get(i).assertionElement();
        }
        
        trans.stl().info(CommandUtils.currentTime() + ": Creating the TRS Request");

        trans.stl().info(CommandUtils.currentTime() + ": Resolving Attributes");
        String type = null;
        String identification = null;
        String organizationId = null;
        String ressourceId = null;
        Date date = null;

        type = this.trTypeResolver.resolveValue(trans.data(), null, trans.stl());
        identification = this.identMethodResolver.resolveValue(trans.data(), null, trans.stl());
        organizationId = this.organizationIdResolver.resolveValue(trans.data(), null, trans.stl());
        
        // The resolved date string is parsed with DateFormater; this date later becomes the
        // contact's creation time and the value cached for it.
        if (trDateResolver != null)
            date = DateFormater.parseDate(this.trDateResolver.resolveValue(trans.data(), null, trans.stl())).getTime();
        else
            date = new Date();
        
        // The transaction must be an XdsTransactionInstance; otherwise this cast throws
        // ClassCastException.
        XdsTransactionInstance xdsTrans = (XdsTransactionInstance)trans;
        
        // Without a resource resolver, the patient id comes from the submit or query request
        // parser; for any other action it stays null, and the cache key then begins with "null".
        if (resourceIdResolver != null)
        {
            ressourceId = this.resourceIdResolver.resolveValue(trans.data(), null, trans.stl());
        }
        else
        {
            if (xdsTrans.isSubmitAction())
            {
                ressourceId = ((XdsTransactionInstance) trans).submitRequestParser().getPatientID(null);
            }
            else if (xdsTrans.isQueryAction())
            {
                ressourceId = ((XdsTransactionInstance) trans).queryRequestParser().getPatientID(null);
            }
        }
        
        trans.stl().info(CommandUtils.currentTime() + ": Resolved Attributes");
        trans.stl().info(CommandUtils.currentTime() + ": type: " + type);
        trans.stl().info(CommandUtils.currentTime() + ": identification: " + identification);
        trans.stl().info(CommandUtils.currentTime() + ": organizationId: " + organizationId);
        trans.stl().info(CommandUtils.currentTime() + ": resourceId: " + ressourceId);
        trans.stl().info(CommandUtils.currentTime() + ": date: " + date);
        
        trans.stl().info(CommandUtils.currentTime() + ": Creating the TRS Client");
        TRSSoapClient client = new TRSSoapClient (this.trsWse, assertions, trans.stl());
        trans.stl().info(CommandUtils.currentTime() + ": TRS Client created successfully");

        trans.stl().info(CommandUtils.currentTime() + ": Checking Existing Contacts");
        // May call the TRS server, but only when the cache has no fresh entry for this resource
        // and organization.
        boolean contactExists = contactExists (this.contactCacheProvider, this.validityMillis, client, organizationId, ressourceId, this.validContactStatus, type, trans.stl());
        
        // Any exception from the first forward is taken as a sign of an unusable contact: it is
        // logged, and a contact is created before forwarding again.
        if (contactExists)
        {
            try
            {
                trans.stl().info(CommandUtils.currentTime() + ": A Contact Exists, forwarding Call");
                super.execute(trans);
            }
            catch (Exception e)
            {
                trans.stl().info("First Forward failed, Creating Contact");
                trans.stl().info(e);
                contactExists = false;
            }
        }
        else
        {
            trans.stl().info(CommandUtils.currentTime() + ": No Valid Contact Found, Creating One!");
        }
        
        // If createContact throws, the exception propagates and the forward below does not run.
        if (!contactExists)
        {
            trans.stl().info(CommandUtils.currentTime() + ": Creating Contact");
            createContact (this.contactCacheProvider, client, this.validityMillis, organizationId, ressourceId, type, identification, date, trans.stl());
        }

        if (!contactExists)
        {
            trans.stl().info(CommandUtils.currentTime() + ": Forwarding Transaction");
            super.execute(trans);
        }
        
        
        return HandlerTerminationCondition.CONTINUE;
    }
    
	/**
	 * Returns true when the cache ends up holding a date for the key after compute, either a fresh
	 * cached one or one just found on the TRS server.
	 */
	private boolean contactExists (SusiBaseCacheProvider contactCacheProvider, long validityMillis, TRSSoapClient client, String organizationId, String resourceId, String status, String type, STL stl) throws SException
    {
        boolean ret = false;
        
        try
        {
            stl.startPart(XdsAddTRSContactHandler.class.getName(), "contactExists");
            
            stl.info(CommandUtils.currentTime()+ ": Quering the TRS Server with the following attributes:");
            stl.info(CommandUtils.currentTime()+ ": organizationId: " + organizationId);
            stl.info(CommandUtils.currentTime()+ ": resourceId: " + resourceId);
            stl.info(CommandUtils.currentTime() + ": Checking the cache");

            String identifier = createKey(resourceId, organizationId);
            // Earliest acceptable contact time; with the default window, anything older than now
            // minus 2,419,202,000 ms is treated as expired.
            long validityPoint = new DateTime(DateTimeZone.UTC).getMillis() - validityMillis;
            // the cache holds the creation time of the last valid contact; an outdated entry is refreshed from the TRS server
            DateTime date = (DateTime) contactCacheProvider.compute(identifier, (key, value) -> {
					// A null or expired cached date is dropped, so the function returns either a
					// date found on the TRS server now or null.
					if(value == null || ((DateTime) value).isBefore(validityPoint)) {
						value = null;
						 stl.info(CommandUtils.currentTime() + ": Calling the TRS Server");
			            List<TRContainer> containers = null;
						try {
							// A TRS failure is only logged, which leaves containers null; the
							// contact then counts as missing and execute creates one.
							containers = client.listContactsGDA(resourceId, organizationId, status);
							stl.info(CommandUtils.currentTime() + ": TRS Server called successfully");
						} catch (SException e) {
							stl.info ("An error occured when Calling the TRS");
				            stl.info (e);
						}
			            
			            stl.info(CommandUtils.currentTime() + ": Parsing Response");
			            if (containers != null && containers.size() > 0)
			            {
			                stl.info(CommandUtils.currentTime() + ": " + containers.size()+" TRS Container found!");
			                // Keeps only containers whose type matches case-insensitively and
			                // whose date is not before validityPoint. For example, if one
			                // container has another type and one matching container is dated ten
			                // days ago, only the latter remains. removeIf requires the returned
			                // list to be mutable.
			                containers.removeIf(x -> !type.equalsIgnoreCase(x.getTRTrtype()) || x.getTRTrdate().isBefore(validityPoint));
			                
			                if (containers.size() > 0)
			                {
			                    // The first remaining container's date is cached, whichever of the
			                    // survivors that is.
			                    value = containers.get(0).getTRTrdate();
			                    stl.info(CommandUtils.currentTime() + ": Caching newly found Valid Contact: " + containers.get(0).getTRTrid());
			                }
			            }
					}
					else
			        {
			            stl.info(CommandUtils.currentTime() + ": A Valid Contact was found in Cache");
			        }
					return value;
			}, stl);
            
            ret = date != null;
        }
        finally
        {
            // In finally so the part opened by startPart is closed even when the cache or TRS call
            // throws.
            stl.stopActPart();
        }
        
        return ret;
    }
    
	/**
	 * Adds the contact on the TRS server and then caches its creation time under the same key
	 * contactExists uses, so later calls within the validity window skip the TRS lookup.
	 */
	private void createContact (SusiBaseCacheProvider contactCacheProvider, TRSSoapClient client, long validityMillis, String organizationId, String resourceId, String type, String identification, Date date, STL stl) throws SException
    {
        try
        {
            stl.startPart(XdsAddTRSContactHandler.class.getName(), "addContact");
            stl.info(CommandUtils.currentTime() + ": Calling the TRS Server");
            String contactId = client.addContact(type, identification, organizationId, resourceId, date);
            stl.info(CommandUtils.currentTime() + ": TRS Server called successfully");
            
            String identifier = createKey(resourceId, organizationId);
            // The cached time is the resolved request date, not a server-supplied time, expressed
            // in UTC like validityPoint.
            DateTime creationTime = new DateTime(date.getTime(), DateTimeZone.UTC);
            
            stl.info(CommandUtils.currentTime() + ": Caching contact " + contactId + " with identifier " + identifier + " and Creation time: " + creationTime);
            
            // Caching happens only after addContact returns; if that call throws, nothing is
            // cached.
            new ObjectCacheAccess(stl, contactCacheProvider).add(new ObjectCacheEntry(identifier, creationTime));
        }
        finally
        {
            stl.stopActPart();
        }
    }
    
    /**
     * Joins the two ids with an ampersand, for example "P1" and "ORG" give "P1&ORG"; Java string
     * concatenation renders a null id as "null".
     */
    private static String createKey(String resourceId, String organizationId) {
        return resourceId + "&" + organizationId;
    }
}
