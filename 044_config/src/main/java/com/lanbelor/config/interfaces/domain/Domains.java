package com.lanbelor.config.interfaces.domain;

import com.lanbelor.codesystem.exception.CodeSystemException;

import java.util.List;

/**
 * A list of domains, found by domain ID.
 */
public interface Domains {

	List<Domain> list() throws CodeSystemException;

	Domain domain(String domainID) throws CodeSystemException;

	boolean domainExists(String domainID) throws CodeSystemException;
}
