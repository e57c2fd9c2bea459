package com.lanbelor.audit.client;

/**
 * A resource of an audit (see {@link AuditBase#resources()}): a named set of values
 * ({@link AuditResourceImpl}), or a configured placeholder that is replaced at run time.
 */
public interface AuditResource {
}
