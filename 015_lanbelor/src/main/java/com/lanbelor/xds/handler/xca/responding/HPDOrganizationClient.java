/*
 * Fills in the organization name of a caret-separated XON author-institution value by looking up
 * the organization's identifier on an HPD server through a FHIR DSTU3 REST search.
 * completeInstitution splits the value, decides whether a lookup is needed, builds a urn:oid
 * identifier with extractOrganizationOID and asks the cache for the name, passing
 * retrieveOrganizationName as the function for a missing key. The two flags set at construction
 * choose whether an existing name is kept and whether a failed lookup throws or leaves the value
 * unchanged.
 */
package com.lanbelor.xds.handler.xca.responding;

import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.rest.api.EncodingEnum;
import ca.uhn.fhir.rest.client.api.ServerValidationModeEnum;
import ca.uhn.fhir.rest.client.impl.GenericClient;
import ca.uhn.fhir.rest.gclient.ICriterion;
import ca.uhn.fhir.rest.gclient.TokenClientParam;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.cache.provider.GuavaMemCacheProvider;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.fhir.client.CustomFhirContext;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLShouldLog;

import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.hl7.fhir.dstu3.model.Bundle;
import org.hl7.fhir.dstu3.model.Organization;

public class HPDOrganizationClient {

	/**
	 * One FHIR context per client, carrying the endpoint's SSL settings; each search creates its
	 * REST client from it.
	 */
	private CustomFhirContext fhirContext = 
			new CustomFhirContext(FhirVersionEnum.DSTU3);
	private WSE endpoint;
	private SusiBaseCacheProvider identifierToNameMapping;
	private boolean errorIfOrganizationNotFound;
	private boolean keepOrganizationNameIfExisting;

	public HPDOrganizationClient(WSE endpoint, 
			SusiBaseCacheProvider cacheProvider, 
			boolean errorIfOrganizationNotFound,
			boolean keepOrganizationNameIfExisting) throws Exception {

		this.fhirContext.setSSLContext(endpoint.sslConfig(SSLConfigType.Client));
		// Server validation is off, so HAPI does not fetch the server's capability statement
		// before the first search.
		this.fhirContext.getRestfulClientFactory()
						.setServerValidationMode(ServerValidationModeEnum.NEVER);
		
		this.endpoint = endpoint;
		this.identifierToNameMapping = cacheProvider;
		this.errorIfOrganizationNotFound = errorIfOrganizationNotFound;
		this.keepOrganizationNameIfExisting = keepOrganizationNameIfExisting;
	}

	/**
	 * Returns the value unchanged when nothing needs looking up, a copy with component 0 replaced
	 * by the found name, or the input again when the lookup fails and errorIfOrganizationNotFound
	 * is false. A null stl is rejected, while a null value just returns null.
	 */
	public String completeInstitution(String value, 
			String hpdOrganizationSystem, 
			STL stl) throws Exception {

		String ret = null;

		if (stl == null) {
			throw new IllegalArgumentException("value, hpdClient and stl can not be NULL!");
		} else if(value == null) {
			stl.info("A null value provided, do nothing!");
			return null;
		}

		stl.info("Extracting the author institution Id from the following value: " + value);

		// split drops trailing empty strings, so a value like Name^^^ also yields one component
		// and is returned as it is.
		String[] components = value.split("\\^");

		stl.info("Extracted authorInstitution component: " + Arrays.asList(components));

		if (components.length == 1) {

			stl.info("Only on XON component available, do nothing!");

			ret = value;

		} else if (this.keepOrganizationNameIfExisting 
				&& components[0] != null 
				&& components[0].trim().length() > 0) {
			
			stl.info("keepOrganizationNameIfExisting is set to TRUE and Organization name is NOT null, " + 
						components[0] + ", do nothing!");

			ret = value;

		} else {

			String queryValue = extractOrganizationOID(components);
			
			stl.info("The extracted Value is: " + queryValue);
			
			try {
				// The cache key is the system, or an empty string when none is given, then a bar
				// and the OID, e.g. |urn:oid:1.2.7 without a system. A null name is turned into
				// NoSuchElementException inside the lambda, so the catch below handles it like any
				// other failed lookup.
				String name = (String) this.identifierToNameMapping.computeIfAbsent(
						(hpdOrganizationSystem != null  ? hpdOrganizationSystem : "") + 
						"|" + queryValue,
						x ->{
							String orgName = retrieveOrganizationName(queryValue, hpdOrganizationSystem, stl);
							if(orgName == null) {
								throw new NoSuchElementException("No Organization Found with the provided identifier!");
							}
							return orgName;
						}
						, stl
				);
				
				stl.info("The Retrieved Value is: " + name);

				// Only the name component changes; the rest are rejoined with carets, so
				// A^^^^^&1.2&ISO^^^^7 becomes N^^^^^&1.2&ISO^^^^7 when the server returns N.
				components[0] = name;

				ret = Stream.of(components).collect(Collectors.joining("^"));
			} catch(Exception e) {
				// Every failure lands here, including a malformed XON, a server error and more
				// than one match; it is logged as a warning, then rethrown or swallowed depending
				// on errorIfOrganizationNotFound.
				stl.info("The Org. name could NOT be retrieved");
				stl.addException(STLLevel.WARN, new STLException(e));
				
				if(this.errorIfOrganizationNotFound) {
					stl.info("errorIfOrganizationNotFound is set to TRUE, Throwing an exception.");
					
					throw e;
				}
			
				stl.info("errorIfOrganizationNotFound is set to FALSE, Returning the input value.");
				
				ret = value;
			}
		}

		return ret;
	}

