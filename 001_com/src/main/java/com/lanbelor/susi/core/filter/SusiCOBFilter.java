/*
 * Declares the lookups over a tree of code objects: handlers, transactions, services, resources,
 * communities, endpoints, domains, SSL configurations and general objects. Each method throws
 * CodeSystemException. Calls that find many objects return an IteratorCOB typed to the element,
 * except findObjects, which returns a List. Calls that find one object return that object's type,
 * or CodeObject for the general path, filter and name searches. Many lookups are overloaded with a
 * required flag, with attribute-match options, or with a filter in place of a name.
 */
package com.lanbelor.susi.core.filter;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.config.interfaces.Communities;
import com.lanbelor.config.interfaces.TCPE;
import com.lanbelor.config.interfaces.UDPE;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.susi.core.SusiObject;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.core.resource.endpoint.EndpointImpl;
import com.lanbelor.susi.core.resource.endpoint.EndpointsImpl;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;

import java.util.List;

public interface SusiCOBFilter {

	IteratorCOB<SusiObject> susiObjList() throws CodeSystemException;

	IteratorCOB<SusiObject> objectList() throws CodeSystemException;

	IteratorCOB<SusiHandler> handlerList() throws CodeSystemException;

	/**
	 * The attribute-matched form takes an attribute name and a value with exact and ignoreCase
	 * flags. transactionList, resourceList and serviceList repeat these four parameters.
	 */
	IteratorCOB<SusiHandler> handlerList(String attribute, String value,
			boolean exact, boolean ignoreCase) throws CodeSystemException;

	IteratorCOB<SusiTransaction> transactionList() throws CodeSystemException;

	IteratorCOB<SusiTransaction> transactionList(String attribute,
			String value, boolean exact, boolean ignoreCase)
			throws CodeSystemException;

	/**
	 * An SSL configuration can be asked for either by name or by an SSLConfigType.
	 */
	SSLConfig resolveSSLConfig(String name) throws CodeSystemException;

	SSLConfig resolveSSLConfig(SSLConfigType type) throws CodeSystemException;

	/**
	 * resource, service and serviceBase each pair a name-only overload with one that adds a
	 * required flag.
	 */
	SusiResource resource(String name, boolean required)
			throws CodeSystemException;

	SusiResource resource(String name) throws CodeSystemException;

	Communities communities(String name) throws CodeSystemException;

	Communities communities() throws CodeSystemException;

	boolean resourceExists(String name) throws CodeSystemException;

	IteratorCOB<SusiResource> resourceList() throws CodeSystemException;

	IteratorCOB<SusiResource> resourceList(String attribute, String value,
			boolean exact, boolean ignoreCase) throws CodeSystemException;

	SusiService service(String name, boolean required)
			throws CodeSystemException;

	SusiService service(String name) throws CodeSystemException;

	boolean serviceExists(String name) throws CodeSystemException;

	SusiBaseService serviceBase(String name, boolean required)
			throws CodeSystemException;

	SusiBaseService serviceBase(String name) throws CodeSystemException;

	IteratorCOB<SusiBaseService> serviceBaseList() throws CodeSystemException;

	IteratorCOB<SusiService> serviceList() throws CodeSystemException;

	/**
	 * Three overloads narrow the services by an STLType, an STLActor or an STLDevice, and each one
	 * has its own recursive flag.
	 */
	IteratorCOB<SusiService> serviceList(STLType type, boolean recursive)
			throws CodeSystemException;

	IteratorCOB<SusiService> serviceList(STLActor actor, boolean recursive)
			throws CodeSystemException;

	IteratorCOB<SusiService> serviceList(STLDevice device, boolean recursive)
			throws CodeSystemException;

	IteratorCOB<SusiService> serviceList(String attribute, String value,
			boolean exact, boolean ignoreCase) throws CodeSystemException;

	/**
	 * Endpoint lookups take one name and return the type for their protocol: WSE from three
	 * methods, TCPE, UDPE, EndpointImpl, and EndpointsImpl for a set.
	 */
	WSE wsEndoint4Url(String name) throws CodeSystemException;

	WSE wsEndoint(String name) throws CodeSystemException;

	WSE wseEndpoint4Url(String name) throws CodeSystemException;

	TCPE tcpEndpoint(String name) throws CodeSystemException;

	UDPE udpEndpoint(String name) throws CodeSystemException;

	EndpointImpl endpoint(String name) throws CodeSystemException;

	EndpointsImpl endpoints(String name) throws CodeSystemException;

	Domains domains(String name) throws CodeSystemException;

	/**
	 * The Domains child with that key; null when absent and not required.
	 */
	Domains domains(String name, boolean required) throws CodeSystemException;

	/**
	 * The Domains child with that key; throws when it is absent.
	 */
	Domains domainsNN(String name) throws CodeSystemException;

	Domain domain(String name) throws CodeSystemException;

	/**
	 * A hierarchical path can be passed as one String or as varargs segments, and the NN methods
	 * accept the same two forms.
	 */
	CodeObject resolveHierarchical(String path) throws CodeSystemException;

	CodeObject resolveHierarchical(String... path) throws CodeSystemException;

	CodeObject resolveHierarchicalNN(String path) throws CodeSystemException;

	CodeObject resolveHierarchicalNN(String... path)
			throws CodeSystemException;

	/**
	 * The filter overloads return a plain CodeObject, while the COBIteratorFilterClass form below
	 * returns the filter's type parameter, so callers need no cast.
	 */
	CodeObject resolveHierarchical(COBIteratorFilter filter)
			throws CodeSystemException;

	/**
	 * The nearest object of that class, here or above; null when there is none.
	 */
	<T> T resolveHierarchical(COBIteratorFilterClass<T> filter)
			throws CodeSystemException;

	CodeObject resolveHierarchicalNN(COBIteratorFilter filter)
			throws CodeSystemException;

	/**
	 * resolveDomains takes a path, whereas domains and domainsNN take a key.
	 */
	Domains resolveDomains(String path) throws CodeSystemException;

	CodeObject resolveHierarchicalByElemName(String elemName)
			throws CodeSystemException;

	/**
	 * Objects can be found by name or by filter, each with a recursive flag; the filter form also
	 * has a wildcard flag.
	 */
	CodeObject findObject(String name, boolean recursive)
			throws CodeSystemException;

	CodeObject findObject(COBIteratorFilter filter, boolean recursive,
			boolean wildcard) throws CodeSystemException;

	List<CodeObject> findObjects(COBIteratorFilter filter)
			throws CodeSystemException;

	/**
	 * Takes the wanted Class and a recursive flag, and returns the match as a CodeObject.
	 */
	CodeObject singleChildObject(Class<?> clazz, boolean recursive)
			throws CodeSystemException;
}