	/**
	 * Searches Organization resources by identifier token, with the system when one is given and
	 * by value alone otherwise. Exactly one entry yields its name; more than one throws
	 * IllegalArgumentException; none throws NoSuchElementException when
	 * errorIfOrganizationNotFound is set and returns null otherwise.
	 */
	public String retrieveOrganizationName(String identifier,
			String system,
			STL stl) {

		String ret = null;

		if (system == null && identifier == null) {
			throw new IllegalArgumentException("system and identifier can not be both NULL!");
		}

		stl.info("Creating a Client for the following URL: " + this.endpoint.url());

		GenericClient iClient = (GenericClient) this.fhirContext.newRestfulGenericClient(this.endpoint.url());
		iClient.setEncoding(EncodingEnum.XML);

		stl.info("HAPI Client created.");

		stl.info(String.format("Creating the Query using the following system and identifier: %s, %s", system, identifier));

		ICriterion<TokenClientParam> queryParam;
		
		if(system != null) {
			queryParam = new TokenClientParam("identifier").
				exactly().systemAndIdentifier(system, identifier);
		} else {
			queryParam = new TokenClientParam("identifier").
					exactly().identifier(identifier);
		}

		stl.info("Query Created, Calling the HPD Server.");

		Bundle bundle = (Bundle) iClient.search().forResource(Organization.class).
				where(queryParam).
				returnBundle(Bundle.class).
				execute();

		stl.info("HPD Server called, processing the Response");

		Bundle.BundleEntryComponent entry = null;

		if (bundle != null && bundle.getEntry() != null && bundle.getEntry().size() > 0) {
			if (bundle.getEntry().size() > 1) {
				throw new IllegalArgumentException("More than ONE Organization Found!");
			} else {
				entry = bundle.getEntryFirstRep();
			}
		}

		if (entry == null) {
			if (this.errorIfOrganizationNotFound) {
				throw new NoSuchElementException("No Organization Found with the provided identifier!");
			}
		} else {
			ret = ((Organization) entry.getResource()).getName();
		}

		return ret;
	}

	/**
	 * Needs at least ten components. When XON.6 at index 5 is set, it must split on & into exactly
	 * three parts, and the middle part is joined by a dot to XON.10 at index 9; otherwise XON.10
	 * alone is used. For A^^^^^&1.2&ISO^^^^7 this gives 1.2.7, and urn:oid: is prepended unless
	 * already present, giving urn:oid:1.2.7.
	 */
	private static String extractOrganizationOID(String[] components) throws Exception {
		String ret = null;

		if(components.length < 10) {
			throw new Exception("The institution can not be parsed!");
		}

		if(components[9] == null) {
			throw new Exception("Institution XON.10 can not be null!");
		}

		if(components[5] != null && components[5].trim().length() > 0) {
			String[] subComponents = components[5].split("&");

			if(subComponents.length != 3) {
				throw new Exception("Institution XON.6 does not have the appropriate format!");
			}

			ret = subComponents[1] + "." + components[9];
		} else {
			ret = components[9];
		}

		if(!ret.startsWith("urn:oid:")) {
			ret = "urn:oid:" + ret;
		}

		return ret;
	}

	/**
	 * Standalone entry point: one lookup with a short-lived in-memory cache, then the JVM exits. The
	 * HPD server's URL is the first argument.
	 */
	public static void main(String[] args) {
		try {
			// The cache is configured through string attributes before serviceStart; they set its
			// size, statistics recording and write expiry.
			GuavaMemCacheProvider memCache = new GuavaMemCacheProvider();
			memCache.setAttribute("maximumSize", "90");
			memCache.setAttribute("recordStats", "true");
			memCache.setAttribute("expireAfterWrite", "100.millis");
			
			STL stl = new STLSysOut(new STLShouldLog(STLLevel.TRACE));
			
			memCache.serviceStart(stl);
			
			HPDOrganizationClient hpdClient = new HPDOrganizationClient(
					new WSEImpl(args.length > 0 ? args[0] : "http://203.0.113.10:8081/SpiritHPD/REST/read"), 
					memCache, false, false
			);

			String name = hpdClient.completeInstitution(
					"InstitutionName^^^^^&1.2.276.0.76.3.1.135.9.3.1&ISO^^^^101",
					"urn:oid:1.2.276.0.76.3.1.254", new STLSysOut()
			);

			System.out.println(name);
		} catch(Throwable e) {
			e.printStackTrace();
			System.exit(1);
		} finally {
			System.exit(0);
		}
	}
}
